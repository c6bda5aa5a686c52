/*
 * Holds the settings for each cell of a rows × cols key grid, loaded from a property map keyed by
 * attribute prefix and cell number. The constructor fills two parallel sets of per-cell arrays
 * with the same values: the working arrays and the tmp snapshot arrays. newValues and the
 * package-private setters change only the working arrays, so getSave can compare the two to tell
 * whether a cell was edited. Getters fall back to the static STA_CONFIG defaults for missing
 * entries. The constructor also derives text and layout metrics from the magnify value.
 */
package com.quabelor.tplinux.webapp.storemgnt.kps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class KBDimension
  implements Serializable
{
  static String SVNid = "SVN$Id: KBDimension.java 8932 2008-07-21 08:18:27Z devuser $";
  private static final long serialVersionUID = 3337999567258027613L;
  /**
   * Defaults used when a cell's entry is null, and for several fields also when it is blank. These
   * fields are public, non-final and shared by every instance. The array defaults are stored and
   * returned by reference, not copied.
   */
  public static int STA_CONFIG_KEYTYPE = 0;
  public static String STA_CONFIG_VALUE = "";
  public static String STA_CONFIG_TR = "0,1";
  public static String STA_CONFIG_DCF = "00000000";
  public static String STA_CONFIG_ITEMIZER = "00000000000000000000000000000000";
  public static String STA_CONFIG_MULTIUSE = "0000000000000000";
  public static String STA_CONFIG_TRAIT = "00000000000000000000000000000000";
  public static String[] STA_CONFIG_KEYLIT = { "", "", "", "", "" };
  public static String[] STA_CONFIG_DISPPRNT = { "", "" };
  public static String[] STA_CONFIG_FUNCVALDES = { "0", "0", "0" };
  public static String[] STA_CONFIG_HALOLALO = { "0", "0" };
  public static String[] STA_CONFIG_CHARBITS = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
  private String sKeybnmbr;
  private String sKeybType;
  private String sDefaultDecimals;
  private String sAmountDecimals;
  private String sKeybDesc;
  private String sItemizerFirstValue;
  private String sItemizerLength;
  private String sId;
  private int iInset;
  private int iFontSize;
  private int iXOffText;
  private int iYOffText;
  private int iRows;
  private int iCols;
  private int iNoofCells;
  private int iMagnify;
  private int iKeybScanner;
  private ArrayList alDefinedKeyBoards;
  private ArrayList alUnDefinedKeyBoards;
  private boolean bSaveAs;
  /**
   * Fields without a tmp prefix are the working values that getters return and setters replace.
   * Each tmp array is the constructor's snapshot of the same cell and is read only by getSave.
   */
  private int[] aiKeyType;
  private int[] tmpKeyType;
  private String[] asKeyTr;
  private String[] tmpKeyTr;
  private String[] asKeyDcf;
  private String[] tmpKeyDcf;
  private String[] asKeyItemizer;
  private String[] tmpKeyItemizer;
  private String[] asKeyMultiuse;
  private String[] tmpKeyMultiuse;
  private String[] asKeyTrait;
  private String[] tmpKeyTrait;
  private String[] asKeyValue;
  private String[] tmpKeyValue;
  private String[][] a_asKeyLit;
  private String[][] tmpKeyLit;
  private String[][] a_asKeyDisprntdesc;
  private String[][] tmpKeyDisprntdesc;
  private String[][] a_asKeyFuncvaldes;
  private String[][] tmpKeyFuncvaldes;
  private String[][] a_asKeyHalolalo;
  private String[][] tmpKeyHalolalo;
  private String[][] a_asKeyCharbits;
  private String[][] tmpKeyCharbits;
  /**
   * Has no snapshot counterpart, so getSave never looks at it. A null slot means the cell has no
   * extended data.
   */
  private String[][] a_asExtended;
  
  /**
   * Expects string values for the scalar properties and for keytype_, keyvalue_ and the other
   * scalar cell keys. The list-valued cell keys need Vectors of Strings, and alldefkey and
   * allundefkey need ArrayLists.
   */
  public KBDimension(HashMap hmPropMap)
  {
    Set<String> attrKeySet = hmPropMap.keySet();
    // parseInt throws NumberFormatException if "rows" is absent (null) or not numeric. The same
    // holds for cols, magnify and keybscanner.
    iRows = Integer.parseInt((String)hmPropMap.get("rows"));
    iCols = Integer.parseInt((String)hmPropMap.get("cols"));
    iNoofCells = (iRows * iCols);
    iMagnify = Integer.parseInt((String)hmPropMap.get("magnify"));
    iKeybScanner = Integer.parseInt((String)hmPropMap.get("keybscanner"));
    
    sDefaultDecimals = ((String)hmPropMap.get("noofdefaultdecimals"));
    sAmountDecimals = ((String)hmPropMap.get("noofamountdecimals"));
    sItemizerFirstValue = ((String)hmPropMap.get("ItemizerFirstValue"));
    sItemizerLength = ((String)hmPropMap.get("ItemizerLength"));
    sKeybType = ((String)hmPropMap.get("keybtype"));
    sKeybnmbr = ((String)hmPropMap.get("keybnmbr"));
    sKeybDesc = ((String)hmPropMap.get("keybdesc"));
    
    // cells are numbered from 1; index 0 is a placeholder
    int iFields = iRows * iCols + 1;
    
    aiKeyType = new int[iFields];
    tmpKeyType = new int[iFields];
    asKeyValue = new String[iFields];
    tmpKeyValue = new String[iFields];
    asKeyTr = new String[iFields];
    tmpKeyTr = new String[iFields];
    asKeyDcf = new String[iFields];
    tmpKeyDcf = new String[iFields];
    asKeyItemizer = new String[iFields];
    tmpKeyItemizer = new String[iFields];
    asKeyMultiuse = new String[iFields];
    tmpKeyMultiuse = new String[iFields];
    asKeyTrait = new String[iFields];
    tmpKeyTrait = new String[iFields];
    a_asKeyLit = new String[iFields][];
    tmpKeyLit = new String[iFields][];
    a_asKeyDisprntdesc = new String[iFields][];
    tmpKeyDisprntdesc = new String[iFields][];
    a_asKeyFuncvaldes = new String[iFields][];
    tmpKeyFuncvaldes = new String[iFields][];
    a_asKeyHalolalo = new String[iFields][];
    tmpKeyHalolalo = new String[iFields][];
    a_asKeyCharbits = new String[iFields][];
    tmpKeyCharbits = new String[iFields][];
    a_asExtended = new String[iFields][];
    // Only the scalar arrays get a value at slot 0. The array-of-array fields stay null there,
    // which the array getters avoid by returning defaults for i <= 0.
    aiKeyType[0] = 0;
    tmpKeyType[0] = 0;
    asKeyValue[0] = "";
    tmpKeyValue[0] = "";
    asKeyTr[0] = "";
    tmpKeyTr[0] = "";
    asKeyDcf[0] = "";
    tmpKeyDcf[0] = "";
    asKeyItemizer[0] = "";
    tmpKeyItemizer[0] = "";
    asKeyMultiuse[0] = "";
    tmpKeyMultiuse[0] = "";
    asKeyTrait[0] = "";
    tmpKeyTrait[0] = "";
    
    Iterator<String> iterator = attrKeySet.iterator();
    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      Object value = hmPropMap.get(key);
      // No prefix here is the start of another, so at most one branch handles each key. Keys that
      // start with "key" but match no prefix are skipped.
      if (key.startsWith("key"))
      {
        if (key.startsWith("keytype_"))
        {
          // The cell number is read after the first underscore, so "keytype_7" gives i = 7. It
          // must lie in 0..rows*cols or an ArrayIndexOutOfBoundsException is thrown. Cells absent
          // from the map keep null slots.
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          if (stmp != null)
          {
            // Working and snapshot get the same value, so getSave reports false until the cell is
            // edited. Only null is defaulted: a blank string here throws NumberFormatException.
            aiKeyType[i] = Integer.parseInt(stmp);
            tmpKeyType[i] = Integer.parseInt(stmp);
          }
          else
          {
            aiKeyType[i] = STA_CONFIG_KEYTYPE;
            tmpKeyType[i] = STA_CONFIG_KEYTYPE;
          }
        }
        if (key.startsWith("keyvalue_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          if (stmp != null)
          {
            // Only a null value falls back to the default. A blank value is stored as given,
            // unlike dcf, itemizer, multiuse and trait below.
            asKeyValue[i] = stmp;
            tmpKeyValue[i] = stmp;
          }
          else
          {
            asKeyValue[i] = STA_CONFIG_VALUE;
            tmpKeyValue[i] = STA_CONFIG_VALUE;
          }
        }
        if (key.startsWith("keytr_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          if (stmp != null)
          {
            asKeyTr[i] = stmp;
            tmpKeyTr[i] = stmp;
          }
          else
          {
            asKeyTr[i] = STA_CONFIG_TR;
            tmpKeyTr[i] = STA_CONFIG_TR;
          }
        }
        if (key.startsWith("keydcf_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          // For dcf, itemizer, multiuse and trait, whitespace-only input is treated like null and
          // replaced by the default.
          if ((stmp != null) && (!stmp.trim().equals("")))
          {
            asKeyDcf[i] = stmp;
            tmpKeyDcf[i] = stmp;
          }
          else
          {
            asKeyDcf[i] = STA_CONFIG_DCF;
            tmpKeyDcf[i] = STA_CONFIG_DCF;
          }
        }
        if (key.startsWith("keyitemizer_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          if ((stmp != null) && (!stmp.trim().equals("")))
          {
            asKeyItemizer[i] = stmp;
            tmpKeyItemizer[i] = stmp;
          }
          else
          {
            asKeyItemizer[i] = STA_CONFIG_ITEMIZER;
            tmpKeyItemizer[i] = STA_CONFIG_ITEMIZER;
          }
        }
        if (key.startsWith("keymultiuse_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          if ((stmp != null) && (!stmp.trim().equals("")))
          {
            asKeyMultiuse[i] = stmp;
            tmpKeyMultiuse[i] = stmp;
          }
          else
          {
            asKeyMultiuse[i] = STA_CONFIG_MULTIUSE;
            tmpKeyMultiuse[i] = STA_CONFIG_MULTIUSE;
          }
        }
        if (key.startsWith("keytrait_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          String stmp = (String)value;
          if ((stmp != null) && (!stmp.trim().equals("")))
          {
            asKeyTrait[i] = stmp;
            tmpKeyTrait[i] = stmp;
          }
          else
          {
            asKeyTrait[i] = STA_CONFIG_TRAIT;
            tmpKeyTrait[i] = STA_CONFIG_TRAIT;
          }
        }
        if (key.startsWith("keylit_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          // Calling toArray twice gives the working and snapshot sides separate arrays, so
          // changing one array's elements leaves the other intact. An empty Vector selects the
          // default.
          Vector inputs = (Vector)value;
          if (!inputs.isEmpty())
          {
            a_asKeyLit[i] = ((String[])(String[])inputs.toArray(new String[0]));
            tmpKeyLit[i] = ((String[])(String[])inputs.toArray(new String[0]));
          }
          else
          {
            // Both sides get the same shared static array, so getSave sees them as equal.
            a_asKeyLit[i] = STA_CONFIG_KEYLIT;
            tmpKeyLit[i] = STA_CONFIG_KEYLIT;
          }
        }
        if (key.startsWith("keydisprntdesc_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          Vector inputs = (Vector)value;
          if (!inputs.isEmpty())
          {
            a_asKeyDisprntdesc[i] = ((String[])(String[])inputs.toArray(new String[0]));
            tmpKeyDisprntdesc[i] = ((String[])(String[])inputs.toArray(new String[0]));
          }
          else
          {
            a_asKeyDisprntdesc[i] = STA_CONFIG_DISPPRNT;
            tmpKeyDisprntdesc[i] = STA_CONFIG_DISPPRNT;
          }
        }
        if (key.startsWith("keyfuncvaldes_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          Vector inputs = (Vector)value;
          if (!inputs.isEmpty())
          {
            a_asKeyFuncvaldes[i] = ((String[])(String[])inputs.toArray(new String[0]));
            tmpKeyFuncvaldes[i] = ((String[])(String[])inputs.toArray(new String[0]));
          }
          else
          {
            a_asKeyFuncvaldes[i] = STA_CONFIG_FUNCVALDES;
            tmpKeyFuncvaldes[i] = STA_CONFIG_FUNCVALDES;
          }
        }
        if (key.startsWith("keyhalolalo_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          Vector inputs = (Vector)value;
          if (!inputs.isEmpty())
          {
            a_asKeyHalolalo[i] = ((String[])(String[])inputs.toArray(new String[0]));
            tmpKeyHalolalo[i] = ((String[])(String[])inputs.toArray(new String[0]));
          }
          else
          {
            a_asKeyHalolalo[i] = STA_CONFIG_HALOLALO;
            tmpKeyHalolalo[i] = STA_CONFIG_HALOLALO;
          }
        }
        if (key.startsWith("keycharbits_"))
        {
          int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
          Vector inputs = (Vector)value;
          if (!inputs.isEmpty())
          {
            a_asKeyCharbits[i] = ((String[])(String[])inputs.toArray(new String[0]));
            tmpKeyCharbits[i] = ((String[])(String[])inputs.toArray(new String[0]));
          }
          else
          {
            a_asKeyCharbits[i] = STA_CONFIG_CHARBITS;
            tmpKeyCharbits[i] = STA_CONFIG_CHARBITS;
          }
        }
      }
      else if (key.startsWith("extended_"))
      {
        int i = Integer.parseInt(key.substring(key.indexOf("_") + 1, key.length()));
        Vector inputs = (Vector)value;
        if (!inputs.isEmpty()) {
          a_asExtended[i] = ((String[])(String[])inputs.toArray(new String[0]));
        } else {
          a_asExtended[i] = null;
        }
      }
      else
      {
        // Any other key is ignored unless it matches one of these two exactly.
        if (key.equals("alldefkey")) {
          alDefinedKeyBoards = ((ArrayList)value);
        }
        if (key.equals("allundefkey")) {
          alUnDefinedKeyBoards = ((ArrayList)value);
        }
      }
    }
    // Integer division from magnify, e.g. magnify 100 gives inset 4, font size 25, x offset 14,
    // and y offset 100/12 + 25 = 33.
    iInset = (iMagnify / 25);
    iFontSize = (iMagnify / 4);
    iXOffText = (iMagnify / 7);
    iYOffText = (iMagnify / 12 + iFontSize);
  }
  
  /**
   * Replaces one cell's working values from form-style strings; the snapshot is left alone, so
   * getSave can detect the edit. Every attribute except tr is overwritten, and list attributes are
   * tab-separated text.
   */
  public void newValues(String sKey, String sKeyLit, String sKeyDisprntdesc, String sKeyType, String sKeyFuncvaldes, String sKeyDcf, String sKeyItemizer, String sKeyHalolalo, String sKeyMultiuse, String sKeyTrait, String sKeyCharbits, String sKeyValue, String sKeyExtended)
  {
    // sKey must parse to a cell index inside the arrays.
    int iId = Integer.parseInt(sKey);
    // Only null selects the default; a blank sKeyType throws NumberFormatException.
    if (sKeyType != null) {
      aiKeyType[iId] = Integer.parseInt(sKeyType);
    } else {
      aiKeyType[iId] = STA_CONFIG_KEYTYPE;
    }
    // Unlike the constructor, this treats a whitespace-only value like null and stores
    // STA_CONFIG_VALUE.
    if ((sKeyValue != null) && (!sKeyValue.trim().equals(""))) {
      asKeyValue[iId] = sKeyValue;
    } else {
      asKeyValue[iId] = STA_CONFIG_VALUE;
    }
    if ((sKeyDcf != null) && (!sKeyDcf.trim().equals(""))) {
      asKeyDcf[iId] = sKeyDcf;
    } else {
      asKeyDcf[iId] = STA_CONFIG_DCF;
    }
    if ((sKeyItemizer != null) && (!sKeyItemizer.trim().equals(""))) {
      asKeyItemizer[iId] = sKeyItemizer;
    } else {
      asKeyItemizer[iId] = STA_CONFIG_ITEMIZER;
    }
    if ((sKeyMultiuse != null) && (!sKeyMultiuse.trim().equals(""))) {
      asKeyMultiuse[iId] = sKeyMultiuse;
    } else {
      asKeyMultiuse[iId] = STA_CONFIG_MULTIUSE;
    }
    if ((sKeyTrait != null) && (!sKeyTrait.trim().equals(""))) {
      asKeyTrait[iId] = sKeyTrait;
    } else {
      asKeyTrait[iId] = STA_CONFIG_TRAIT;
    }
    // A non-blank value is split on tabs by splitStr, e.g. "A\tB" becomes {"A","B"}. A null or
    // blank value stores the shared default.
    if ((sKeyLit != null) && (!sKeyLit.trim().equals(""))) {
      a_asKeyLit[iId] = splitStr(sKeyLit);
    } else {
      a_asKeyLit[iId] = STA_CONFIG_KEYLIT;
    }
    if ((sKeyDisprntdesc != null) && (!sKeyDisprntdesc.trim().equals(""))) {
      a_asKeyDisprntdesc[iId] = splitStr(sKeyDisprntdesc);
    } else {
      a_asKeyDisprntdesc[iId] = STA_CONFIG_DISPPRNT;
    }
    if ((sKeyFuncvaldes != null) && (!sKeyFuncvaldes.trim().equals(""))) {
      a_asKeyFuncvaldes[iId] = splitStr(sKeyFuncvaldes);
    } else {
      a_asKeyFuncvaldes[iId] = STA_CONFIG_FUNCVALDES;
    }
    if ((sKeyHalolalo != null) && (!sKeyHalolalo.trim().equals(""))) {
      a_asKeyHalolalo[iId] = splitStr(sKeyHalolalo);
    } else {
      a_asKeyHalolalo[iId] = STA_CONFIG_HALOLALO;
    }
    if ((sKeyCharbits != null) && (!sKeyCharbits.trim().equals(""))) {
      a_asKeyCharbits[iId] = splitStr(sKeyCharbits);
    } else {
      a_asKeyCharbits[iId] = STA_CONFIG_CHARBITS;
    }
    // A blank or null value clears the extended data to null instead of applying a default.
    if ((sKeyExtended != null) && (!sKeyExtended.trim().equals(""))) {
      a_asExtended[iId] = splitStr(sKeyExtended);
    } else {
      a_asExtended[iId] = null;
    }
  }
  
  public int getNoofDefaultDecimals()
  {
    // Parses the trimmed property on every call. Throws NullPointerException if the property was
    // absent from the map, or NumberFormatException if it is not numeric.
    return Integer.parseInt(sDefaultDecimals.trim());
  }
  
  public int getNoofAmountDecimals()
  {
    return Integer.parseInt(sAmountDecimals.trim());
  }
  
  public int getItemizerFirstValue()
  {
    return Integer.parseInt(sItemizerFirstValue.trim());
  }
  
  /**
   * Returned unparsed and untrimmed, unlike getItemizerFirstValue.
   */
  String getItemizerLength()
  {
    return sItemizerLength;
  }
  
  public int getCols()
  {
    return iCols;
  }
  
  public int getRows()
  {
    return iRows;
  }
  
  int getInset()
  {
    return iInset;
  }
  
  int getFontSize()
  {
    return iFontSize;
  }
  
  int getXOffText()
  {
    return iXOffText;
  }
  
  int getYOffText()
  {
    return iYOffText;
  }
  
  int getNoofCells()
  {
    return iNoofCells;
  }
  
  /**
   * Recomputes rows × cols. Nothing here changes iRows or iCols after construction, so the result
   * matches the constructor's value.
   */
  public void setNoofCells()
  {
    iNoofCells = (iRows * iCols);
  }
  
  int getMagnify()
  {
    return iMagnify;
  }
  
  public int getKeybnmbr()
  {
    // Parsed on every call. setKeybnmbr stores the decimal form, so a value set there reads back
    // unchanged.
    return Integer.parseInt(sKeybnmbr);
  }
  
  public void setKeybnmbr(int iKeybnmbr)
  {
    sKeybnmbr = String.valueOf(iKeybnmbr);
  }
  
  public String getKeybDesc()
  {
    return sKeybDesc;
  }
  
  public void setKeybDesc(String sKeybDesc)
  {
    this.sKeybDesc = sKeybDesc;
  }
  
  public String getKeybType()
  {
    return sKeybType;
  }
  
  public void setKeybType(String sKeybType)
  {
    this.sKeybType = sKeybType;
  }
  
  public int getKeybScanner()
  {
    return iKeybScanner;
  }
  
  public void setKeybScanner(int iKeybScanner)
  {
    this.iKeybScanner = iKeybScanner;
  }
  
  /**
   * No range check: an index outside 0..rows*cols throws ArrayIndexOutOfBoundsException.
   */
  public int getKeyType(int i)
  {
    return aiKeyType[i];
  }
  
  void setKeyType(int i, int iKeyType)
  {
    aiKeyType[i] = iKeyType;
  }
  
  public String getKeyValue(int i)
  {
    return asKeyValue[i];
  }
  
  void setKeyValue(int i, String sKeyValue)
  {
    asKeyValue[i] = sKeyValue;
  }
  
  /**
   * A null slot, from a cell missing in the map or from setKeyTr(null), yields STA_CONFIG_TR. Slot
   * 0 returns the placeholder set in the constructor.
   */
  public String getKeyTr(int i)
  {
    String sKeyTr = STA_CONFIG_TR;
    String stmp = asKeyTr[i];
    if (stmp != null) {
      sKeyTr = stmp;
    }
    return sKeyTr;
  }
  
  void setKeyTr(int i, String sKeyTr)
  {
    asKeyTr[i] = sKeyTr;
  }
  
  public String getKeyDcf(int i)
  {
    String sKeyDcf = STA_CONFIG_DCF;
    String stmp = asKeyDcf[i];
    if (stmp != null) {
      sKeyDcf = stmp;
    }
    return sKeyDcf;
  }
  
  void setKeyDcf(int i, String sKeyDcf)
  {
    asKeyDcf[i] = sKeyDcf;
  }
  
  public String getKeyItemizer(int i)
  {
    String sKeyItemizer = STA_CONFIG_ITEMIZER;
    String stmp = asKeyItemizer[i];
    if (stmp != null) {
      sKeyItemizer = stmp;
    }
    return sKeyItemizer;
  }
  
  void setKeyItemizer(int i, String sKeyItemizer)
  {
    asKeyItemizer[i] = sKeyItemizer;
  }
  
  public String getKeyMultiuse(int i)
  {
    String sKeyMultiuse = STA_CONFIG_MULTIUSE;
    String stmp = asKeyMultiuse[i];
    if (stmp != null) {
      sKeyMultiuse = stmp;
    }
    return sKeyMultiuse;
  }
  
  void setKeyMultiuse(int i, String sKeyMultiuse)
  {
    asKeyMultiuse[i] = sKeyMultiuse;
  }
  
  public String getKeyTrait(int i)
  {
    String sKeyTrait = STA_CONFIG_TRAIT;
    String stmp = asKeyTrait[i];
    if (stmp != null) {
      sKeyTrait = stmp;
    }
    return sKeyTrait;
  }
  
  void setKeyTrait(int i, String sKeyTrait)
  {
    asKeyTrait[i] = sKeyTrait;
  }
  
  /**
   * For i <= 0 the default is returned without reading the array. A null or zero-length entry also
   * falls back. The result may be the shared static default array itself.
   */
  public String[] getKeyLit(int i)
  {
    String[] asKeyLit = STA_CONFIG_KEYLIT;
    if (i > 0)
    {
      String[] stmp = a_asKeyLit[i];
      if ((stmp != null) && (stmp.length > 0)) {
        asKeyLit = stmp;
      }
    }
    return asKeyLit;
  }
  
  void setKeyLit(int i, String[] asKeyLit)
  {
    a_asKeyLit[i] = asKeyLit;
  }
  
  public String[] getKeyDisprntdesc(int i)
  {
    String[] asKeyDisprntdesc = STA_CONFIG_DISPPRNT;
    if (i > 0)
    {
      String[] stmp = a_asKeyDisprntdesc[i];
      if ((stmp != null) && (stmp.length > 0)) {
        asKeyDisprntdesc = stmp;
      }
    }
    return asKeyDisprntdesc;
  }
  
  void setKeyDisprntdesc(int i, String[] asKeyDisprntdesc)
  {
    a_asKeyDisprntdesc[i] = asKeyDisprntdesc;
  }
  
  public String[] getKeyFuncvaldes(int i)
  {
    String[] asKeyFuncvaldes = STA_CONFIG_FUNCVALDES;
    if (i > 0)
    {
      String[] stmp = a_asKeyFuncvaldes[i];
      if ((stmp != null) && (stmp.length > 0)) {
        asKeyFuncvaldes = stmp;
      }
    }
    return asKeyFuncvaldes;
  }
  
  void setKeyFuncvaldes(int i, String[] asKeyFuncvaldes)
  {
    a_asKeyFuncvaldes[i] = asKeyFuncvaldes;
  }
  
  public String[] getKeyHalolalo(int i)
  {
    String[] asKeyHalolalo = STA_CONFIG_HALOLALO;
    if (i > 0)
    {
      String[] stmp = a_asKeyHalolalo[i];
      if ((stmp != null) && (stmp.length > 0)) {
        asKeyHalolalo = stmp;
      }
    }
    return asKeyHalolalo;
  }
  
  void setKeyHalolalo(int i, String[] asKeyHalolalo)
  {
    a_asKeyHalolalo[i] = asKeyHalolalo;
  }
  
  public String[] getKeyCharbits(int i)
  {
    String[] asKeyCharbits = STA_CONFIG_CHARBITS;
    if (i > 0)
    {
      String[] stmp = a_asKeyCharbits[i];
      if ((stmp != null) && (stmp.length > 0)) {
        asKeyCharbits = stmp;
      }
    }
    return asKeyCharbits;
  }
  
  void setKeyCharbits(int i, String[] asKeyCharbits)
  {
    a_asKeyCharbits[i] = asKeyCharbits;
  }
  
  /**
   * No default is applied. Null comes back for cells with no extended entry, an empty one, or one
   * cleared by newValues.
   */
  public String[] getKeyExtended(int i)
  {
    return a_asExtended[i];
  }
  
  void setKeyExtended(int i, String[] as)
  {
    a_asExtended[i] = as;
  }
  
  public String getId()
  {
    return sId;
  }
  
  public void setId(String sId)
  {
    this.sId = sId;
  }
  
  /**
   * Only stored and returned here.
   */
  public boolean getSaveAs()
  {
    return bSaveAs;
  }
  
  public void setSaveAs(boolean bSaveAs)
  {
    this.bSaveAs = bSaveAs;
  }
  
  /**
   * Returns true when any attribute except extended differs from the constructor's snapshot. For
   * example, keyvalue_3 = "A" loaded and then newValues("3", …, "B", …) gives getSave(3) = true.
   * The scalar string slots of cell i must be non-null, or equals throws NullPointerException.
   * Array fields are compared with Arrays.equals, which accepts nulls.
   */
  public boolean getSave(int i)
  {
    boolean bReturnVal = false;
    if ((aiKeyType[i] != tmpKeyType[i]) || (!asKeyValue[i].equals(tmpKeyValue[i])) || (!asKeyTr[i].equals(tmpKeyTr[i])) || (!asKeyDcf[i].equals(tmpKeyDcf[i])) || (!asKeyItemizer[i].equals(tmpKeyItemizer[i])) || (!asKeyMultiuse[i].equals(tmpKeyMultiuse[i])) || (!asKeyTrait[i].equals(tmpKeyTrait[i])) || (!Arrays.equals(a_asKeyLit[i], tmpKeyLit[i])) || (!Arrays.equals(a_asKeyDisprntdesc[i], tmpKeyDisprntdesc[i])) || (!Arrays.equals(a_asKeyFuncvaldes[i], tmpKeyFuncvaldes[i])) || (!Arrays.equals(a_asKeyHalolalo[i], tmpKeyHalolalo[i])) || (!Arrays.equals(a_asKeyCharbits[i], tmpKeyCharbits[i]))) {
      bReturnVal = true;
    }
    return bReturnVal;
  }
  
  /**
   * Splits on every tab character, with no quoting or trimming. Adjacent tabs give empty elements:
   * "a\t\tb" becomes {"a","","b"}.
   */
  private String[] splitStr(String in)
  {
    Vector<String> mem = new Vector();
    StringBuffer sb = new StringBuffer();
    char cTab = '\t';
    for (int i = 0; i < in.length(); i++)
    {
      char c = in.charAt(i);
      if (c == cTab)
      {
        mem.add(sb.toString());
        sb = new StringBuffer();
      }
      else
      {
        sb.append(c);
      }
    }
    // Keeps the final segment even when it is empty, so "a\t" gives {"a",""}, and input with no
    // tab gives one element.
    mem.add(sb.toString());
    return (String[])mem.toArray(new String[0]);
  }
}

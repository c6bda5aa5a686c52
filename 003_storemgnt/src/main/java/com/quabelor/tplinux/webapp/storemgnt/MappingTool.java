/*
 * MappingTool supplies per-page hooks for the store-management web application's report and form
 * pages. The query hooks rewrite the listing and count SQL for the discount and coupon pages. The
 * row hooks change cell values, formats and links as each result row is rendered. The static form
 * helpers pick a field's type, value or option query, store a tier, and decide whether a request
 * is sent to another page. Each row hook records column positions from the ResultSetMetaData on
 * its first call, behind its own init flag. Those positions and the label array are instance
 * fields, some shared between hooks, so an instance serves one result set with one hook.
 * getInputValue and storeValue map rule type codes to tiers with matching tables, so a change to
 * one must be made to the other.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cocoon.ProcessingException;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public class MappingTool
{


  /**
   * Each new instance reconfigures log4j from the absolute file path built from PREFIXLOG and
   * FILE.
   */
  public MappingTool()
  {
     PropertyConfigurator.configure(PREFIXLOG+FILE);
  }
  /**
   * Shared by the static helpers and the instance row hooks; the debug-enabled checks avoid
   * building log strings when debug logging is off.
   */
  private final static Logger logger =
      Logger.getLogger(MappingTool.class);

  final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
  final static String FILE = "log4j.conf";


  static String SVNid = "SVN$Id: MappingTool.java 7991 2008-04-17 13:35:40Z jdoe $";

  boolean DEBUG = false;








    /**
     * Indices into the misc array that the framework passes to every hook. This class reads dfN
     * (an int[] of per-column format codes), linkArrayN (a CRequest[] of per-column links), queryN
     * and countQueryN (the SQL strings) and httpRequestN (the CRequest). No constant uses index
     * 16.
     */
    static final int boldBoolN = 0;
    static final int dfN = 1;
    static final int replaceBoolN = 2;
    static final int linkArrayN = 3;
    static final int linkTBoolN = 4;
    static final int wrapBoolN = 5;
    static final int spanN = 6;
    static final int hiddenN = 7;
    static final int numberGroupRowsN = 8;
    static final int numColsInSUMN = 9;
    static final int queryN = 10;
    static final int httpRequestN = 11;
    static final int localeN = 12;
    static final int translationsLocaleN = 13;
    static final int currencyLocaleN = 14;
    static final int bdateN = 15;
    static final int fdN = 17;
    static final int colorN = 18;
    static final int commonFormatSN = 19;
    static final int levelN = 20;
    static final int columnTotalN = 21;
    static final int nextReportsN = 22;
    static final int requestN = 23;
    static final int numberReportsN = 24;
    static final int alignGN = 25;
    static final int alignN = 26;
    static final int groupOnOldN = 27;
    static final int unitBoolN = 28;
    static final int appendColN = 29;
    static final int onClickN = 30;
    static final int countQueryN = 31;




    /**
     * Format codes written into the int[] at misc[dfN]. This class writes only i18n and num3 from
     * this list; udcHandleRows writes 0, which is none of them.
     */
    static final int price = 1;
    static final int number = 2;
    static final int num3 = 3;
    static final int i18n = 4;
    static final int percent = 5;
    static final int bits = 6;
    static final int dateTime = 7;
    static final int onlyTime = 8;
    static final int diffTime = 9;
    static final int dateTimeM = 10;
    static final int onlyTimeM = 11;
    static final int onlyDate = 12;
    static final int onlyDateM = 13;
    static final int group1percent = 14;
    static final int avTime = 15;
    static final int pre = 16;



    static final int Header = 0;
    static final int Rows = 1;
    static final int Footer = 2;
    static final int Misc = 3;




  /**
   * Return codes of the row hooks. cdiscount3HandleRows returns RETURN_NEXT_ROW_FROM_METHOD after
   * filling a row from a matched discount link, and RETURN_HIDE_ROW for extra rows of a PLU that
   * already showed one.
   */
  static final int RETURN_NEXT_ROW = 0;
  static final int RETURN_NEXT_ROW_FROM_METHOD = 1;
  static final int RETURN_HIDE_ROW = 2;

  /**
   * For the Cdiscounts2 and Cactivediscounts tables, returns the query and common_format stored
   * for the Cdiscounts1 menu entry, so those listings reuse it. For any other table, or in the
   * third slot, the entries stay null.
   */
  public String[] discountHandleMenu(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException {
  
    String menu[] = new String[3];
    if(     tableName.equals("Cdiscounts2")
         || tableName.equals("Cactivediscounts")
    ) {

      PreparedStatement pst4 = c.prepareStatement("select query, common_format from menu_storemgnt where id='Cdiscounts1'");
      ResultSet rs4 = pst4.executeQuery();
      // The result of next() is not checked, so a missing Cdiscounts1 row surfaces as an
      // SQLException from getString.
      rs4.next();
      menu[0] = rs4.getString(1);
      menu[1] = rs4.getString(2);
      rs4.close();
      pst4.close();
    } 
    



    return menu;
  }
  /**
   * Narrows the coupon listing in misc[queryN] to the statuses ticked in the request's "status"
   * values. Only ret[0] is set; ret[1] stays null, and with no status values the query is returned
   * unchanged.
   */
  public String[] couponsHandleQuery(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException {
    String ret[] = new String[2];
    StringBuffer where = new StringBuffer((String)misc[queryN]);
    String[] bms = ((CRequest)misc[httpRequestN]).getParameterValues("status");
    if(bms != null) {
      // One underscore per status bit, then '%'. In a LIKE pattern '_' matches any one character,
      // so each selected value n forces position n-1 to '1'. For example, values 1 and 3 produce
      // "1_1…%", which matches every status with bits 1 and 3 set. A value of 0 or beyond the
      // pattern length throws StringIndexOutOfBoundsException, and a value that is not a number
      // throws NumberFormatException.
      StringBuffer statusbm = new StringBuffer("______________%");
      for (int l = 0; l < bms.length; l++) {
        statusbm.setCharAt(Integer.parseInt(bms[l]) - 1, '1');
      }
      // The new condition is joined with " and" when the query already has " where ", and
      // otherwise opens the where clause. It is inserted just before " order by ", so the query
      // must contain that text: otherwise indexOf gives -1 and insert throws.
      // varcharin(bit_out(status),0,36) turns the status bit string into text that LIKE can test
      // position by position.
      String andWhere = " and";
      if(where.indexOf(" where ") == -1 ) {
        andWhere = " where";
      }
      where.insert(where.indexOf(" order by "), andWhere+" varcharin(bit_out(status),0,36) like '" + statusbm + "'");
    }

    ret[0] = where.toString();


    return ret;
  }



  /**
   * For the three discount tables, applies the same edits to the list query (misc[queryN]) and the
   * count query (misc[countQueryN]), and returns them as ret[0] and ret[1]. For any other table
   * both entries are null.
   */
  public String[] discountHandleQuery(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException {
    String ret[] = new String[2];
    if(tableName.equals("Cdiscounts1") || tableName.equals("Cdiscounts2") || tableName.equals("Cactivediscounts")) {


      String where = (String) misc[queryN];
      String where2 = (String) misc[countQueryN];
      // Only the list query is tested for the empty promotion filter, but the condition is removed
      // from both queries so that the count keeps matching the list.
      if (tableName.equals("Cdiscounts2") && where.indexOf("t1.promotion_id=''") != -1) {
        where = BASE.removeFromQuery(where,"t1.promotion_id");
        where2 = BASE.removeFromQuery(where2,"t1.promotion_id");
      }
      // A ruletypecode_id filter equal to '0' is removed from both queries, so the listing is not
      // restricted by rule type.
      if (where.indexOf("t4.ruletypecode_id='0'") != -1) {
        where = BASE.removeFromQuery(where,"t4.ruletypecode_id");
        where2 = BASE.removeFromQuery(where2,"t4.ruletypecode_id");
      }



      if (tableName.equals("Cdiscounts1")) {

        // Group 1 holds the digits two characters after "promodatetimefrom", and group 2 the
        // digits two characters after the last "promodatetimeto", since .* is greedy. The six
        // characters that follow the second number are part of the match and are replaced as well.
        // The replacement is an overlaps test between the promotion's epoch-second range and the
        // requested one.
        Pattern p = Pattern.compile("promodatetimefrom..([0-9]*).*promodatetimeto..([0-9]*).{6}");

        // Placeholders are filled after replaceFirst from the same matcher's groups. For example,
        // "promodatetimefrom>=100 … promodatetimeto<=200" puts 100 in place of FROMDATEr and 200
        // in place of TODATEr. If the pattern does not match, group(1) throws
        // IllegalStateException, so the Cdiscounts1 query must carry both bounds.
        Matcher m = p.matcher(where);
        where = m.replaceFirst(" ((SELECT TIMESTAMP WITH TIME ZONE 'epoch' + promodatetimefrom * INTERVAL '1 second'),(SELECT TIMESTAMP WITH TIME ZONE 'epoch' + promodatetimeto * INTERVAL '1 second')) overlaps ((SELECT TIMESTAMP WITH TIME ZONE 'epoch' + FROMDATEr * INTERVAL '1 second'),(SELECT TIMESTAMP WITH TIME ZONE 'epoch' + TODATEr * INTERVAL '1 second'))");
        where = where.replaceFirst("FROMDATEr",m.group(1));
        where = where.replaceFirst("TODATEr",m.group(2));
        logger.debug("query  = " + where);

        // The count query gets its own matcher, because its text differs from the list query's;
        // the same rewrite keeps both in step.
        Matcher m2 = p.matcher(where2);
        where2 = m2.replaceFirst(" ((SELECT TIMESTAMP WITH TIME ZONE 'epoch' + promodatetimefrom * INTERVAL '1 second'),(SELECT TIMESTAMP WITH TIME ZONE 'epoch' + promodatetimeto * INTERVAL '1 second')) overlaps ((SELECT TIMESTAMP WITH TIME ZONE 'epoch' + FROMDATEr * INTERVAL '1 second'),(SELECT TIMESTAMP WITH TIME ZONE 'epoch' + TODATEr * INTERVAL '1 second'))");
        where2 = where2.replaceFirst("FROMDATEr",m2.group(1));
        where2 = where2.replaceFirst("TODATEr",m2.group(2));
        logger.debug("countQuery  = " + where2);

      }
      ret[0] = where;
      ret[1] = where2;
    
    }
    return ret;
  }



  static String sId = "";
  static String lastId = "";

    /**
     * Advances the sequence, then moves it past the largest integer key in table, and returns the
     * value set by setval as a string. With nextval 5 and keys 3 and 9, setval gets 10 and "10" is
     * returned; with nextval 12 and the same keys, "12" is returned.
     */
    private static String setDBSequence(String sequence, String table, String keyColumn,Connection c) throws Exception {
    String nextDBId = null;
    ResultSet rs;
    int dbNextId = 0;
    // The sequence, table and column names are concatenated into the SQL text, so callers pass
    // fixed identifiers only.
    rs = c.prepareStatement("select nextval('" + sequence +
                            "')").executeQuery();
    if (rs.next()) {
      dbNextId = rs.getInt(1);
    }
    if (logger.isDebugEnabled()) {
      logger.debug("next bigger sequence: " + dbNextId);
    }
    rs = c.prepareStatement("select " + keyColumn +
                            " from " + table).
        executeQuery();
    ArrayList ids = new ArrayList();
    while (rs.next()) {
      // A key that getInt cannot read throws SQLException. Such a key is skipped, so only readable
      // integer keys count toward the maximum.
      try {
        ids.add(new Integer(rs.getInt(1)));
      }
      catch (Exception ex1) {
        // do nothing
      }
    }
    // The maximum starts at nextval, so the value passed to setval is never below the sequence's
    // new value.
    int dbVBiggest = dbNextId;
    for (int i = 0; i < ids.size(); i++) {
      if (logger.isDebugEnabled()) {
        logger.debug("comparing: " + ( (Integer) ids.get(i)).intValue() +
                     " with: " +
                     dbVBiggest);
      }
      if (dbVBiggest < ( (Integer) ids.get(i)).intValue()) {
        dbVBiggest = ( (Integer) ids.get(i)).intValue();
      }
    }
    if (dbVBiggest != dbNextId || ids.contains(new Integer(dbNextId))) {
      // an id at or above nextval exists in the table: continue after it
      dbVBiggest++;
      if (logger.isDebugEnabled()) {
        logger.debug("incrementing manually by 1 dbVBiggest:" + dbVBiggest);
      }
    }

    rs = c.prepareStatement("select setval('" + sequence + "'," +
                            dbVBiggest + ")").executeQuery();

    if(rs.next()) {
    nextDBId = rs.getString(1);
    }
    return nextDBId;
  }

  /**
   * Acts only on the "tier" input; every other input returns 0 and changes nothing. The tier comes
   * from the request, or is 2 if absent, and is then overridden by the rule type. It is written to
   * disc_lin for the request's discountlinkid by update or insert, and the affected row count is
   * returned.
   */
  public static int storeValue(String inputName, String value, String translationsLocale, CRequest request, Connection c) throws Exception {
    int r = 0;
    request.printAlphabetic(true);


    if (inputName.equals("tier")) {
      int tier = 0;
      if (request.getParameter("tier") == null) {
        // set default:
        tier = 2;
        if (logger.isDebugEnabled()) {
          logger.debug("storeValue TIER DEFAULT:" + tier);
        }
      }
      else {
        tier = Integer.parseInt(request.getParameter("tier"));
        if (logger.isDebugEnabled()) {
          logger.debug("storeValue TIER as from PAGE:" + tier);
        }
      }
      String dlid = request.getParameter("discountlinkid");
      // ruletypecodeid must be present and numeric; otherwise Integer.parseInt throws
      // NumberFormatException.
      int ruleTypeCode = Integer.parseInt(request.getParameter("ruletypecodeid"));
      // Mapping: 1–4 give 100, 10–15 give 500, 16–19 give 600, 8 gives 855, 9 gives 850, 20 gives
      // 655 and 21 gives 650. For 5–7, and for codes below 1 or above 21, the tier stays as it
      // was. The "> 4 && < 10" branch is only reached by 5 and 6, because 7, 8 and 9 are caught
      // earlier. For example, rule type 12 stores tier 500.
      if (ruleTypeCode > 9 && ruleTypeCode < 16) {
        tier = 500;
      } else if (ruleTypeCode > 15 && ruleTypeCode < 20) {
                tier = 600;
      } else if (ruleTypeCode == 7) {
        if (logger.isDebugEnabled()) {
          logger.debug("storeValue STORE VALUE: media total will leave tier as is" + tier);
        }
      } else if(ruleTypeCode == 8) {
        tier = 855;
      } else if(ruleTypeCode == 9) {
        tier = 850;
      } else if (ruleTypeCode > 4 && ruleTypeCode < 10) {
        if (logger.isDebugEnabled()) {
          logger.debug("storeValue STORE VALUE: leaving tier as is:" + tier);
        }
      } else if (ruleTypeCode > 0 && ruleTypeCode < 5) {
        tier = 100;
      } else if (ruleTypeCode == 20) {
        tier = 655;
      } else if (ruleTypeCode == 21) {
        tier = 650;
      }
      // The tier is concatenated into both statements as an int, and only the link id is bound.
      // Which statement runs depends on whether a row for the link already exists.
      PreparedStatement lookForExisting = c.prepareStatement("select count(*) from disc_lin where discountlink_id=?");
      lookForExisting.setString(1, dlid);
      PreparedStatement psI = c.prepareStatement("insert into disc_lin (discountlink_id,tier_id) values(?," + tier + ")");
      psI.setString(1, dlid);
      PreparedStatement psU = c.prepareStatement("update disc_lin set tier_id=" + tier + " where discountlink_id=?");
      psU.setString(1, dlid);
      ResultSet check = lookForExisting.executeQuery();
      // With one or more rows for the link, all of them are updated; with none, a single row is
      // inserted.
      if(check.next() && check.getInt(1) > 0) {
        r = psU.executeUpdate();
      } else {
        r = psI.executeUpdate();
      }
      check.close();
      lookForExisting.close();
      psI.close();
      psU.close();
      if (logger.isDebugEnabled()) {
        logger.debug("storeValue nntttEXITING storeValue: with ret:" +
                     r);
      }
      // For every rule type except 5–9, 20 and 21, a non-zero disc_lin total is reset to 0 after
      // the tier is stored.
      switch (ruleTypeCode) {
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 20:
        case 21:
          break;
          
        default:
          PreparedStatement ps3 = c.prepareStatement("select total from disc_lin where discountlink_id=?");
          ps3.setString(1,dlid);
          ResultSet rs3 = ps3.executeQuery();
          if(rs3.next()) {
            // getLong returns 0 for SQL NULL, so a NULL total counts as zero and is left as it is.
            if(rs3.getLong(1) != 0) {
              PreparedStatement ps4 = c.prepareStatement("update disc_lin set total=0 where discountlink_id=?");
              ps4.setString(1,dlid);
              ps4.executeUpdate();
              ps4.close();
            }
          }
          rs3.close();
          ps3.close();
          break;
      }
    }
       


    return r;
  }

  /**
   * Returns the SQL that lists the allowed tiers for the "tier" field. Rule type 7 lists tiers
   * 891–899, and 5, 6, 8 and 9 list tiers 800–849. Any other type or input gets an empty string.
   */
  public static String getInputValues(String inputName, CRequest request, Connection c) throws Exception {
    String ret = "";
    if (logger.isDebugEnabled()) {
      logger.debug("getInputValues ENTERING getInputValue:paramId:" + inputName);
    }

    if (inputName.equals("tier")) {
      int ruleTypeCode = Integer.parseInt(request.getParameter("ruletypecodeid"));
      if (ruleTypeCode == 7) {
        ret = "select tier_id, tier_id from tier where tier_id < 900 and tier_id > 890 order by tier_id";
      } else if (ruleTypeCode > 4 && ruleTypeCode < 10) {
        ret = "select tier_id, tier_id from tier where tier_id < 850 and tier_id >= 800 order by tier_id";

      } 
    }
    return ret;
  }


  /**
   * For "tier", works out the value to show and writes it back into the request with
   * replaceParameter, so later reads of the parameter see the adjusted tier. For the three
   * *_saveas inputs, it moves the matching sequence past the table's keys and returns the new id.
   */
  public static String getInputValue(String inputName, CRequest request, Connection c) throws Exception {
    String ret = "";
    if (logger.isDebugEnabled()) {
      logger.debug("paramId:" + inputName);
    }

    if (inputName.equals("tier")) {
      String tier = request.getParameter("tier");
      if (logger.isDebugEnabled()) {
        logger.debug("tier:" + tier);
      }
      String dlid = request.getParameter("discountlinkid");
      int ruleTypeCode = Integer.parseInt(request.getParameter("ruletypecodeid"));

      // Uses the same code-to-tier table as storeValue. Rule types 5–7 differ from it: a save
      // clamps the submitted tier, and any other page reads the stored tier.
      if (ruleTypeCode > 9 && ruleTypeCode < 16) {
        tier = "500";
      } else if (ruleTypeCode > 15 && ruleTypeCode < 20) {
        tier = "600";
      } else if (ruleTypeCode == 7) {
        // On a Save.html request, a submitted tier outside 898–899 becomes 898. On any other page
        // the tier is read from disc_lin, and if the link has no row the request value is kept. A
        // missing tier on save makes parseInt throw NumberFormatException.
        if (request.getRequestURI().endsWith("Save.html")) {
          if(logger.isDebugEnabled()) {
            logger.debug("SAVE : checking ...");
          }
          if(Integer.parseInt(tier) < 898 || Integer.parseInt(tier) > 899) {
            if(logger.isDebugEnabled()) {
              logger.debug("out of range for TOTAL ... set to 898 default");
            }
            tier = "898";
          }  
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("getInputValue getVlaue : from DB");
          }
          PreparedStatement ps = c.prepareStatement("select tier_id from disc_lin where discountlink_id=?");
          ps.setString(1, dlid);
          ResultSet r = ps.executeQuery();
          if (r.next()) {
            tier = r.getString(1);
          }
        }

        
      } else if (ruleTypeCode > 4 && ruleTypeCode < 10) {

        if(ruleTypeCode == 8) {
          tier = "855";
        } else if(ruleTypeCode == 9) {
          tier = "850";
        } else if (request.getRequestURI().endsWith("Save.html")) {
          if(logger.isDebugEnabled()) {
            logger.debug("SAVE : checking ...");
          }
          // Rule types 5 and 6 keep a saved tier of 800, 801 or 802; anything else, such as 805,
          // becomes "800".
          if(    Integer.parseInt(tier) < 800
              || Integer.parseInt(tier) > 802) {

            if(logger.isDebugEnabled()) {
              logger.debug("out of range for TOTAL ... set to 800 default");
            }
            tier = "800";
          }
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("from DB");
          }
          PreparedStatement ps = c.prepareStatement("select tier_id from disc_lin where discountlink_id=?");
          ps.setString(1, dlid);
          ResultSet r = ps.executeQuery();
          if (r.next()) {
            tier = r.getString(1);
          }
        }
      } else if (ruleTypeCode > 0 && ruleTypeCode < 5) {
        tier = "100";
      } else if (ruleTypeCode == 20) {
        tier = "655";
      } else if (ruleTypeCode == 21) {
        tier = "650";
      } else {
        // Rule type 0, negative codes and codes above 21 always show "2" here, while storeValue
        // keeps the submitted tier for those codes.
        tier = "2";
      }
      if(logger.isDebugEnabled()) {
        logger.debug("EXITING with new tier:" + tier);
      }

      request.replaceParameter("tier",tier);
      ret = tier;

    } else if (inputName.equals("discountlinkid_saveas")) {
      ret = setDBSequence(
          "id_link", "disc_lin", "discountlink_id", c);
    } else if (inputName.equals("promotionid_saveas")) {
      ret = setDBSequence(
          "id_promo", "disc_pro", "promotion_id", c);
    } else if (inputName.equals("groupqualifierid_saveas")) {
      ret = setDBSequence(
          "id_group", "disc_gq", "groupqualifier_id", c);
    }
    if (logger.isDebugEnabled()) {
      logger.debug("returning:" + ret);
    }

    return ret;
  }

  /**
   * Returns the field-type string for a form input, matched by name prefix in the order written,
   * with warningamt matched by suffix. It returns null when no branch assigns a value, for example
   * for decpos 5 or an unknown typecode.
   */
  public static String getInputType(String inputName, CRequest request, Connection c) throws Exception {
    String ret = null;
    if (inputName.startsWith("value1")) {
      // The decimal places of media 0, or 2 when there is no such row, set the "$" and "F" amount
      // formats; a value of 2 gives "+:num2". The query runs for every value1* input, even when
      // typecode does not use it.
      ResultSet rs = c.prepareStatement(
          "select decpos from media where medcurrnmbr=0").executeQuery();
      int dp = 2;
      if (rs.next()) {
        dp = rs.getInt(1);
      }
      if (request.getParameter("typecode") == null) { // default yet undefined:
        ret = "";
      }
      else if (request.getParameter("typecode").equals("%")) {
        ret = "+:percent3";
      }
      else if (request.getParameter("typecode").equals("P")) {
        ret = "+:num3";
      }
      else if (request.getParameter("typecode").equals("$")) {
        ret = "+:num" + dp;
      }
      else if (request.getParameter("typecode").equals("F")) {
        ret = "+:num" + dp;
      }
      else if (request.getParameter("typecode").equals("G")) {
        ret = "+:num3";
      }

    }
    else

 if (inputName.startsWith("tier")) {
   if (request.getParameter("ruletypecodeid") != null) {
     int ruleTypeCode = Integer.parseInt(request.getParameter("ruletypecodeid"));

     // Only rule types 5, 6 and 7 get a SELECT tier field. Every other code, and a request without
     // ruletypecodeid, gets a text field.
     if (ruleTypeCode < 8 && ruleTypeCode > 4) {
       ret = "SELECT";
     }
     else {
       ret = "text";
     }
   } else {

     ret = "text";
   }

 }
 else if (inputName.startsWith("denomamnt")) {
   if (request.getParameter("decpos") != null) {
     // decpos values 0–4 map to "+:num0" through "+:num4", a missing decpos gives "+:price", and
     // any other number leaves the result null.
     int p = Integer.parseInt(request.getParameter("decpos"));
     if (p == 0) {
       ret = "+:num0";
     }
     else if (p == 1) {
       ret = "+:num1";
     }
     else if (p == 2) {
       ret = "+:num2";
     }
     else if (p == 3) {
       ret = "+:num3";
     }
     else if (p == 4) {
       ret = "+:num4";
     }
   }
   else {
     ret = "+:price";
   }
 }
 else if (inputName.startsWith("smalldenom")) {
   // Only this branch treats an empty decpos, or one that is no number (the media form back with
   // its error), as absent; the other branches throw NumberFormatException on "".
   if (request.getParameter("decpos") != null && request.getParameter("decpos").matches("[+-]?\\d+")) {
     int p = Integer.parseInt(request.getParameter("decpos"));
     if (p == 0) {
       ret = "+:num0";
     }
     else if (p == 1) {
       ret = "+:num1";
     }
     else if (p == 2) {
       ret = "+:num2";
     }
     else if (p == 3) {
       ret = "+:num3";
     }
     else if (p == 4) {
       ret = "+:num4";
     }
   }
   else {
     ret = "+:price";
   }
 }
 else if (inputName.endsWith("warningamt")) {
    if (request.getParameter("decpos") != null) {
      int p = Integer.parseInt(request.getParameter("decpos"));
      if (p == 0) {
        ret = "+:num0";
      }
      else if (p == 1) {
        ret = "+:num1";
      }
      else if (p == 2) {
        ret = "+:num2";
      }
      else if (p == 3) {
        ret = "+:num3";
      }
      else if (p == 4) {
        ret = "+:num4";
      }
    }
    else {
      ret = "+:price";
    }
  }  else if (inputName.startsWith("diffnegval")||inputName.startsWith("diffposval")) {
    if (request.getParameter("decpos") != null) {
      int p = Integer.parseInt(request.getParameter("decpos"));
      if (p == 0) {
        ret = "+:num0";
      }
      else if (p == 1) {
        ret = "+:num1";
      }
      else if (p == 2) {
        ret = "+:num2";
      }
      else if (p == 3) {
        ret = "+:num3";
      }
      else if (p == 4) {
        ret = "+:num4";
      }
    }
    else {
      ret = "+:price";
    }
  } else if (inputName.startsWith("xchangeval")) {
   if (request.getParameter("decpos") != null) {
     int p = Integer.parseInt(request.getParameter("decpos"));
     if (p == 0) {
       ret = "+:num0";
     }
     else if (p == 1) {
       ret = "+:num1";
     }
     else if (p == 2) {
       ret = "+:num2";
     }
     else if (p == 3) {
       ret = "+:num3";
     }
     else if (p == 4) {
       ret = "+:num4";
     }
   }
   else {
     // Unlike the other amount fields, the default here also carries a size=5 setting.
     ret = "+:size=5:price";
   }
 }
    return ret;
  }

  /**
   * Returns the request that is actually served, either the incoming one with some parameters
   * changed or a new CRequest for another page. A media delete without confirmation goes to the
   * delete-confirmation presentation. Other delete pages pass through unchanged. Discount-handling
   * forms whose table has no rows go to the SMDHandlingNew page. A media entry or media group
   * whose used flag is "0" goes to its SaveAs form.
   */
  public static CRequest redirect(CRequest request, Connection c) throws Exception {
    String pageid = request.getPageInSubApp();
    // The single check query lists the keys that refer to this media number, bound as its only
    // parameter. BASE.getReturnPresentationDelete gets the query, its parameters and the message
    // key.
    if (pageid.equals("SMMMmediahandMediadelete.html") && request.getParameter("deleteConfirmed") == null) {
      String id = request.getParameter("medcurrnmbr");
      String q[] = new String[1];
      String mq[] = new String[1];
      String p[][] = new String[1][];
      p[0] = new String[1];
      q[0] = "select keybnmbr || ': ' || keylit0 || ' ' || keylit1 from keys where keytype in (8,70,80,81,84,85,91) and char0=? order by keybnmbr";
      p[0][0] = id;
      mq[0] = "i18n:media_kps_referenced:" + "i18n:: ";
      return BASE.getReturnPresentationDelete(q, p, mq, request, c);
    }
    if (pageid.endsWith("Delete.html")) {
      return request;
    }
    PreparedStatement pst = null;
    String paramQuery = null;
    String ins = null;
    String mid = null;
    // sId and lastId are local to each call and read at its start.
    String lastId = request.getParameter("lastId");
    // The id parameter must be present, since sId.startsWith would throw NullPointerException on
    // null. Without lastId, the form counts as unchanged.
    String sId = request.getParameter("id");
    if (lastId == null) {
      lastId = sId;
    }
    if (sId.startsWith("SMDHandling")) {
      boolean fromWizard = request.getRequestURI().endsWith("SaveDiscount.html") ||
                           request.getRequestURI().endsWith("BrowseHelper.html") ||
                           request.getRequestURI().endsWith("NewSeq.html");
      // Outside the three wizard URIs, and when the form id equals lastId, value1 and value1_store
      // are removed from the request before the page is built.
      if (!fromWizard && lastId.equals(sId)) {
        if (request.getParameter("value1") != null) {
          if (logger.isDebugEnabled()) {
            logger.debug("redirect - DELETING param value1 !!");
          }
          request.deleteParameter("value1");
          request.deleteParameter("value1_store");
        }
      }

      if (logger.isDebugEnabled()) {
        logger.debug("redirect - ID:" + sId);
      }

      if (sId.startsWith("SMDHandlingLink")) {
        pst = c.prepareStatement("select count(*) from disc_lin");
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingDiscountLink";
        // Only the request parameter becomes SMDHandlingLink1; the local sId keeps the bare id
        // used in the newID redirect.
        if (sId.equals("SMDHandlingLink")) {
          request.replaceParameter("id", "SMDHandlingLink1");
        }
      }
      else if (sId.startsWith("SMDHandlingPrintlayout")) {


        // replaceAll removes every '1' in the id, not only a trailing one;
        // "SMDHandlingPrintlayout1" becomes "SMDHandlingPrintlayout".
        sId = sId.replaceAll("1", "");

        pst = c.prepareStatement("select count(*) from disc_plm");
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingPrintLayout";
      }
      else if (sId.startsWith("SMDHandlingPromo")) {
        pst = c.prepareStatement("select count(*) from disc_pro");
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingPromo";
      }
      else if (sId.startsWith("SMDHandlingRule") &&
               sId.endsWith("1")) {
        // The rule type is looked up with the id before its '1's are removed, and
        // getRuleTypeCodeFromId throws when rultyp_def has no row for it. After the removal, for
        // example, "SMDHandlingRuleFoo1" gives the title key "i18n:missingFoo".
        int typecode = getRuleTypeCodeFromId(sId, c);
        sId = sId.replaceAll("1", "");
        paramQuery = "&ruletypecodeid=" + typecode;
        ins = "&newIdTitle=i18n:missing" + sId.substring("SMDHandlingRule".length());
        pst = c.prepareStatement(
            "select count(*) from disc_rul where ruletypecode_id=?");
        pst.setInt(1, typecode);
      }
      else if (sId.startsWith("SMDHandlingGroup")) {
        pst = c.prepareStatement("select count(*) from disc_gq");
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingGroup";
      }
      else if (sId.startsWith("SMDHandlingItem")) {
        sId = sId.replaceAll("1", "");        
        pst = c.prepareStatement("select count(*) from disc_iq");        
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingItem";
      }
    }else if(sId.startsWith("SMMMmediahandMedia")) {
      // The count of used media decides the next query. If no media number above 0 is in use, pst
      // stays the count query and yields "0" below, which triggers the SaveAs redirect. Otherwise
      // pst becomes this media's used flag, matched with LIKE against the medcurrnmbr parameter.
      pst = c.prepareStatement("select count(*) from media where medcurrnmbr > 0 and used != '0'");
      ResultSet rs = pst.executeQuery();
      if(rs.next() && !rs.getString(1).equals("0")) {
        pst = c.prepareStatement("select used from media where medcurrnmbr::varchar like ?");
        pst.setString(1, request.getParameter("medcurrnmbr"));
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingMedia";
}
    }else if(sId.startsWith("SMMMmediahandGroup")) {
      // Same two-step check as for media, applied to medgrp and the mediagrpid parameter.
      pst = c.prepareStatement("select count(*) from medgrp where mediagrpid > 0 and used != '0'");
      ResultSet rs = pst.executeQuery();
      if(rs.next() && !rs.getString(1).equals("0")) {
        pst = c.prepareStatement("select used from medgrp where mediagrpid::varchar like ?");
        pst.setString(1, request.getParameter("mediagrpid"));
        paramQuery = "";
        ins = "&newIdTitle=i18n:missingMediaGroup";
      }
    }

    // A record page of the discount menu opened without its key (its menu entry) shows the first record in the
    // order BrowseHelper browses them, a link page without its rule type (BrowseHelper, a report's link) the
    // link's own, 0 for none: the fields read both.
    String formId = request.getParameter("id");
    // The key parameter name is BrowseHelper.firstID without its first and last character, read
    // right after BrowseHelper.setIdSpecificQuery(formId, request). The first row of
    // BrowseHelper.query supplies the key only when the request has none or an empty one. SaveAs
    // forms are excluded, so they keep their own parameters.
    if (pst != null && sId.startsWith("SMDHandling") && pageid.equals("formular.html") && !formId.endsWith("SaveAs")) {
      BrowseHelper.setIdSpecificQuery(formId, request);
      String key = BrowseHelper.firstID.substring(1, BrowseHelper.firstID.length() - 1);
      ResultSet first = c.prepareStatement(BrowseHelper.query).executeQuery();
      if ((request.getParameter(key) == null || request.getParameter(key).length() == 0) && first.next()) {
        request.replaceParameter(key, first.getString(1));
      }
      if (key.equals("discountlinkid") && (request.getParameter("ruletypecodeid") == null || request.getParameter("ruletypecodeid").length() == 0)) {
        // max() with coalesce always returns exactly one row, so r.next() needs no check; a link
        // without a disc_lin row gets rule type 0.
        PreparedStatement rt = c.prepareStatement("select coalesce(max(ruletypecode_id), 0) from disc_lin where discountlink_id::text=?");
        rt.setString(1, request.getParameter(key));
        ResultSet r = rt.executeQuery();
        r.next();
        request.replaceParameter("ruletypecodeid", r.getString(1));
      }
    }
    ResultSet rs = null;
    if(pst != null) {
      rs = pst.executeQuery();
    }
    // "0" is either an empty count or an unused flag. Any other value, or no row at all, leaves
    // the request as it is.
    if(rs != null && rs.next()) {
      String s = rs.getString(1);
      if(s.equals("0")) {
        if(sId.startsWith("SMMMmediahandMedia") && s.equals("0")) {
          if(logger.isDebugEnabled()) {
            logger.debug("redirect AN UNUSED MEDIA ENTRY !!! -> so redirect");
          }
          String context = request.getRequest().getContextPath();
          String mediaid = request.getParameter("medcurrnmbr");
          // Without a medcurrnmbr parameter, the SaveAs form is opened for media number 1.
          if(mediaid == null) {
            mediaid = "1";
          }
          request = new CRequest(context + "/storemgnt/formular.html?id=SMMMmediahandMedia1SaveAs&medcurrnmbr_saveas=" + mediaid);
        }else if(sId.startsWith("SMMMmediahandGroup") && s.equals("0")) {
          if(logger.isDebugEnabled()) {
            logger.debug("redirect AN UNUSED MEDIAGROUP ENTRY !!! -> so redirect");
          }
          String context = request.getRequest().getContextPath();
          String mediagrpid = request.getParameter("mediagrpid");
          if(mediagrpid == null) {
            mediagrpid = "1";
          }
          // The id parameter is removed from the old request before a new CRequest for the
          // media-group SaveAs form takes its place. Without a mediagrpid parameter, group 1 is
          // used.
          request.deleteParameter("id");
          request  = new CRequest(context + "/storemgnt/formular.html?id=SMMMmediahandGroups1SaveAs&ids=SMMMmediahandGroups1&ids=SMMMmediahandGroups1&ids=SMMMmediahandGroups1&ids=SMMMmediahandGroups1SaveAs&mediagrpid_saveas=" + mediagrpid + "&mediagrpid_store=" + mediagrpid + "&mediagrpid=" + mediagrpid);
        }else {


          // Discount-handling forms with no records go to the generic new-record page. newID is
          // sId, which for some forms has its '1's removed. paramQuery passes the rule type, and
          // ins passes the i18n title key.
          request = new CRequest("/storemgnt/formular.html?id=SMDHandlingNew&newID=" + sId + "" + paramQuery + "" + ins);
        }
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("redirect - MappingTool:REDIRECTING");
    }

    return request;
  }

  /**
   * Returns the rule type code of the first rultyp_def row for the form id, and throws
   * SQLException when there is none.
   */
  public static int getRuleTypeCodeFromId(String id, Connection c) throws SQLException {
    PreparedStatement pst = c.prepareStatement("select ruletypecode_id from rultyp_def where formularid=?");
    pst.setString(1, id);
    ResultSet rs = pst.executeQuery();
    if(!rs.next()) {
      throw new SQLException("could not find formular-id " + id + " in rultyp_def table");
    }else {
      return rs.getInt(1);
    }
  }


  /**
   * Shared by discountHandleRows only; each row hook has its own init flag but writes into the
   * shared label and position fields.
   */
  boolean discountHandleRowsInitDone = false;


  /**
   * On the first call, records the positions of itemqualifierid and ruletypecode_id. For rule
   * types 16–21 it replaces the item qualifier cell with an i18n combination-discount text, sets
   * its format to i18n and removes its link. Other rows pass through unchanged.
   */
  public int discountHandleRows(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException, ProcessingException {
    if(!discountHandleRowsInitDone) {
      discountHandleRowsInitDone = true;
      label = new String[values.length];
      for (int l = 0; l < values.length; l++) {
        label[l] = rsmd.getColumnLabel(l + 1);
        if (label[l].equals("itemqualifierid")) {
          itemqualifierid = l;
        } else if (label[l].equals("ruletypecode_id")) {
          ruletypecode_id = l;
        }
      }
    }
    if ((ruletypecode_id != -1) && (itemqualifierid != -1)) {
      // The rule type cell must be numeric; otherwise parseInt throws NumberFormatException.
      int rt = Integer.parseInt(values[ruletypecode_id]);
      if ((rt >= 16) && (rt <= 21)) {
        values[itemqualifierid] = "i18n::" + "i18n:(:i18n:combidisc:i18n:)";
        ( (int[]) misc[dfN])[itemqualifierid] = i18n;
        ( (CRequest[]) misc[linkArrayN])[itemqualifierid] = null;
      }
    }
    return RETURN_NEXT_ROW;
  }
    

  /**
   * Column position of commandtext, or -1 until found or when the result has no such column.
   */
  boolean udcHandleRowsInitDone = false;
  int commandtext = -1;

  public int udcHandleRows(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException, ProcessingException {


    if(!udcHandleRowsInitDone) {
      udcHandleRowsInitDone = true;
      label = new String[values.length];
      for (int l = 0; l < values.length; l++) {
        label[l] = rsmd.getColumnLabel(l + 1);
        if (label[l].equals("commandtext")) {
          commandtext = l;
        }

      }
    }

    // A commandtext cell that does not start with "i18n:" gets format code 0 in misc[dfN]; cells
    // with the prefix keep their column format.
    if (commandtext != -1) {
      if (!values[commandtext].startsWith("i18n:")) {
        ( (int[]) misc[dfN])[commandtext] = 0;
      }
    }
    return RETURN_NEXT_ROW;
  }




  /**
   * Row state of cdiscount3HandleRows: column positions (-1 when absent), statements prepared on
   * the first call and reused for every row, and the open list of activated links. It also keeps
   * the comparison keys of the current PLU, whether that PLU already showed a link, the PLU of the
   * previous row and its four disallow flag characters. ruletypecode_id and itemqualifierid are
   * also written by discountHandleRows.
   */
  boolean cdiscount3HandleRowsInitDone = false;
  int plunmbr = -1;
  int disclinkid = -1;
  int itemqualifierid = -1;
  int deptnmbr = -1;
  int disallow = -1;
  int ruleidentid = -1;
  int ruletypecode_id = -1;
  /**
   * Column labels of the current result, reallocated by whichever row hook initialises first.
   */
  String[] label;
  StringBuffer skuCond = new StringBuffer();
  StringBuffer pluCond = new StringBuffer();
  StringBuffer deptCond = new StringBuffer();
  PreparedStatement disclinPst = null;
  PreparedStatement disciqPst = null;
  PreparedStatement skuPst = null;
  PreparedStatement bitsPst = null;
  PreparedStatement ruleidentPst = null;
  PreparedStatement rultypdefPst = null;
  ResultSet disclinRs = null;
  ResultSet ruleidentRs = null;
  ResultSet rultypdefRs = null;
  Vector<String> keys = new Vector<String>();
  boolean hadResult = false;
  String previousKey = null;
  String discDisallow = null;

  /**
   * @todo: optimize performence: if rltypecode is 16,..21 cache all additional itemqualifiers of disc_rulcd table
   */
  public int cdiscount3HandleRows(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException, ProcessingException {
   
    // Each row names a PLU. disclinRs is re-queried only when the PLU differs from the previous
    // row, so rows with the same PLU keep walking the remaining activated links. For example, a
    // PLU that matches two links fills two consecutive rows, and any further row for it is hidden.
    // The SQL must therefore return each PLU's rows one after another.
    if(!cdiscount3HandleRowsInitDone) {
      cdiscount3HandleRowsInitDone = true;
      label = new String[values.length];
      for (int l = 0; l < values.length; l++) {
        label[l] = rsmd.getColumnLabel(l + 1);
        if (label[l].equals("plunmbr")) {
          plunmbr = l;
        } else if (label[l].equals("disclinkid")) {
          disclinkid = l;
        } else if (label[l].equals("itemqualifierid")) {
          itemqualifierid = l;
        } else if (label[l].equals("deptnmbr")) {
          deptnmbr = l;
        } else if (label[l].equals("ruleidentid")) {
          ruleidentid = l;
        } else if (label[l].equals("disallow")) {
          disallow = l;
        }
      }



      // Prepared once and kept in fields for every later row; the method does not close them.
      disclinPst = c.prepareStatement("select discountlink_id, itemqualifier_id, linkdescription, ruletypecode_id, ruleidentifier_id from disc_lin where activated='1'");
      skuPst = c.prepareStatement("select skunmbr from sku where plunmbr=?");
      disciqPst = c.prepareStatement("select description from disc_iq where itemqualifier_id=?");
      bitsPst = c.prepareStatement("select substring(pluflags from 21 for 4) from plu where plunmbr=?");
      ruleidentPst = c.prepareStatement("select description from disc_rul where ruleidentifier_id=?");
      rultypdefPst = c.prepareStatement("select formularid from rultyp_def where ruletypecode_id=?");

    }
    if ((plunmbr != -1) && (disclinkid != -1) && (itemqualifierid != -1) &&
        (deptnmbr != -1) && (ruleidentid != -1) && (disallow != -1)) {
      // The disallow cell is cleared on every row, so only a link matched in this row can fill it.
      values[disallow] = "";

      String plu = values[plunmbr];


      // A new PLU resets the match flag and the key list, restarts the activated-link scan, and
      // reads its disallow flags.
      if(previousKey == null || !previousKey.equals(plu)) {
        hadResult = false;
        // the keys of the new PLU only
        keys.clear();
        disclinRs = disclinPst.executeQuery();
        bitsPst.setString(1,plu);
        ResultSet rs3 = bitsPst.executeQuery();
        // next() is unchecked, so the PLU must exist in plu. discDisallow holds four flag
        // characters taken from position 21 of pluflags.
        rs3.next();
        discDisallow = rs3.getString(1);
      }
      previousKey = plu;
      String dept = values[deptnmbr];

      // The PLU's SKUs are appended on every row, so rows with the same PLU collect repeated keys;
      // repeats do not change the range test's result.
      skuPst.setString(1,plu);
      ResultSet skuRs = skuPst.executeQuery();
      while(skuRs.next()) {
        keys.add(skuRs.getString(1));
      }
      while(disclinRs.next()) {
        Vector itemQualifiers = new Vector();
        // Combination links (rule types 16–21) test every item qualifier listed for their rule in
        // disc_rulcd. Other links test only their own item qualifier.
        PreparedStatement c3 = c.prepareStatement("select * from disc_iqd where itemqualifier_id=?");
        ruletypecode_id = disclinRs.getInt("ruletypecode_id");
        if(ruletypecode_id >= 16 && ruletypecode_id <= 21) {
          // combination discounts:
          PreparedStatement c2 = c.prepareStatement("select itemqualifier_id from disc_rulcd where ruleidentifier_id=?");

          c2.setString(1,disclinRs.getString("ruleidentifier_id"));
          ResultSet comdr = c2.executeQuery();
          while(comdr.next()) {
            itemQualifiers.add(comdr.getString(1));
          }
          c2.close();
        } else {
          itemQualifiers.add(disclinRs.getString("itemqualifier_id"));
        }
        String itemQ = null;
        boolean found = false;
        out:
        for(int i=0; i < itemQualifiers.size() ; i++) {
          itemQ = (String)itemQualifiers.elementAt(i);
          c3.setString(1,itemQ);
          ResultSet rs4 = c3.executeQuery();

          while(rs4.next()) {
            String typecode = rs4.getString("typecode");
            // An 'x' becomes '0' in the lower bound and 'z' in the upper, so in string order
            // "12xx" spans "1200" to "12zz" and includes "1234". The bounds and the key are padded
            // for their column with BASE.getColumnLPadded before comparing.
            String begin = rs4.getString("beginnumber").replaceAll("x","0");
            String end = rs4.getString("endnumber").replaceAll("x","z");
            if(typecode.equals("plu")) {

              begin = BASE.getColumnLPadded("add", c, "plunmbr", begin);
              end = BASE.getColumnLPadded("add", c, "plunmbr", end);
              keys.add(BASE.getColumnLPadded("add", c, "plunmbr", plu));
            } else if(typecode.equals("sku")) {

              // pad the SKU keys
              begin = BASE.getColumnLPadded("add", c, "skunmbr", begin);
              end = BASE.getColumnLPadded("add", c, "skunmbr", end);
              // A SKU range replaces the whole key list, including PLU or department keys added
              // earlier, with padded copies.
              Vector newkeys = new Vector();
              for(int j=0; j < keys.size();j++) {
                newkeys.add(BASE.getColumnLPadded("add", c, "skunmbr", keys.elementAt(j)));
              }
              keys = newkeys;

            }else if(typecode.equals("dept")) {

              begin = BASE.getColumnLPadded("add", c, "deptnmbr", begin);
              end = BASE.getColumnLPadded("add", c, "deptnmbr", end);
              keys.add(BASE.getColumnLPadded("add", c, "deptnmbr", dept));
            }
            for (int j = 0; j < keys.size(); j++) {
              final String key = keys.elementAt(j);
              // The range test is inclusive and lexicographic. The first hit leaves both loops, so
              // itemQ is the qualifier that matched.
              if (begin.compareTo(key) <= 0 && end.compareTo(key) >= 0) {
                found = true;
                break out;
              }
            }

          }
        }
        // Fills the link, item qualifier and rule columns from the matched link, each with a link
        // to its own form.
        c3.close();
        if(found) {
          values[disclinkid] = disclinRs.getString("linkdescription");
          ( (CRequest[]) misc[linkArrayN])[disclinkid] = new CRequest(
              "/storemgnt/formular.html?id=SMDHandlingLink1&redirectClass=com.%2B.MappingTool&discountlinkid=" +
              disclinRs.getString("discountlink_id"));
          hadResult = true;
          disciqPst.setString(1, itemQ);
          ResultSet rs5 = disciqPst.executeQuery();
          // next() is unchecked, so the matched qualifier must have a disc_iq row.
          rs5.next();
          values[itemqualifierid] = rs5.getString(1);
          ( (CRequest[]) misc[linkArrayN])[itemqualifierid] = new CRequest(
              "/storemgnt/formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool&itemqualifierid=" +
              itemQ);
          
          ruleidentPst.setString(1,disclinRs.getString("ruleidentifier_id"));
          ruleidentRs = ruleidentPst.executeQuery();
          if(ruleidentRs.next()) {
            values[ruleidentid] = ruleidentRs.getString(1);
          } else {
            values[ruleidentid] = "ID: " + disclinRs.getString(
                "ruleidentifier_id");
}
          rultypdefPst.setString(1,disclinRs.getString("ruletypecode_id"));
          rultypdefRs = rultypdefPst.executeQuery();
          if(rultypdefRs.next()) {
            ( (CRequest[]) misc[linkArrayN])[ruleidentid] = new CRequest(
                "/storemgnt/formular.html?id=" + rultypdefRs.getString(1) +
                "&ruletypecodeid=" + disclinRs.getString("ruletypecode_id") +
                "&ruleidentifierid=" + disclinRs.getString("ruleidentifier_id"));
          }
          // Marks the disallow cell when the PLU's flag for this kind of discount is '1'. Rule
          // type 1 checks position 0, types 10–15 position 1, types 5–7 position 2 and types 16–21
          // position 3. Other types leave the cell empty.
          switch(ruletypecode_id) {
            case 1:
              if(discDisallow.charAt(0) == '1') {
                values[disallow] = "i18n:disallowLineDisc";
              }
              break;
            case 5:
            case 6:
            case 7:
              if(discDisallow.charAt(2) == '1') {
                values[disallow] = "i18n:disallowTotalDisc";
              }
              break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
              if(discDisallow.charAt(1) == '1') {
                values[disallow] = "i18n:disallowQtyDisc";
              }
              break;
            case 16:case 17:case 18:case 19:
            case 20:case 21:
              if(discDisallow.charAt(3) == '1') {
                values[disallow] = "i18n:disallowCombDisc";
              }
              break;
            default:  
              break;
          }
          // disclinRs stays just past this link, so the next row with the same PLU resumes the
          // scan there.
          return RETURN_NEXT_ROW_FROM_METHOD;
        }
      }
    }
    // check if an active discount was already shown for this key
    if (hadResult) {
      // if yes, hide row
      return RETURN_HIDE_ROW;
    } else { 
      // if not, show that there is no active promotion
      values[disclinkid] = "i18n:noActivePromotion";
      ((int[])misc[dfN])[disclinkid] = i18n;
      // and no links of an earlier row
      ( (CRequest[]) misc[linkArrayN])[disclinkid] = null;
      ( (CRequest[]) misc[linkArrayN])[itemqualifierid] = null;
      ( (CRequest[]) misc[linkArrayN])[ruleidentid] = null;
      return RETURN_NEXT_ROW;
    }
  }

  boolean couponsHandleRowsInitDone = false;
  int validday = -1;
  int amnt = -1;
  int typecode = -1;
  int status = -1;
  /**
   * A field calendar, referred to as this.c because the Connection parameter is also named c. It
   * is set to the current time on the first call and reused for every row.
   */
  GregorianCalendar c = null;
  /**
   * On the first call, records the validday, typecode, amnt and status positions and starts the
   * calendar. Each row then adjusts the amount format, the valid day and the status text in place.
   */
  public int couponsHandleRows(ContentHandler hd, AttributesImpl attributes, String tableName,ResultSetMetaData rsmd,Connection c, String element, String[] values,double[] doubleValues,double[][] numbers,Object[] misc) throws SQLException, ProcessingException {

    if(!couponsHandleRowsInitDone) {
      couponsHandleRowsInitDone = true;
      label = new String[values.length];
      for (int l = 0; l < values.length; l++) {
        label[l] = rsmd.getColumnLabel(l + 1);
        if (label[l].equals("validday")) {
          validday = l;
        } else if (label[l].equals("typecode")) {
          typecode = l;
        } else if (label[l].equals("amnt")) {
          amnt = l;
        } else if (label[l].equals("status")) {
          status = l;
        } 
      }
     
      this.c = new GregorianCalendar();
      this.c.setTime(new Date());
    }
    // For a "P" coupon, the amount cell uses the num3 format.
    if (typecode != -1 && amnt != -1) {
      if (values[typecode].equals("P")) {
        ( (int[]) misc[dfN])[amnt] = num3;

      }
    }
    if (validday != -1) {
      // The day of the year is put into the calendar's year at the time of day of the first call,
      // then converted to epoch seconds. For example, 32 gives 1 February. The cell must be
      // numeric.
      this.c.set(GregorianCalendar.DAY_OF_YEAR,Integer.parseInt(values[validday]));
      values[validday] = "" + (this.c.getTimeInMillis()/1000);
    }
    if(status != -1) {
      // Each '1' at position k adds the key couponstatus(k+1), and the keys are separated by ", ".
      // For example, "101" gives ":i18n::i18n:couponstatus1:i18n:, :i18n:couponstatus3:i18n:",
      // while a status with no '1' gives just ":i18n:".
      int l = values[status].length();
      StringBuffer stb = new StringBuffer(":i18n:");
      boolean stop = false;
      for(int k=0; k < l; k++) {
        if(values[status].charAt(k) == '1') {
          if(stop) {
            stb.append(", ");
          }
          stop = true;
          stb.append(":i18n:couponstatus").append(k+1).append(":i18n:");
        }
      }
      values[status] = stb.toString();
    }
    return RETURN_NEXT_ROW;
  }

}

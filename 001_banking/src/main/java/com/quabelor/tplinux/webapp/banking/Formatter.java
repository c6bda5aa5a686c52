/*
 * Formats the data rows, subtotal rows and total rows of the cash-office banking forms and reports
 * in place, picking a column layout from substrings of the request URI. For each row it looks up
 * the decimal places of a media number in the media table and writes them into the per-column
 * decimals array of the shared parameter array. It turns bank function and record type codes into
 * i18n label keys, and adjusts the running sums by sign and by whether a type is counted. The
 * media number, description, checkbox flag and last type codes stay in instance fields from one
 * handler call to the next, so a report's rows must reach one instance in order: data rows, then
 * subtotals, then the total. Adjusted amounts are also copied into a session array that
 * getInputValue reads back by parameter name. getShow and correctionHandleQuery adapt field
 * visibility and the query text.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.banking.model.Media;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.CXXXUtility;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Instance fields carry the current media number, description, checkbox flag, decimal count and
 * last type codes between the row, subtotal and total handlers. One instance must therefore format
 * a report from its first row to its total.
 */
public class Formatter 
{
/**
 * Reconfigures log4j from the fixed path PREFIXLOG plus FILE each time an instance is built. The
 * static constants it reads are initialised before any constructor runs, even though they are
 * declared further down.
 */
public Formatter() {
    PropertyConfigurator.configure(PREFIXLOG + FILE);
  }
  private static final Logger logger =
      Logger.getLogger(Formatter.class);

  final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
  final static String FILE = "log4j.conf";

  static String SVNid = "SVN$Id: Formatter.java 8645 2008-06-18 13:32:47Z dev $";

  boolean DEBUG = true;
  /**
   * BASEAMT and FOREIGN serve twice: as the summed result columns of the balance and pay forms,
   * and as the first index into the session amount array that getInputValue reads.
   */
  static final int BASEAMT = 2;
  static final int FOREIGN = 3;

  /** For showing headrows.*/
  /** The name of the column for boldening a row*/
  static final int boldBoolN = 0;

  /** For formatting numbers.*/
  /** The number of the column for formatting of a cell*/
  static final int dfN = 1;
  /** The number of the column for replacing a cell*/
  static final int replaceBoolN = 2;
  /** The number of the column for creating a link.*/
  static final int linkArrayN = 3;
  /** The number of the column for creating a link with target=_new.*/
  static final int linkTBoolN = 4;
  /** The number of the column for wrapping a cell.*/
  static final int wrapBoolN = 5;
  /** The number of the column for spanning rows in a cell.*/
  static final int spanN = 6;
  /** The number of column for showing checkbox instead of value.*/
  static final int hiddenN = 7;

  /**
   * These constants are slots of the globalSessionParameters array. In this class httpRequestN
   * holds the CRequest, queryN the query text, levelN an Integer group level, fdN an int array of
   * decimals per column, and nextReportsN a Vector of report names.
   */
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
  /** Alignment of groupon columns.*/
  static final int alignGN = 25;
  static final int alignN = 26;
  /** New column containing group on value before formatting.*/
  static final int groupOnOldN = 27;

  static final int unitBoolN = 28;

  static final int appendColN = 29;

  static final int onClickN = 30;
  /** The query to get the number of the report itself when limits are set (GlobalSessionParameters).*/
  static final int countQueryN = 31;

  /** Use this order in the arrays: fp.price, fp.number, fp.number3, fp.i18n,*/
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
  static final int onlyDate=12;
  static final int onlyDateM=13;
  static final int group1percent=14;
  static final int avTime=15;
  static final int pre=16;


  static final int Header = 0;
  static final int Rows = 1;
  static final int Footer = 2;
  static final int Misc = 3;

  /** constants to indicate if the row should be shown and where to take the values from (column, method, none).
   * Return values for the method decposFormatHandle[Headers,..]*/
  static final int RETURN_NEXT_ROW = 0;
  static final int RETURN_NEXT_ROW_FROM_METHOD = 1;
  static final int RETURN_HIDE_ROW = 2;

  //Variables to use it in the total rules like entering account

  String medcurrnmbr=null;
  /**
   * The balance subtotal passes this to Integer.parseInt, so a balance data row must have set it
   * first; a null or non-numeric value throws NumberFormatException there.
   */
  String mediaAdminInCOFlag=null;
  /**
   * Like medcurrnmbr this is kept per instance, holding the last value written. Subtotal
   * rows copy it into column 1.
   */
  private String medcurrdesc=null;

  /**
   * Set from the request at the start of decposFormatHandleRows. setCalculationRule needs it to
   * reach the session amount array, so it is only valid once a data row has been handled.
   */
  Session session=null;
  /**
   * Last decimal count read by formatDecpos. It starts at 2 and keeps the previous value when a
   * media number has no row in the media table.
   */
  int fractionDigits=2;
  /**
   * Codes of the last media-total data row, used by decposFormatHandleTotal to label the total
   * row; both are 0 until such a row is seen.
   */
  int lastBankfunctype;
  int lastRectype;

  /**
   * The amounts of the session. The first index is a result column, the second a parsed media
   * number. setCalculationRule writes them and getInputValue reads them.
   */
  static double[][] localAmts(Session session) {
    double[][] localAmts=(double[][])session.getAttribute("localAmts");
    // The array is created once per session and stored back, so every later call with the same
    // session gets the same array. Its 12 by 33 size fits result columns 0 to 11 and media numbers
    // 0 to 32.
    if(localAmts==null) session.setAttribute("localAmts", localAmts=new double[12][33]);
    return localAmts;
  }


/**
 * Formats one data row in place and returns a RETURN_ constant. The first URI substring that
 * matches picks the branch, so more specific names must stay ahead of the names they contain:
 * every CBankCOreportsMediaTotal URI also contains CBankCOreportsMedia, and every
 * CBankCOreportsDetailPay URI also contains CBankCOreportsDetail.
 */
public int decposFormatHandleRows(
    final ContentHandler handler,
    final AttributesImpl ai,
    final String suri,
    final ResultSetMetaData rsmd,
    final Connection connection,
    final String squery,
    final String[] thisResultSet,
    final double[] sumAllDouble,
    final double[][] sumPartDouble,
    final Object[] globalSessionParameters)
    throws Exception
{



  CRequest request=(CRequest)globalSessionParameters[httpRequestN];
  session=request.getSession();

  // Branches that do not overwrite this value return RETURN_HIDE_ROW: the balance, pay, correct
  // and media-total branches.
  int returnValue=Formatter.RETURN_HIDE_ROW;


  // Balance form layout: column 0 holds the media number, column 1 its description, columns 2 and
  // 3 the summed cells, column 5 the period, and columns 6 and 7 the bank function and record
  // type.
  if(request.getRequestURI().indexOf("CBankCOAccBalance")!=-1)
  {
  	medcurrnmbr=thisResultSet[0];
  	medcurrdesc=thisResultSet[1];

  	mediaAdminInCOFlag=thisResultSet[8];
  	/*a value of 1 in column 9 overrides the flag*/
  	if(thisResultSet[9].equals("1"))
  		mediaAdminInCOFlag=thisResultSet[9];

    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    // Column 2 gets the decimals of media "0" and column 3 those of the row's own media.
    formatDecpos(connection,globalSessionParameters,"0",2);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,3);

    // Integer.parseInt throws here on an empty or non-numeric type code, unlike the pay branch,
    // which goes through parseTypeInteger. A check of -1 keeps every amount.
    setCalculationRule(globalSessionParameters,
        Integer.parseInt(thisResultSet[6]),Integer.parseInt(thisResultSet[7]),
        new int[]{BASEAMT,FOREIGN},
		thisResultSet,
		sumAllDouble,
		sumPartDouble,
        -1,
		 false);
    if (logger.isDebugEnabled())logger.debug("setting period:"+thisResultSet[5]);
    // period is a static field of FlowControlCashoffice, so it is shared by all instances and
    // sessions. getShow sees whatever the last balance or correction row wrote.
    FlowControlCashoffice.period=thisResultSet[5];



  }else if(request.getRequestURI().indexOf("CBankCOAccPay")!=-1 ||request.getRequestURI().indexOf("CBankCOAccCorrect")!=-1)
  {
    // The CBankCOAccPay test also matches CBankCOAccPayin and CBankCOAccPayout URIs. Only the
    // correction form records the period.
    if(request.getRequestURI().indexOf("CBankCOAccCorrect")!=-1)
    {
	      if (logger.isDebugEnabled())logger.debug("setting period:"+thisResultSet[5]);
	      FlowControlCashoffice.period=thisResultSet[5];
    }


                medcurrnmbr=thisResultSet[0];
                medcurrdesc=thisResultSet[1];

  logger.debug("bankfunctype from column5:"+thisResultSet[6]);
  // Empty cells become "0" because parseDouble and BigInteger in setCalculationRule throw on an
  // empty string.
  if(thisResultSet[6].equals(""))thisResultSet[6]="0";
  if(thisResultSet[2].equals(""))thisResultSet[2]="0";
  if(thisResultSet[3].equals(""))thisResultSet[3]="0";

  if(medcurrnmbr!=null)
  {
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    formatDecpos(connection,globalSessionParameters,"0",2);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,3);
  }else
  {
    formatDecpos(connection,globalSessionParameters,"0",2);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,3);
  }

  // parseTypeInteger turns a non-numeric code into 0 instead of throwing.
  int intBIF=parseTypeInteger(thisResultSet[6]);
  int intBT=parseTypeInteger(thisResultSet[7]);


  // The check argument differs per form. Payin keeps only rows with bank function 3 and payout
  // only those with 2; other rows get their summed cells set to "0". For example, a payin row of
  // bank function 2 with amount 500 adds nothing once its raw value has been subtracted.
  if(request.getRequestURI().indexOf("CBankCOAccPayin")!=-1)
    setCalculationRule(globalSessionParameters,
                       intBIF,intBT,
                       new int[]{BASEAMT,FOREIGN},
                       thisResultSet,
                       sumAllDouble,
                       sumPartDouble,
                       3,
		       false);
  else if(request.getRequestURI().indexOf("CBankCOAccPayout")!=-1)
    setCalculationRule(globalSessionParameters,
                       intBIF,intBT,
                       new int[]{BASEAMT,FOREIGN},
                       thisResultSet,
                       sumAllDouble,
                       sumPartDouble,
                       2,
		       false);
  else setCalculationRule(globalSessionParameters,
                          intBIF,intBT,
                          new int[]{BASEAMT,FOREIGN},
                          thisResultSet,
                          sumAllDouble,
                          sumPartDouble,
                          -1,
			 false);
  }else if(request.getRequestURI().indexOf("CBankCOreportsMediaTotal")!=-1)
  {
  	// Media-total layout: column 1 holds the media number, columns 3 and 4 the summed cells, and
  	// columns 5 and 6 the bank function and record type.
  	medcurrnmbr=thisResultSet[1];
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
    formatDecpos(connection,globalSessionParameters,"0",3);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,4);

    int intBIF=Integer.parseInt(thisResultSet[5]);
    // Kept for decposFormatHandleTotal, which labels the total row with the types of the last data
    // row.
    lastBankfunctype=intBIF;
 	int intBT=Integer.parseInt(thisResultSet[6]);
 	lastRectype=intBT;
 	// The flag is true for statistical types. setCalculationRule subtracts their amounts from the
 	// sums and does not add them back here.
 	boolean isTotal=setCalculationRule(globalSessionParameters,intBIF,intBT,
                         new int[]{3,4},
                         thisResultSet,
                         sumAllDouble,
                         sumPartDouble,
                         -1,
			 false);

 	// Column 3 is read after setCalculationRule, so this sees the negated or zeroed value. A
 	// decimal string such as "1.5" would make Integer.parseInt throw.
 	if(Integer.parseInt(thisResultSet[3])<0)
 	{
      logger.debug("is negative - change color to red");
    }

   if(isTotal==true)
   {
      logger.debug("is statistical - change color to grey");
   }
   if(Integer.parseInt(thisResultSet[3])==0)
   {
      returnValue=Formatter.RETURN_HIDE_ROW;
      logger.debug("hide rows where amount=0");
  	}

  }else if(request.getRequestURI().indexOf("CBankCOreportsDetailPOSpay")!=-1)
  {
    returnValue=Formatter.RETURN_NEXT_ROW;
    // POS payment detail layout: column 4 holds the media number, columns 6 and 7 the summed
    // cells, column 10 the record type and column 11 the bank function.
    medcurrnmbr=thisResultSet[4];
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    // Here column 6 takes the row's media decimals and column 7 those of media "0", the reverse of
    // the balance form's order.
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,6);
    formatDecpos(connection,globalSessionParameters,"0",7);

    int intBIF=Integer.parseInt(thisResultSet[11]);
 	int intBT=Integer.parseInt(thisResultSet[10]);

    setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);

    // This is the only call that passes both trailing flags true. Statistical amounts are still
    // counted in the sums, and no info row is marked for them.
    setCalculationRule(globalSessionParameters,intBIF,intBT,
                         new int[]{6,7},
                         thisResultSet,
                         sumAllDouble,
                         sumPartDouble,
                         -1,
			 true,
			 true);

	// The type cells are overwritten with label keys only after intBIF and intBT were parsed from
	// them. The bank function label lands in column 10 and the group label in column 11.
	insertReadableText(thisResultSet,11,10,intBIF,intBT);

  }else if(request.getRequestURI().indexOf("CBankCOreportsDetailCorrection")!=-1)
  {
    returnValue=Formatter.RETURN_NEXT_ROW;
    // Correction detail layout: column 3 holds the media number, columns 5 and 6 the amounts,
    // column 7 the record type and column 8 the bank function. No sums are adjusted in this
    // branch.
    medcurrnmbr=thisResultSet[3];
    setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);

    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    formatDecpos(connection,globalSessionParameters,medcurrnmbr,5);
    formatDecpos(connection,globalSessionParameters,"0",6);

    // The codes are parsed in the argument list, before insertReadableText overwrites those same
    // cells.
    insertReadableText(thisResultSet,8,7,Integer.parseInt(thisResultSet[8]),Integer.parseInt(thisResultSet[7]));

  }else if(request.getRequestURI().indexOf("CBankCOreportsDetailPay")!=-1)
  {
    returnValue=Formatter.RETURN_NEXT_ROW;
    // Same layout and steps as the correction detail above.
    medcurrnmbr=thisResultSet[3];
    setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);

    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    formatDecpos(connection,globalSessionParameters,medcurrnmbr,5);
    formatDecpos(connection,globalSessionParameters,"0",6);

    insertReadableText(thisResultSet,8,7,Integer.parseInt(thisResultSet[8]),Integer.parseInt(thisResultSet[7]));
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailFloat")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailPickup")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailDeclr")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailStartFloat")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailCashDiff")!=-1
  )
  {
    returnValue=Formatter.RETURN_NEXT_ROW;
    // Float, pickup, declaration, start float and cash difference details share one layout with
    // the media number in column 0. Empty or zero terminal and transaction numbers are shown as
    // "-".
    medcurrnmbr=thisResultSet[0];

    setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);

    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    formatDecpos(connection,globalSessionParameters,medcurrnmbr,5);
    formatDecpos(connection,globalSessionParameters,"0",6);
    setPOSParamNullForSrvFunc(thisResultSet,rsmd);

  }else if(request.getRequestURI().indexOf("CBankCOreportsDetail")!=-1)
  {
    // Any other detail report only formats column 5 with the decimals of media "0" and marks
    // negative rows. This branch must stay after the specific detail branches, because their URIs
    // also contain CBankCOreportsDetail.
    returnValue=Formatter.RETURN_NEXT_ROW;
    setNegativeRow(thisResultSet,thisResultSet[5],globalSessionParameters);
    logger.debug("try to format ... medcurrnmbr:"+"0");
    formatDecpos(connection,globalSessionParameters,"0",5);

  }else if(request.getRequestURI().indexOf("CBankCOreportsMedia")!=-1&&
  		   request.getRequestURI().indexOf("CBankCOreportsMediaOverview")==-1)
  {
    returnValue=Formatter.RETURN_NEXT_ROW;
    // Media report layout (the overview excluded): column 1 holds the media number, columns 9 and
    // 10 the summed cells, column 5 the record type and column 6 the bank function.
    medcurrnmbr=thisResultSet[1];
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    int intBIF=0;
    int intBT=0;

    formatDecpos(connection,globalSessionParameters,"0",10);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,9);

    intBIF=Integer.parseInt(thisResultSet[6]);
 	intBT=Integer.parseInt(thisResultSet[5]);

    setNegativeRow(thisResultSet,thisResultSet[10],globalSessionParameters);

    setCalculationRule(globalSessionParameters,intBIF,intBT,
                         new int[]{9,10},
                         thisResultSet,
                         sumAllDouble,
                         sumPartDouble,
                         -1,
						 false);

	// The bank function label goes to column 6 and the group label to column 5.
	insertReadableText(thisResultSet,5,6,intBIF,intBT);

  }else
  {
    returnValue=Formatter.RETURN_NEXT_ROW;
    // Fallback layout, which also receives the media overview: column 1 holds the media number,
    // columns 4 and 5 the summed cells, column 7 the bank function and column 8 the record type.
    medcurrnmbr=thisResultSet[1];
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

    int intBIF=0;
    int intBT=0;

    formatDecpos(connection,globalSessionParameters,"0",5);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,4);

    intBIF=Integer.parseInt(thisResultSet[7]);
 	intBT=Integer.parseInt(thisResultSet[8]);


    setCalculationRule(globalSessionParameters,intBIF,intBT,
                         new int[]{4,5},
                         thisResultSet,
                         sumAllDouble,
                         sumPartDouble,
                         -1,
						 false);

	// The bank function label goes to column 7 and the group label to column 8.
	insertReadableText(thisResultSet,8,7,intBIF,intBT);

  }

  return returnValue;
}

/**
 * Decides whether column col shows a checkbox, records the answer in the boolean array at slot 32
 * of the parameters, and clears the cell when the answer is false. Only flag 1 together with
 * autoCurrencyBalanced other than "1" gives true. autoCurrencyBalanced must not be null, because
 * equals is called on it.
 */
private boolean analyzeCheckBox(Object[] globalSessionParameters,
              String[] thisResultSet,
              int flag,int col,String autoCurrencyBalanced)
{
 if(flag!=1)
  {
			((boolean[])globalSessionParameters[32])[col]=false;
			thisResultSet[col]="";
			return false;
	}else
		{
			((boolean[])globalSessionParameters[32])[col]=true;
			logger.debug("autodeclareco:"+autoCurrencyBalanced);
			if(autoCurrencyBalanced.equals("1"))
			{
				logger.debug("disable CHECKBOX");
				((boolean[])globalSessionParameters[32])[col]=false;
				thisResultSet[col]="";
				return false;
			}


		}

  return true;
}


/**
 * Returns 0 for null, empty or non-numeric input instead of throwing, so an unreadable code is
 * treated like bank function 0.
 */
private int parseTypeInteger(String sourceString)
{
 int bankfunctype=0;
  try{
  bankfunctype=Integer.parseInt(sourceString);
  }catch(Exception ignored){
 }
 return bankfunctype;
}

/**
 * Maps a record type and bank function to a label key, or returns "i18n:not_found" when no case
 * matches. For example, record type 80 with bank function 7 gives "i18n:pre_declr". An unknown
 * record type is also logged as an error.
 */
private String getReadableText4Bankfunctype(int bankfunctype, int rectype) {
  String text = "i18n:not_found";

  if (rectype == 12) {
    if (bankfunctype == 2) {
      text = "i18n:paid_out_pos";
    } else if (bankfunctype == 3) {
      text = "i18n:paid_in_pos";
    } else if (bankfunctype == 5) {
      text = "i18n:pos_declr_noupdate";
    } else if (bankfunctype == 0) {
      text = "i18n:pickup_pos";
    } else if (bankfunctype == 1) {
      text = "i18n:float_pos";
    }
  } else if (rectype == 80) {
    if (bankfunctype == 7) {
      text = "i18n:pre_declr";
    } else if (bankfunctype == 25) {
      text = "i18n:declr_batch";
    }
  } else if (rectype == 81) {
    if (bankfunctype == 17) {
      text = "i18n:media_declr";
    } else if (bankfunctype == 26) {
      text = "i18n:balance_batch";
    } else if (bankfunctype == 30) {
      text = "i18n:start_float";
    } else if (bankfunctype == 31) {
      text = "i18n:cashier_differences";
    } else if (bankfunctype == 36) {
      text = "i18n:balance_co";
    } else if (bankfunctype == 37) {
      text = "i18n:balance_carry_forward";
    }
  } else if (rectype == 85) {
    if (bankfunctype == 0) {
      text = "i18n:pickup_svr";
    } else if (bankfunctype == 1) {
      text = "i18n:float_svr";
    } else if (bankfunctype == 2) {
      text = "i18n:paid_out_svr";
    } else if (bankfunctype == 3) {
      text = "i18n:paid_in_svr";
    } else if (bankfunctype == 7) {
      text = "i18n:pre_declr";
    } else if (bankfunctype == 25) {
      text = "i18n:declr_batch";
    } else if (bankfunctype == 35) {
      text = "i18n:correct_co";
    }
  } else if (rectype == 86) {
    if (bankfunctype == 17) {
      text = "i18n:media_declr";
    } else if (bankfunctype == 26) {
      text = "i18n:balance_batch";
    } else if (bankfunctype == 30) {
      text = "i18n:start_float";
    } else if (bankfunctype == 31) {
      text = "i18n:balance_diff_banking";
    } else if (bankfunctype == 36) {
      text = "i18n:balance_co";
    } else if (bankfunctype == 37) {
      text = "i18n:balance_carry_forward";
    }
  } else {
    logger.error("unrecognized type -> rectype:" + rectype + " bankfunctype:" +
                 bankfunctype + " ... leave as is");
  }

  return text;

}

/**
 * Overwrites two cells with i18n keys: btCol gets the bank function label and bfCol a label for
 * the record type group. Within a known record type, an unmatched bank function leaves btCol
 * unchanged while bfCol is still replaced. An unknown record type changes neither cell and is
 * logged.
 */
private void insertReadableText(String[] thisResultSet, int bfCol,int btCol, int bankfunc, int recType) {
	if(recType == 12)
	{
	 	if(bankfunc==2)	thisResultSet[btCol] = "i18n:paid_out_pos";
	 	else if(bankfunc==3)	thisResultSet[btCol] = "i18n:paid_in_pos";
	 	else if(bankfunc==5)	thisResultSet[btCol] = "i18n:pos_declr_noupdate";
	 	else if(bankfunc==0)	thisResultSet[btCol] = "i18n:pickup_pos";
	 	else if(bankfunc==1)	thisResultSet[btCol] = "i18n:float_pos";
		thisResultSet[bfCol] = "i18n:bankfunc_pos";
	}

	else if(recType == 80)
	{
	 	if(bankfunc==7)	thisResultSet[btCol] = "i18n:pre_declr";
	 	else if(bankfunc==25)	thisResultSet[btCol] = "i18n:declr_batch";
		thisResultSet[bfCol] = "i18n:bankfunc_batch";
	}

	else if(recType == 81)
	{
	 	if(bankfunc==17)	thisResultSet[btCol] = "i18n:media_declr";
	 	else if(bankfunc==26)	thisResultSet[btCol] = "i18n:balance_batch";
	 	else if(bankfunc==30)	thisResultSet[btCol] = "i18n:start_float";
	 	else if(bankfunc==31)	thisResultSet[btCol] = "i18n:cashier_differences";
	 	else if(bankfunc==36)	thisResultSet[btCol] = "i18n:balance_co";
	 	else if(bankfunc==37)	thisResultSet[btCol] = "i18n:balance_carry_forward";
		thisResultSet[bfCol] = "i18n:cashbatch";
	}

	else if(recType == 85)
	{
	 	if(bankfunc==0)	thisResultSet[btCol] = "i18n:pickup_svr";
	 	else if(bankfunc==1)	thisResultSet[btCol] = "i18n:float_svr";
	 	else if(bankfunc==2)	thisResultSet[btCol] = "i18n:paid_out_svr";
	 	else if(bankfunc==3)	thisResultSet[btCol] = "i18n:paid_in_svr";
	 	else if(bankfunc==7)	thisResultSet[btCol] = "i18n:pre_declr";
	 	else if(bankfunc==25)	thisResultSet[btCol] = "i18n:declr_batch";
	 	else if(bankfunc==35)	thisResultSet[btCol] = "i18n:correct_co";
	 	else if(bankfunc==30)	thisResultSet[btCol] = "i18n:start_float";
	 	else if(bankfunc==31)	thisResultSet[btCol] = "i18n:balance_diff_banking";
		thisResultSet[bfCol] = "i18n:bancfunc_dialog";
	}
	else if(recType == 86)
	{
	 	if(bankfunc==17)	thisResultSet[btCol] = "i18n:media_declr";
	 	else if(bankfunc==26)	thisResultSet[btCol] = "i18n:balance_batch";
	 	else if(bankfunc==30)	thisResultSet[btCol] = "i18n:start_float";
	 	else if(bankfunc==31)	thisResultSet[btCol] = "i18n:balance_diff_banking";
	 	else if(bankfunc==36)	thisResultSet[btCol] = "i18n:balance_co";
	 	else if(bankfunc==37)	thisResultSet[btCol] = "i18n:balance_carry_forward";
		thisResultSet[bfCol] = "i18n:bankfunc_dialog_balance";
	}else logger.error("unrecognized type -> rectype:"+recType+" bankfunctype:"+bankfunc+" ... leave as is");

}



/**
 * Formats a group row in place, using the media number and description left in the fields by the
 * last data row. It returns 0, which is RETURN_NEXT_ROW, except on the balance form, where a zero
 * amount without a checkbox gives RETURN_HIDE_ROW.
 */
public int decposFormatHandleSubtotal(
  final ContentHandler handler,
  final AttributesImpl ai,
  final String suri,
  final ResultSetMetaData rsmd,
  final Connection connection,
  final String squery,
  final String[] thisResultSet,
  final double[] sumAllDouble,
  final double[][] sumPartDouble,
  final Object[] globalSessionParameters)
  throws SQLException
{
  
  CRequest request=(CRequest)globalSessionParameters[httpRequestN];

  int isTotalOrNot=0;

  // This first branch takes every URI without CBankCOreports except payin, which covers the
  // balance, payout and correction forms.
  if(request.getRequestURI().indexOf("CBankCOreports")==-1&&request.getRequestURI().indexOf("CBankCOAccPayin")==-1)
  {

  logger.debug("handling subtotal for media:"+medcurrnmbr);

  logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

  if(request.getRequestURI().indexOf("CBankCOAccBalance")!=-1)
  {
  		// Column 4 becomes the media number when a checkbox is shown. Otherwise the row is hidden
  		// if the column 3 amount truncates to 0: "0.4" becomes 0 and hides the row, while "-1.2"
  		// becomes -1 and keeps it.
  		int hiddenCol=4;
  		if(analyzeCheckBox(globalSessionParameters,
  					  thisResultSet,
  	        Integer.parseInt(mediaAdminInCOFlag),
                      hiddenCol,
					  thisResultSet[9]
                      ))
  		thisResultSet[hiddenCol]=medcurrnmbr;
  		else if((long)Double.parseDouble(thisResultSet[3]) - 0 == 0)
  		isTotalOrNot=Formatter.RETURN_HIDE_ROW;
  }else  thisResultSet[4]=medcurrnmbr;

  
  
  // The description cell is replaced with the one kept from the last data row.
  thisResultSet[1]=medcurrdesc;
  formatDecpos(connection,globalSessionParameters,"0",2);
  formatDecpos(connection,globalSessionParameters,medcurrnmbr,3);
  }else if(request.getRequestURI().indexOf("CBankCOAccPayin")!=-1)
  {
    logger.debug("handling subtotal for media:"+medcurrnmbr);
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);

	formatDecpos(connection,globalSessionParameters,"0",2);
	formatDecpos(connection,globalSessionParameters,medcurrnmbr,3);
	thisResultSet[4]=medcurrnmbr;
	thisResultSet[1]=medcurrdesc;
  }else if(request.getRequestURI().indexOf("CBankCOreportsMediaTotal")!=-1)
  {
    logger.debug("handling subtotal for media:"+medcurrnmbr);
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
    formatDecpos(connection,globalSessionParameters,"0",3);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,4);
    logger.debug("groupOn Level:"+(Integer)globalSessionParameters[levelN]);
    // The group level is an Integer in the parameter array; at level 2 the media-total subtotal
    // blanks column 4.
    if(((Integer)globalSessionParameters[levelN]).intValue()==2)thisResultSet[4]="";
  }else if(request.getRequestURI().indexOf("CBankCOreportsDetailPOSpay")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	// Column 6, which takes the media decimals on data rows, is blanked, and column 7 keeps the
	// decimals of media "0".
	setNegativeRow(thisResultSet,thisResultSet[7],globalSessionParameters);
	thisResultSet[6]="";
    formatDecpos(connection,globalSessionParameters,"0",7);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailCorrection")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);
	thisResultSet[5]="";
    formatDecpos(connection,globalSessionParameters,"0",6);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailPay")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);
	thisResultSet[5]="";
    formatDecpos(connection,globalSessionParameters,"0",6);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailFloat")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailPickup")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailDeclr")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailStartFloat")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailCashDiff")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);
	thisResultSet[5]="";
    formatDecpos(connection,globalSessionParameters,"0",6);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetail")!=-1)
  {
    isTotalOrNot=0;
    setNegativeRow(thisResultSet,thisResultSet[5],globalSessionParameters);
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
    formatDecpos(connection,globalSessionParameters,"0",5);

  }else if(request.getRequestURI().indexOf("CBankCOreportsMedia")!=-1&&
  		   request.getRequestURI().indexOf("CBankCOreportsMediaOverview")==-1)
  {
    logger.debug("handling subtotal for media:"+medcurrnmbr);
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
    formatDecpos(connection,globalSessionParameters,"0",10);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,9);
    logger.debug("column5:"+thisResultSet[9]);
    logger.debug("groupon level:"+((Integer)globalSessionParameters[levelN]).intValue());
    // At group level 3 column 9 is blanked; setNegativeRow then reads column 10.
    if(((Integer)globalSessionParameters[levelN]).intValue()==3)thisResultSet[9]="";

    setNegativeRow(thisResultSet,thisResultSet[10],globalSessionParameters);

  }else
  {
    logger.debug("handling subtotal for media:"+medcurrnmbr);
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
    formatDecpos(connection,globalSessionParameters,"0",5);
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,4);
    logger.debug("column5:"+thisResultSet[5]);
    logger.debug("groupon level:"+((Integer)globalSessionParameters[levelN]).intValue());
    if(((Integer)globalSessionParameters[levelN]).intValue()==3)thisResultSet[4]="";
  }
  return isTotalOrNot;
}





/**
 * Formats the final row in place. On the non-report forms, payin included, it blanks column 3 and
 * returns RETURN_HIDE_ROW. Every report branch leaves the result at 0, which is RETURN_NEXT_ROW.
 */
public int decposFormatHandleTotal(final ContentHandler handler,
                                   final AttributesImpl ai,
                                   final String suri,
                                   final ResultSetMetaData rsmd,
                                   final Connection connection,
                                   final String squery,
                                   final String[] thisResultSet,
                                   final double[] sumAllDouble,
                                   final double[][] sumPartDouble,
                                   final Object[] globalSessionParameters
                                   ) throws SQLException
{
  CRequest request=(CRequest)globalSessionParameters[httpRequestN];

  int isTotalOrNot=0;

  if(request.getRequestURI().indexOf("CBankCOreports")==-1&&request.getRequestURI().indexOf("CBankCOAccPayin")==-1)
  {
  logger.debug("handling total");
  logger.debug("try to format ... according to localcurr:"+medcurrnmbr);
  formatDecpos(connection,globalSessionParameters,"0",2);
  formatDecpos(connection,globalSessionParameters,medcurrnmbr,3);
  thisResultSet[3]="";
  isTotalOrNot=Formatter.RETURN_HIDE_ROW;
  }else if(request.getRequestURI().indexOf("CBankCOAccPayin")!=-1)
  {
  logger.debug("handling total");
  logger.debug("try to format ... according to localcurr 0");
  formatDecpos(connection,globalSessionParameters,"0",2);
  thisResultSet[3]="";
  isTotalOrNot=Formatter.RETURN_HIDE_ROW;
  }else if(request.getRequestURI().indexOf("CBankCOreportsMediaTotal")!=-1)
  {
  logger.debug("handling total");
  logger.debug("try to format ... according to localcurr 0");
  formatDecpos(connection,globalSessionParameters,"0",3);
  thisResultSet[4]="";
  // Column 0 gets a composite i18n string built from the type codes of the last media-total data
  // row.
  thisResultSet[0]="i18n:totalfor:i18n: :"+getReadableText4Bankfunctype(lastBankfunctype,lastRectype)+":i18n:";
  }else if(request.getRequestURI().indexOf("CBankCOreportsDetailPOSpay")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[7],globalSessionParameters);
	thisResultSet[6]="";
    // Unlike the POS payment subtotal, the total row formats column 7 with the decimals of the
    // last row's media.
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,7);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailCorrection")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);
	thisResultSet[5]="";
    formatDecpos(connection,globalSessionParameters,"0",6);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailPay")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);
	thisResultSet[5]="";
    formatDecpos(connection,globalSessionParameters,"0",6);
  }
  else if(request.getRequestURI().indexOf("CBankCOreportsDetailFloat")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailPickup")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailDeclr")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailStartFloat")!=-1||
		  request.getRequestURI().indexOf("CBankCOreportsDetailCashDiff")!=-1)
  {
    isTotalOrNot=0;
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
	setNegativeRow(thisResultSet,thisResultSet[6],globalSessionParameters);
	thisResultSet[5]="";
    // Here column 6 takes the decimals of the last row's media rather than those of media "0".
    formatDecpos(connection,globalSessionParameters,medcurrnmbr,6);

  }else if(request.getRequestURI().indexOf("CBankCOreportsDetail")!=-1)
  {
    isTotalOrNot=0;
    setNegativeRow(thisResultSet,thisResultSet[5],globalSessionParameters);
    logger.debug("try to format ... medcurrnmbr:"+medcurrnmbr);
    formatDecpos(connection,globalSessionParameters,"0",5);

  }else if(request.getRequestURI().indexOf("CBankCOreportsMedia")!=-1&&
  		   request.getRequestURI().indexOf("CBankCOreportsMediaOverview")==-1)
  {
    logger.debug("handling total");
    logger.debug("try to format ... according to localcurr 0");
    formatDecpos(connection,globalSessionParameters,"0",10);
    thisResultSet[9]="";
    setNegativeRow(thisResultSet,thisResultSet[10],globalSessionParameters);
  }else
  {
    logger.debug("handling total");
    logger.debug("try to format ... according to localcurr 0");
    formatDecpos(connection,globalSessionParameters,"0",5);
    thisResultSet[4]="";
  }

  return isTotalOrNot;
}

/**
 * Finds the columns labelled termnmbr and transnmbr through the metadata, whose indices start at
 * 1, so cell i is matched with label i+1. The result array must not be longer than the column
 * count. If a label repeats, the last match wins, and a label that is absent leaves the cells
 * alone.
 */
private void setPOSParamNullForSrvFunc(String[] thisResultSet, ResultSetMetaData rsmd)
throws SQLException
{
	String[] colLabels=new String[thisResultSet.length];
	int termnmbrCol=-1;
	int transnrCol=-1;
	/* find the columns of terminal and transaction number by their labels*/
	for(int i=0;i<thisResultSet.length;i++)
	{
		colLabels[i] = rsmd.getColumnLabel(i+1);
		if(colLabels[i].equals("termnmbr")) {
			termnmbrCol=i;
		}
		if(colLabels[i].equals("transnmbr")) {
			transnrCol=i;
		}
	}

	if(termnmbrCol>-1)
	if(thisResultSet[termnmbrCol]==null||thisResultSet[termnmbrCol].trim().length()==0||
		thisResultSet[termnmbrCol].equals("0"))
		thisResultSet[termnmbrCol]="-";

	if(transnrCol>-1)
	if(thisResultSet[transnrCol]==null||thisResultSet[transnrCol].trim().length()==0||
		thisResultSet[transnrCol].equals("0"))
		thisResultSet[transnrCol]="-";
}

private void setNegativeRow(String[] thisResultSet,String action,Object[] globalSessionParameters)
{
	// The action cell differs by layout; for example, most detail reports pass column 6 and the
	// media report passes column 10.
	CXXXUtility.setNegativeRow(thisResultSet,action,globalSessionParameters);
}

private void setInfoRow(String[] thisResultSet,Object[] globalSessionParameters)
{
	CXXXUtility.setInfoRow(thisResultSet,globalSessionParameters);
}

/**
 * Reads decpos for the given media and stores it both in fractionDigits and in slot column of the
 * int array at fdN. When no row matches, the previous fractionDigits (initially 2) is written
 * instead. The statement and result set are closed in finally blocks even when the query fails.
 */
private void formatDecpos(Connection connection, Object[] globalSessionParameters, String medcurrnmbr,int column)
throws SQLException
 	{
 	PreparedStatement decposStatement=
 		connection.prepareStatement("select decpos from media where medcurrnmbr=?");
 	try {
 	decposStatement.setString(1,medcurrnmbr);
 	ResultSet temp=decposStatement.executeQuery();
    try {
    if(temp.next())fractionDigits=temp.getInt(1);
    } finally {
    temp.close();
    }
 	} finally {
 	decposStatement.close();
 	}
    logger.debug("fractionDigits:"+fractionDigits);

    int[] decpos=(int[])globalSessionParameters[fdN];
    logger.debug("setting fractionDigits for column "+column+" TO "+fractionDigits);
    decpos[column]=fractionDigits;

    if (logger.isDebugEnabled())logger.debug("setting fractionDigits for column "+column+" TO "+fractionDigits);
 	}

/**
 * Sets two flags, negative and statistical, from the type pair. Then, for each column in
 * setColumns, it takes the raw cell value out of every partial sum and the grand sum and puts back
 * the adjusted value. Statistical rows with calculateTotals false are only taken out, so they drop
 * from the sums. Returns the statistical flag.
 */
private boolean setCalculationRule(Object[] globalSessionParameters,
                                   int bankFuncType,int rectype,
                                   int[] setColumns,
                                   String[] thisResultSet,
                                   double[] sumAllDouble1,
                                   double[][] sumPartDouble1,                                  
                                   int check,boolean calculateTotals,
                                   boolean vouchersInLocalCurr)
	throws Exception
	{
	  // Pairs with no matching case keep both flags false and are summed unchanged. An unknown
	  // record type is also logged as an error.
	  boolean negative=false;
	  boolean isStatistical=false;

  if(rectype==12)
  {
  					if(bankFuncType==2)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==3)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==5)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==0)
  					{
  						negative=false;
  						isStatistical=false;
  					}
  					else if(bankFuncType==1)
  					{
  						negative=true;
  						isStatistical=false;
  					}
  }else if(rectype==80)
  {
  					if(bankFuncType==7)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==25)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  }else if(rectype==81)
  {
  					if(bankFuncType==17)
  					{
  						negative=false;
  					}
  					else if(bankFuncType==26)
  					{
  						negative=false;
  					}
  					else if(bankFuncType==30)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==31)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==36)
  					{
  						negative=true;
  					}
  					else if(bankFuncType==37)
  					{
  						negative=false;
  					}
 }
 else if(rectype==85)
  {
					if(bankFuncType==0)
  					{
  						negative=false;
  					}else if(bankFuncType==1)
  					{
  						negative=true;
  					}
  					else if(bankFuncType==2)
  					{
  						negative=true;
  					}
  					else if(bankFuncType==3)
  					{
  						negative=false;
  					}
  					else if(bankFuncType==7)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==25)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==35)
  					{
  						negative=false;
  					}

  					else if(bankFuncType==30)
  					{
  						negative=false;
  						isStatistical=true;
  					}
  					else if(bankFuncType==31)
  					{
  						negative=false;
  						isStatistical=true;
  					}

 }
 else if(rectype==86)
  {
  					if(bankFuncType==17)
  					{
  						negative=false;
  					}
  					else if(bankFuncType==26)
  					{
  						negative=false;
  					}
  					else if(bankFuncType==36)
  					{
  						negative=true;
  					}
  					else if(bankFuncType==37)
  					{
  						negative=false;
  					}else if(bankFuncType==30)
  					{
  						negative=false;
  						isStatistical=true;
  					}else if(bankFuncType==31)
  					{
  						negative=false;
  						isStatistical=true;
  					}
 }
 else logger.error("unrecognized type -> rectype:"+rectype+" bankfunctype:"+bankFuncType+" ... leave as is");


  logger.debug("negative is "+negative);
  logger.debug("isStatistical is "+isStatistical);

		// Example: record type 85 with bank function 2 is negative and not statistical. With a
		// cell of "500" and a partial sum of 800 that already held it, the sum becomes 300 after
		// the subtraction and -200 after adding -500, and the cell reads "-500".
		for(int i=0; i<setColumns.length;i++)
		{
			logger.debug(setColumns[i]+" :: "+thisResultSet[setColumns[i]]+" :: "+calculateTotals);
			/*First subtract the initial values*/
			for(int k=0;k<sumPartDouble1[setColumns[i]].length;k++)
			{sumPartDouble1[setColumns[i]][k]=sumPartDouble1[setColumns[i]][k]-
				Double.parseDouble(thisResultSet[setColumns[i]]);
				logger.debug("initial sumPartDouble[setColumns["+i+"]["+k+"]]:"+sumPartDouble1[setColumns[i]][k]);
			}
			sumAllDouble1[setColumns[i]]=sumAllDouble1[setColumns[i]]-
				Double.parseDouble(thisResultSet[setColumns[i]]);
			logger.debug("initial sumAllDouble[setColumns["+i+"]]:"+sumAllDouble1[setColumns[i]]);

			// For statistical rows with calculateTotals false, the cell is still sign-flipped and
			// filtered for display, but nothing is added back and localAmts is not written.
			if(isStatistical&&!calculateTotals){
			  if(negative){
			    // BigInteger needs an integer string, so a cell such as "12.50" throws
			    // NumberFormatException here.
			    thisResultSet[setColumns[i]] = new BigInteger(thisResultSet[setColumns[i]]).negate().toString();
 			  }

			  logger.debug("columns[setColumns["+i+"]]:"+thisResultSet[setColumns[i]]);
			  logger.debug("action:"+check+" bankfunctype:"+bankFuncType);
			  // A check of -1 keeps every row. Any other value zeroes the cell unless it equals
			  // the bank function.
			  if(check!=bankFuncType&&check!=-1){
			    logger.debug("no match ... set to 0");
			    thisResultSet[setColumns[i]]="0";
			  }
 			}else{
		      if(negative){
			     thisResultSet[setColumns[i]] = new BigInteger(thisResultSet[setColumns[i]]).negate().toString();
			  }
		      logger.debug("columns[setColumns["+i+"]]:"+thisResultSet[setColumns[i]]);
   			  logger.debug("action:"+check+" bankfunctype:"+bankFuncType);
		      if (check!=bankFuncType&&check!=-1){
			       logger.debug("no match ... set to 0");
			       thisResultSet[setColumns[i]]="0";
			  }

		      // After the filter the cell holds either the possibly negated value or "0", so
		      // parsedAmount is exactly what the sums gain.
		      double parsedAmount = Double.parseDouble(thisResultSet[setColumns[i]]);
			  logger.debug("parsedAmount:"+parsedAmount);
		      for(int k=0;k<sumPartDouble1[setColumns[i]].length;k++)
		        {logger.debug("adding ");
			     sumPartDouble1[setColumns[i]][k]=sumPartDouble1[setColumns[i]][k]+parsedAmount;
			     logger.debug("sumPartDouble["+setColumns[i]+"]["+k+"]:"+sumPartDouble1[setColumns[i]][k]);
		        }

		     sumAllDouble1[setColumns[i]] = sumAllDouble1[setColumns[i]] + parsedAmount;
		     logger.debug("sumAllDouble[setColumns["+i+"]]:"+sumAllDouble1[setColumns[i]]);

		     // Stores the first partial sum per column and media for getInputValue. medcurrnmbr
		     // must parse to 0..32 and the column must be below 12, or the array index
		     // fails.
		     localAmts(session)[setColumns[i]][Integer.parseInt(medcurrnmbr)]=sumPartDouble1[setColumns[i]][0];

 			}
		}

		// The row is marked negative using the first summed cell, read after its sign flip.
		if(negative){
          if (setColumns!=null&&setColumns[0]>=0)
          {
         	setNegativeRow(thisResultSet,thisResultSet[setColumns[0]],globalSessionParameters);
          }
        }
		// The info row mark is skipped when vouchersInLocalCurr is true, which only the POS
		// payment detail passes.
		if(isStatistical&&!vouchersInLocalCurr) {
		  setInfoRow(thisResultSet,globalSessionParameters);
		}
		return isStatistical;
	}

 private boolean setCalculationRule(Object[] globalSessionParameters,
                                   int bankFuncType,int rectype,
                                   int[] setColumns,
                                   String[] thisResultSet,
                                   double[] sumAllDouble1,
                                   double[][] sumPartDouble1,
                                   int check,boolean calculateTotals)
	throws Exception
{
	// Same as the nine-argument form with vouchersInLocalCurr false, so statistical rows are
	// marked as info rows.
	return setCalculationRule(globalSessionParameters,
                                   bankFuncType,rectype,
                                   setColumns,
                                   thisResultSet,
                                   sumAllDouble1,
                                   sumPartDouble1,
                                   check,calculateTotals,false);
}


  /**
   * Returns an entry of the session amount array chosen by parameter name; the media number is the
   * text after the last underscore. For example, "realmediaamntbase_3" reads row BASEAMT, media 3.
   * Names with no known prefix give null, and a media number above 32 or a missing number throws.
   */
  public static String getInputValue(String paramName,CRequest request,Connection conn)
  throws Exception
  {
    String returnStr=null;
    Session session=request.getSession();
    // This is the same per-session array that setCalculationRule fills. If the session has none
    // yet, the array is created empty, so unset amounts read as 0.0.
    double[][] localAmts=localAmts(session);

    if(paramName.startsWith("totalmediaamnt"))
    {
      int no=Integer.parseInt(paramName.substring(paramName.lastIndexOf("_")+1));
      // The amount in minor units with the decimals of its media, as the correction parses it back.
      returnStr=BASE.formatNum(Double.toString(localAmts[FOREIGN][no]), new Media(no, conn).getNumType(), session);
      logger.debug("mediano:"+no+" calculated value:"+returnStr);
    }else if(paramName.startsWith("realmediaamntlocal"))
    {
      int no=Integer.parseInt(paramName.substring(paramName.lastIndexOf("_")+1));
      // Double.toString gives the raw double with no media formatting; for example, 1250 reads as
      // "1250.0".
      returnStr=Double.toString(localAmts[FOREIGN][no]);
      logger.debug("mediano:"+no+" calculated value:"+returnStr);
    }else if(paramName.startsWith("realmediaamntbase"))
    {
      int no=Integer.parseInt(paramName.substring(paramName.lastIndexOf("_")+1));
      returnStr=Double.toString(localAmts[BASEAMT][no]);
      logger.debug("mediano:"+no+" calculated value:"+returnStr);
    }else if(paramName.startsWith("enteredmediaamnt"))
    {
      int no=Integer.parseInt(paramName.substring(paramName.lastIndexOf("_")+1));
      // intValue truncates toward zero: 1250.9 gives "1250" and -3.7 gives "-3".
      returnStr=Integer.toString(new Double(localAmts[FOREIGN][no]).intValue());
      logger.debug("mediano:"+no+" orig value:"+localAmts[FOREIGN][no]);
      logger.debug("mediano:"+no+" calculated value:"+returnStr);

    }

    return returnStr;
  }


  /**
   * For the balance form it returns "hidden" when the static period is anything but "0", and an
   * empty string otherwise; other ids always get "". The request must carry an id parameter, and
   * period must be non-null there, because both are dereferenced.
   */
  public static String getShow(String paramName,CRequest request,Connection conn)
  throws Exception
  {
    String returnStr="";
    if (logger.isDebugEnabled())logger.debug("entering with paramId:"+paramName);
    if(request.getParameter("id").indexOf("BankCObalance1")!=-1)
    {
      if(FlowControlCashoffice.period.equals("0"))
        returnStr="";
      else returnStr="hidden";
    }

    return returnStr;
  }


  /***********************************************************************************
  * gets the querystring from the session parameters and adapts it to the current report
  * returns: String array with the modified query at position 0
  **********************************************************************************/

  public Object[] correctionHandleQuery(ContentHandler handler,
                                     AttributesImpl ai,
                                     String suri,
                                     ResultSetMetaData rsmd,
                                     Connection connection,
                                     String query,
                                     String[] thisResultSet,
  									 double[] sumAllDouble1,
                                     double[][] sumPartDouble1,
                                     Object[] globalSessionParameters
                                     ) throws Exception
  {
    // The query argument is replaced by the text at queryN in the parameter array. Only slot 0 of
    // the two-slot result is filled; slot 1 stays null.
    String[] modifiedQuery=new String[2];
	  logger.debug("report: "+suri);

    CRequest request=(CRequest)globalSessionParameters[httpRequestN];
    query=(String)globalSessionParameters[queryN];
	  
    request.printAlphabetic(true);

    logger.debug("ENTERING from: "+request.getRequestURI());
    if(request.getRequestURI().indexOf("CBankCOreportsMediaTotal")!=-1)
    {

	// showall defaults to "0" when absent. With "1", nine more media-total report names are
	// appended to the Vector at nextReportsN, and the parameter is then deleted from the request.
	String showAll=request.getParameter("showall");
	if(showAll==null)showAll="0";
	logger.debug("showall: "+showAll);
	  if(showAll.equals("1"))
	    {
	    logger.debug("adding more reports");
		Vector availableReports=(Vector)globalSessionParameters[nextReportsN];
		availableReports.add("CBankCOreportsMediaTotal39");
		availableReports.add("CBankCOreportsMediaTotal36");
		availableReports.add("CBankCOreportsMediaTotal35");
		availableReports.add("CBankCOreportsMediaTotal34");
		availableReports.add("CBankCOreportsMediaTotal30");
		availableReports.add("CBankCOreportsMediaTotal4");
		availableReports.add("CBankCOreportsMediaTotal3");
		availableReports.add("CBankCOreportsMediaTotal2");
		availableReports.add("CBankCOreportsMediaTotal1");
	request.deleteParameter("showall");
      }
	 }
	
  //also include entries without a journal period
  if(request.getParameter("id")!=null &&
	  request.getParameter("id").equals("CBankCOAccCorrect1") &&
	  query.indexOf("journal_period='0'")!= -1)
	{
	  logger.debug("query"+query);
	  // replaceFirst changes only the first match, and only where the literal is followed by
	  // exactly three whitespace characters and "and". For example, "journal_period='0'   and x=1"
	  // becomes "(journal_period='0' or journal_period is null) and " followed by the original "
	  // x=1". With other spacing, indexOf still matches but the query stays as it was.
	  query = query.replaceFirst("journal_period='0'\\s\\s\\sand",
				     "(journal_period='0' or journal_period is null) and ");
	  logger.debug("query"+query);
	}
  modifiedQuery[0]=query;
  return modifiedQuery;
  }
}

package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cocoon.environment.Session;
import org.apache.cocoon.i18n.I18nUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SMUtil {

    /* static string to hold SVN Ids */
    static String SVNid = "SVN$Id: SMUtil.java 7661 2008-03-06 15:48:51Z dev $";

    public static final int st_iDATE_LEN = 8;
    public static final int st_iTIME_LEN_US = 11;
    public static final int st_iTIME_LEN_EU = 8;

    public static final String US = "1";
    public static final String EU = "2";
    public static final String JP = "3";

    public static final int US_DAY = 1;
    public static final int US_MONTH = 0;
    public static final int US_YEAR = 2;

    public static final int EU_DAY = 0;
    public static final int EU_MONTH = 1;
    public static final int EU_YEAR = 2;

    public static final int JP_DAY = 2;
    public static final int JP_MONTH = 1;
    public static final int JP_YEAR = 0;

    public static final int st_iNUM_MONTHS = 12;    // Number of Months in a year

    public static String getDateInDatacaptFormat(String datestr)  {
   	  long dateInMillis = Long.parseLong(datestr)* 1000;
   	  // Only the exact text "999999999" maps to epoch zero. The value is seconds, scaled by 1000,
   	  // and formatted as ten characters in the JVM default time zone.
   	  if(datestr.equals("999999999") == true){
   		  dateInMillis = 0;
   	  }
   	  Date date = new Date(dateInMillis);
   	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
   	  return dateFormat.format(date);
     }

    /**
    * Gets the date & time presentation as long. The return value
    * represents the number of milliseconds since January 1, 1970,
    * 00:00:00 GMT.
    * @param datestring The date with two-digit day, month and year.
    * @param timestring The time as hh:mm:ss, optionally followed by AM/PM.
    * @param dateTimeFormat The date order: US, EU or JP.
    * @return The milliseconds that represent the date & time.
    */
    public static long getMillDateTime(String datestring, String timestring, String dateTimeFormat){
        int day=0,year=0,month=0,hour=0,minute=0,second=0;
        int dayStart = 0, monthStart =0, yearStart =0;
        // An unrecognised format leaves all starts at 0, so day, month and year are all read from
        // the first two characters. Each field is two digits with one separator, e.g. US
        // "03/15/08", EU "15/03/08", JP "08/03/15".
        if (dateTimeFormat.equals(US)) {
            dayStart = 3;
            monthStart = 0;
            yearStart = 6;
        } else if (dateTimeFormat.equals(EU)) {
            dayStart = 0;
            monthStart = 3;
            yearStart = 6;
        } else if (dateTimeFormat.equals(JP)) {
            dayStart = 6;
            monthStart = 3;
            yearStart = 0;
        }
        day = Integer.parseInt(datestring.substring(dayStart, dayStart + 2));
        // GregorianCalendar months are zero-based.
        month = Integer.parseInt(datestring.substring(monthStart, monthStart + 2)) - 1;
        year = Integer.parseInt(datestring.substring(yearStart, yearStart + 2));
        // to get year in the form like 2000 in GregorianCalendar
        year = (year >= 70 )?1900+year:2000+year;
        hour = Integer.parseInt(timestring.substring(0, 2));
        minute = Integer.parseInt(timestring.substring(3, 5));
        second = Integer.parseInt(timestring.substring(6, 8));
        // Only an 11-character time such as "01:30:00 PM" is read as 12-hour. 12 AM becomes 0, 1
        // PM becomes 13, and 12 PM stays 12. An 8-character time is taken as 24-hour.
        if (timestring.length() == st_iTIME_LEN_US) {
            if (timestring.substring(9, 11).toUpperCase().equals("PM") && hour < 12) {
                hour = hour + 12;
            } else if (timestring.substring(9, 11).toUpperCase().equals("AM") && hour == 12) {
                hour = hour - 12;
            }
        }
        // The calendar is lenient and uses the default time zone, so day 32 rolls into the next
        // month instead of failing.
        return (new GregorianCalendar(year,month,day,hour,minute,second).getTimeInMillis());
    }
	
	/**
	 * This function sets Item Traits values in the target StringBuffer
	 * @param source StringBuffer containing the bitmap of the Theory specific Item Traits (each Item is represented by a Bit) 
	 * @param target Global Item Trait value
	 * @param inputmsg If set "true" then the source bits are mapped into target, else the first 28 bits are copied directly
	 * @return StringBuffer "target" containing the Theory specific Item traits in the Item masks
	 */
	public static StringBuffer setItemTraitValue(StringBuffer source, StringBuffer target,boolean inputmsg){
        //if data is stored directly
		if(!inputmsg){
			// Both buffers need at least 28 characters. Target positions from 28 on are left as
			// they are.
			for(int i=0;i<28;i++)
				target.setCharAt(i,source.charAt(i));
			return target;
		}
		//For Item Traits
		if(source.charAt(0)=='1') target.setCharAt(18,'1'); //Absolute price
		if(source.charAt(1)=='1') target.setCharAt(3,'1');	//Pre_Cancel
		if(source.charAt(2)=='1') target.setCharAt(4,'1');	//Post_Cancel
		if(source.charAt(3)=='1') target.setCharAt(5,'1');	//Poscondadd
		if(source.charAt(4)=='1') target.setCharAt(6,'1');	//Return
		if(source.charAt(5)=='1') target.setCharAt(7,'1');	//Splititem
		if(source.charAt(6)=='1') target.setCharAt(8,'1');	//Preconfirm
		if(source.charAt(7)=='1') target.setCharAt(9,'1');	//Postdecln
		if(source.charAt(8)=='1') target.setCharAt(13,'1');	//DC_Plain
		if(source.charAt(9)=='1') target.setCharAt(14,'1');	//DC_Preassigned
		if(source.charAt(10)=='1') target.setCharAt(15,'1');	//DC_Mail
		if(source.charAt(11)=='1') target.setCharAt(16,'1');	//DC_Slip
		//For Item type and Quantity
		if(source.charAt(12)=='1') target.setCharAt(12,'1');	//multi 	
		if(source.charAt(13)=='1') target.setCharAt(1,'1');	//Group 	
		if(source.charAt(14)=='1') target.setCharAt(2,'1');	//DO 	
		if(source.charAt(15)=='1') target.setCharAt(17,'1');	//Text_DataCapt 	
		if(source.charAt(16)=='1') target.setCharAt(10,'1');	//Select 
		if(source.charAt(17)=='1') target.setCharAt(19,'1');	//Text_Plain 
		return target;
	}

	/**
	 * This function returns the Item Traits value in the target StringBuffer for Theory
	 * @param request CRequest object used for locale 
	 * @param connection Database Connection Object
	 * @param fieldname field name in DB from which value is to be fetched 
	 * @param table table in DB from which value is to be fetched
	 * @param fieldcond field name on key basis e.g aplid,aprid etc
	 * @param fieldvalue field value  e.g aplid value , aprid value etc
	 * @return StringBuffer "target" containing the Theory specific Item traits in the Item masks
	 */
	public static StringBuffer getItemTraitValue(CRequest request,Connection connection,String fieldname, String table,String fieldcond, String fieldvalue) throws SQLException{
		String tmp = getDBParam(request,connection,fieldname,table,fieldcond,fieldvalue);
		// No matching row yields "0", which is widened to 32 zeros so that reads up to position 19
		// succeed. A stored value shorter than 20 characters would throw.
		if(tmp.equals("0")) tmp = new String("00000000000000000000000000000000");
		//For Item Traits
		StringBuffer target = new StringBuffer("00000000000000000000000000000000");
		if(tmp.charAt(18)=='1') target.setCharAt(0,'1'); 
		if(tmp.charAt(5)=='1') target.setCharAt(3,'1');	//Pre_Cancel
		if(tmp.charAt(6)=='1') target.setCharAt(4,'1');	//Post_Cancel
		if(tmp.charAt(8)=='1') target.setCharAt(6,'1');	//Return	
		if(tmp.charAt(10)=='1') target.setCharAt(16,'1');	//DC_Mobil
		if(tmp.charAt(19)=='1') target.setCharAt(17,'1');	//Text_DataCapt 	
		//For Item type and Quantity
		if(tmp.charAt(3)=='1') target.setCharAt(1,'1');	//Group 	
		if(tmp.charAt(4)=='1') target.setCharAt(2,'1');	//DO 	
		if(tmp.charAt(7)=='1') target.setCharAt(5,'1');	//DC_Plain	
		if(tmp.charAt(9)=='1') target.setCharAt(7,'1');	//DC_Plain	
		if(tmp.charAt(13)=='1') target.setCharAt(8,'1');	//DC_Plain	
		if(tmp.charAt(14)=='1') target.setCharAt(9,'1');	//DC_Preassigned	
		if(tmp.charAt(15)=='1') target.setCharAt(10,'1');	//DC_Mail	
		if(tmp.charAt(16)=='1') target.setCharAt(11,'1');	//DC_Slip
		if(tmp.charAt(12)=='1') target.setCharAt(12,'1');	//multi 	
		if(tmp.charAt(1)=='1') target.setCharAt(13,'1');	//Text_Plain 
		if(tmp.charAt(2)=='1') target.setCharAt(14,'1');	//OPEN_ITEM 
		if(tmp.charAt(17)=='1') target.setCharAt(15,'1');	//Others 
	  	//No mapping for bit 20-27
		return target;
	}
	/**
	 * This function returns the Price Multiplier from the Media Table
	 * @param request CRequest object used for the session
	 * @param connection Database Connection Object
	 * @param flag 1 returns the decimal positions of the media table, any other value the price multiplier of the session
	 */
	public static int getPriceMultiplier(CRequest request,Connection connection, int flag) throws SQLException{
		ResultSet rs=null;
		PreparedStatement ps=null;
		Session session = request.getSession();
		String locales  =  "";
		String locale   =  "";
		int decpos = 2;	//default
		int priceMult=1;
		ps = connection.prepareStatement("select locale, decpos from media where medcurrnmbr = 0 and medcurrflag = 0");
		try {
		rs = ps.executeQuery();
		// Only the first row matching medcurrnmbr 0 and medcurrflag 0 is used. With no row, decpos
		// stays 2.
		if(rs.next()){
			decpos = rs.getInt(2);
		}
		} finally {
			if(rs != null) rs.close();
			ps.close();
		}
		// The session attribute is read even when flag is 1, so a missing "priceMult" throws
		// NullPointerException on unboxing. The media query runs for every flag.
		priceMult = ((Integer)session.getAttribute("priceMult")).intValue();
		if(flag == 1)
			return decpos;
		return priceMult;
	}
	
	/**Get parameter which is separated into multiple flags
	 * @param flags 	like extitemtype
	 * @param paramflag stringbuffer representation of flags
	 * */
	public static void getParamFlags(String[] flags,StringBuffer paramflag){
		if(flags!=null)
			for(int i=0;i<flags.length;i++)
				if(!flags[i].equals(""))
				paramflag.setCharAt(Integer.parseInt(flags[i]),'1');
	}
	
	/** Perform select on database, with some condition
	 * @param request	Crequest for db interaction
	 * @param connection Connection for db interaction
	 * @param fieldname Table field name from which value will be retrieved 
	 * @param table Table name from which value will be retrieved
	 * @param fieldcond conditional field name for select from table
	 * @param fieldvalue conditional field value for select query
	 * @return value of selected field name
	 * */
	
	public static String getDBParam(CRequest request, Connection connection,String fieldname, String table,String fieldcond, String fieldvalue) throws SQLException {
		return getDBParam(request,connection,fieldname,table,fieldcond,fieldvalue,"");
	}
	
	public static String getDBParam(CRequest request, Connection c,String fieldname, String table,String fieldcond, String fieldvalue,String order) throws SQLException {
		String retVal = "0";
		ResultSet rs = null;
		StringBuffer query = new StringBuffer();
		// Only fieldvalue is bound. The other arguments go into the SQL text as given, so order
		// must begin with a space, e.g. " order by x".
		query.append("select ").append(fieldname).append(" from ").append(table);
		query.append(" where ").append(fieldcond).append("=?");
		query.append(order);
		PreparedStatement ps = c.prepareStatement(query.toString());
		try {
		ps.setString(1, fieldvalue);
		rs = ps.executeQuery();
		// Only the first row is read. No row returns "0", and a SQL NULL comes back as null.
		if(rs.next()) {
			retVal = rs.getString(1);
		}
		} finally {
			if(rs != null) rs.close();
			ps.close();
		}
		return retVal;
	}
	
	/** Perform select on database, with some condition
	 * @param request	Crequest for db interaction
	 * @param connection Connection for db interaction
	 * @param fieldname Table field name from which value will be retrieved 
	 * @param table Table name from which value will be retrieved
	 * @param fieldcond conditional field name for select from table
	 * @param fieldvalue conditional field value for select query
	 * @return value of selected field name
	 * */
	
	public static String getDBNumberParam(CRequest request, Connection connection,String fieldname, String table,String fieldcond, String fieldvalue) throws SQLException {
		return getDBNumberParam(request,connection,fieldname,table,fieldcond,fieldvalue,"");
	}
	public static String getDBNumberParam(CRequest request, Connection c,String fieldname, String table,String fieldcond, String fieldvalue,String order) throws SQLException {
		String retVal = "0";
		ResultSet rs = null;
		StringBuffer query = new StringBuffer();
		query.append("select ").append(fieldname).append(" from ").append(table);
		query.append(" where ").append(fieldcond).append("=?");
		query.append(order);
		PreparedStatement ps = c.prepareStatement(query.toString());
		try {
		// A null value binds SQL NULL, which "=" never matches, so "0" is returned. For example, "
		// 42 " binds 42, and text that is not numeric raises SQLException.
		if (fieldvalue == null) {
			ps.setNull(1, Types.NUMERIC);
		} else {
			try {
				ps.setBigDecimal(1, new BigDecimal(fieldvalue.trim()));
			} catch (NumberFormatException e) {
				throw new SQLException("Invalid numeric value: " + fieldvalue);
			}
		}
		rs = ps.executeQuery();
		if(rs.next()) {
			retVal = rs.getString(1);
		}
		} finally {
			if(rs != null) rs.close();
			ps.close();
		}
		return retVal;
	}
	
	/** Perform select on database to get double field, with some condition
	 * @param request	Crequest for db interaction
	 * @param connection Connection for db interaction
	 * @param fieldname Table field name from which value will be retrieved 
	 * @param table Table name from which value will be retrieved
	 * @param fieldcond conditional field name for select from table
	 * @param fieldvalue conditional field value for select query
	 * @return value of selected field name
	 * */
	
	public static double getDBDoubleParam(CRequest request, Connection connection,String fieldname, String table,String fieldcond, String fieldvalue) throws SQLException,ParseException {
		return getDBDoubleParam(request,connection,fieldname,table,fieldcond,fieldvalue,"","");
	}
	
	public static double getDBDoubleParam(CRequest request, Connection c,String fieldname, String table,String fieldcond, String fieldvalue,String order,String quote) throws SQLException,ParseException {
		double retVal = 0;
		// A quote of "'" binds the value as text, and any other quote binds it as a number. No row
		// gives 0.0.
		if(quote.equals("'"))
			retVal = Double.parseDouble(getDBParam(request,c,fieldname,table,fieldcond,fieldvalue,order));
		else
			retVal = Double.parseDouble(getDBNumberParam(request,c,fieldname,table,fieldcond,fieldvalue,order));
		return retVal;
	}
	
	/** Used to Handle Separator and escape character 
	 * @param str String to be Parse
	 * @return String[] next separated string value of a command struture
	 * */
	public static String[] handleSeparatorCharacter(String str){
		//patindex is used to calculate escape character parity e.g if "\\|" const to "\|", const.length=2, patinex=1
		int patindex = 0;            
		int strLen = 0;
		// String.split drops trailing empty strings, so "a|b||" yields only two pieces.
		String str1[] =  str.toString().split("\\|");
		strLen = str1.length;
		for(int i = 0; i < strLen; i++){
			// The count covers every backslash in the piece, not only the trailing run, so an odd
			// total marks the final backslash as escaping the '|' that split removed. For example,
			// "a\" followed by "b" is rejoined as "a|b".
			patindex = countEscapeCharacters(str1[i]); 
			int tmp = patindex%2;
			if(str1[i].length()>0 && str1[i].charAt(str1[i].length() - 1) == '\\' && tmp==1) {
					str1[i] = str1[i].substring(0, str1[i].length() - 1) + "|";
					if(i+1 < strLen) 
						str1[i] = str1[i] + str1[i + 1];
					
					int j;
					for(j = i + 1; j < strLen - 1; j++){
						str1[j] = str1[j + 1];
					} if(j < strLen) { str1[j] = ""; strLen--; }
					// Later pieces shift left, the last slot is emptied and strLen drops by one.
					// Stepping i back re-examines the
					// joined piece, which may now end in another escaped separator.
					i--;
			}
		}
		// At most five pieces fit. A sixth piece left after rejoining throws
		// ArrayIndexOutOfBoundsException at the copy below, and missing slots are filled with "".
		String str2[] = new String[5];  // cmdStruct has maximum of 5 values Desc,price,Qty,TI,opnQty
		for(int i = 0; i<strLen; i++){
			str2[i] = handleEscapeCharacter(str1[i]);
		}for(int i = strLen; i<5; i++){
			str2[i] = new String("");
		}	
		return str2;
	}

	/** Use to handle escape character in command strcture value
	 * @param str String to be Parse
	 * @return Parsed String with escape character  
	 * E.g. "\\|" parsed to "\|" and " \\\\\|" to " \\|"
	 * */
	public static String handleEscapeCharacter(String str){
		int index = 0;      // index variable used for navigation of \\ and \|
		char chr = 0;       // character variable for storing a character
		String Result_Str = "";    // storing escape character output
		int strLen =0;
		// Strings with no double backslash are returned unchanged, so a lone "\|" keeps its
		// backslash. Otherwise "\\" becomes "\" and any other backslash is dropped. For example,
		// a\\\|b becomes a\|b.
		if(str.indexOf("\\\\")!= -1){
			StringBuffer tmp = new StringBuffer(str);
			strLen = tmp.length();
			StringBuffer str1 = new StringBuffer("");
			while(index < strLen){
				chr = tmp.charAt(index);
				if( chr == '\\'){
					if((index + 1) < strLen) {
						if(tmp.charAt(index + 1) == '\\'){
							str1 = str1.append('\\');
							index++;
						}
					}
				}else {str1 = str1.append(chr);}
				index++;
			}

			Result_Str = str1.toString();
			return Result_Str;
		}
		return str;
	}
	
	/**
	 * Counts escape character in a string
	 */
	private static int countEscapeCharacters(String str){
		if(str.indexOf("\\")!= -1){
			int counter = 0;
			for( int i = 0; i < str.length(); i++) 
				if(str.charAt(i) == '\\')
					counter++;
			return counter;
		}
		return 0;
	}

	/** This function parse the price according to country specific
	 * @param request for locale info
	 * @param price price to be parsed
	 */
	public static double formatPrice(CRequest request, Connection connection, String price) throws SQLException,ParseException {
		Session session  = request.getSession();
		NumberFormat nf = NumberFormat.getInstance(I18nUtils.parseLocale((String)session.getAttribute("locale")));
		int flag = 2;
		int priceMult = getPriceMultiplier(request,connection, flag);
		// The result is in whole minor units. For example, "12,34" in a German locale with
		// multiplier 100 gives 1234.0. NumberFormat.parse stops at the first character it cannot
		// use, so trailing text is ignored.
		return  (Math.round(nf.parse(price).doubleValue() * priceMult));
	}

	/** This  function formats the price for display
	 * @param request for locale info
	 * @param connection for priceMult value
	 * @param price price to be formatted
	 */
	
	public static String formatPriceDisplay(CRequest request, Connection connection,double price) throws SQLException,ParseException{
		// priceMult receives the decimal positions (flag 1), and priceMultSinglePrice receives the
		// session multiplier (flag 2). For example, 1234 with multiplier 100, 2 positions and a
		// German locale gives "12,34".
		int priceMult;
		int flag=1;
		int priceMultSinglePrice;
		int flagSinglePrice=2;
		Session session  = request.getSession();
		Locale locale    = I18nUtils.parseLocale((String)session.getAttribute("locale"));
		priceMult        = getPriceMultiplier(request,connection, flag);
		priceMultSinglePrice = getPriceMultiplier(request,connection, flagSinglePrice);
		NumberFormat nf  = NumberFormat.getInstance(locale);
		nf.setMaximumFractionDigits(priceMult); 
		nf.setMinimumFractionDigits(priceMult);
		// Without grouping, the displayed text can be fed back into formatPrice unchanged.
		nf.setGroupingUsed(false);
		return nf.format(price / priceMultSinglePrice);
	}
	
	/** This function obtains a currency DecimalFormat for the current locale to access the decimal seperator
	 * @param request for locale info
        */ 
	
	public static String getDecimalSeparator(CRequest request){
		Session session  = request.getSession();
		DecimalFormat df =(DecimalFormat) DecimalFormat.getCurrencyInstance(I18nUtils.parseLocale((String)session.getAttribute("locale")));
		return ""+df.getDecimalFormatSymbols().getDecimalSeparator();
	}
	
	/** This function parse the Quantity according to country specific and calculated bitmap
	 * @param request for locale info
	 * @param connection for priceMult value
	 * @param price Quantity to be parsed
	 * @param calBitmap calculated bitmap
	 * @param defVal value returned if no quantity is given
	 * @return Parsed Quantity
	 */
	public static double formatQty(CRequest request, Connection connection, String price, int calBitmap, double defVal) throws ParseException {
		Session session = request.getSession();
		double qty 		= 0.0;
		int QtyMult 	= 1000;  //For item qty ( For three decimal points)
		NumberFormat nf = NumberFormat.getInstance(I18nUtils.parseLocale((String)session.getAttribute("locale")));
	  //	check for weighed  items
		if(calBitmap==6 || calBitmap==7) {
			qty = (price!=null && !price.equals(""))?Math.round(nf.parse(price).doubleValue()):defVal;
		} else {
			qty = (price!=null && !price.equals(""))?Math.round(nf.parse(price).doubleValue() * QtyMult):defVal;
		}
		return qty;
	}

	
	/** This function parses the DOOpenQty according to country specific and multiplies by 1000
	 * @param request for locale info
	 * @param connection for priceMult value
	 * @param price DOOnenQty to be parsed
	 * @return Multiplied DOOpenQty
	 */
	
	public static double formatNum3(CRequest request, Connection connection, String price) throws ParseException {
    	Session session = request.getSession();
    	double qty 		= 0.0;
		int QtyMult = 1000;  //For item qty ( For three decimal points)
		NumberFormat nf = NumberFormat.getInstance(I18nUtils.parseLocale((String)session.getAttribute("locale")));
		// There is no empty check here, so "" throws ParseException. For example, "2.25" in an
		// English locale gives 2250.
		qty = Math.round(nf.parse(price).doubleValue() * QtyMult);
		return qty;
	}
	
	/** This function divides the DOOpenQty by 1000 and formats it according to country.
	 * @param request for locale info
	 * @param connection for priceMult value
	 * @param doopnqty doopnqty to be formatted
	 * @return formatted doopnqty
	 */
	
	public static String formatNum3Display(CRequest request,Connection c,double doopnqty)throws ParseException {
    	Session session = request.getSession();
		int QtyMult = 1000;  //For doopnqty ( For three decimal points)
		NumberFormat nf = NumberFormat.getInstance(I18nUtils.parseLocale((String)session.getAttribute("locale")));
		nf.setMaximumFractionDigits(3); nf.setMinimumFractionDigits(3);
		nf.setGroupingUsed(false);
		// Always exactly three decimals. For example, 2250 gives "2.250".
		return ""+nf.format(doopnqty/QtyMult);
	}

	/** This function is used to check wether price is valid or not
	 * @param request for locale info
	 * @param connection for priceMult value
	 * @param price price to be parsed
	 * @param min min value of price
	 * @param max max value of price
	 * @return 2 if price greater than maximum allowed, 
	 * 		   1 if price less than minimum allowed
	 * 		   3 if no. of decimal places in input price is more than that of selected theory
	 */
	
	public static int isPriceFormatOk(CRequest request,Connection connection,String price,double min,double max) throws SQLException,ParseException{
		int result = 0;
		int priceMult,flag=1;
		int priceMultSinglePrice;
		int flagSinglePrice=2;
		priceMult = getPriceMultiplier(request,connection, flag);
		priceMultSinglePrice = getPriceMultiplier(request,connection, flagSinglePrice);
		Locale locale    = I18nUtils.parseLocale((String)request.getSession().getAttribute("locale"));
		NumberFormat nf = NumberFormat.getInstance(locale);
		DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
		char pattern = df.getDecimalFormatSymbols().getDecimalSeparator();
		
		//proper DataType input
		int intPtr = price.indexOf(pattern);
		double output = Math.round(nf.parse(price.trim()).doubleValue() * priceMultSinglePrice);
		int length =0;
		length = price.length();
		// min and max are compared against the scaled whole-unit value. Max is tested first, then
		// min, and the decimal count only when the value is in range. An out-of-range value with
		// too many decimals therefore reports 2 or 1, and 0 means the value is accepted.
		if (output > max) {				// check for max value
				result = 2;
		} else if (output < min) {		// check for minvalue
				result = 1;
		} else {
				if ( (intPtr != -1) && (length - intPtr) > priceMult + 1) { //*check for no. of decimal places in input
					result = 3;
				}
		}
		return result;
	}
	
	/**
	 * This function is used to check wether num3 is valid or not
	 * @param request for locale info
	 * @param connection for priceMult value
	 * @param num3 num3 value to be formatted
	 * @param min min value of num3
	 * @param max max value of num3
	 * @return 2 if num3 greater than maximum allowed, 
	 * 		   1 if num3 less than minimum allowed
	 * 		   3 if no. of decimal places in input num3 is more than three
	 */
	
	public static int isNum3FormatOk(CRequest request,Connection connection,String num3,double min,double max) throws SQLException,ParseException{
		int result = 0;
		int qtyMult = 1000;
		int priceMult;//number of allowed decimal places
		priceMult = 3;
		Locale locale    = I18nUtils.parseLocale((String)request.getSession().getAttribute("locale"));
		NumberFormat nf = NumberFormat.getInstance(locale);
		DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
		char pattern = df.getDecimalFormatSymbols().getDecimalSeparator();
		
		
		//check for proper DataType input
		int intPtr = num3.indexOf(pattern);
		// Scaled by 1000, so min and max are in thousandths. For example, "1.2345" gives length 6
		// minus index 1, which is 5 and exceeds 4, so the result is 3.
		double output = Math.round(nf.parse(num3.trim()).doubleValue() * qtyMult);
		int length 	= num3.length();
		if (output > max) {		    // check for max value
			result = 2;
		} else if ( output < min ) {	// check for minvalue
			result = 1;
		} else {
			if((intPtr != -1) && ((length - intPtr) > priceMult + 1)) {//*check for no. of decimal places in input
				result = 3;
			}
		}
		return result;
	}
	
	/**This function parsed the XML file Key and return corresponding value
	 * @param key name of the key
	 * @param locales locales
	 * @param argList argument List sent from method to substitute string
	 * @return value of the key from xml
	 */
	public static String parseXmlFile(String key,String locales,String[]argList) throws Exception {
		String value="",temp="";
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		NodeList nl;
		String storemgntDir = "webapp/storemgnt/translations/StoremgntDict";
		// A null locale or "en" selects StoremgntDict.xml, and "de" selects StoremgntDict_de.xml.
		// The path is relative to the working directory.
		if (locales != null && !locales.equals("en")) {
			storemgntDir = storemgntDir + "_" + locales;
		}
		storemgntDir =  storemgntDir + ".xml";
		dbf = DocumentBuilderFactory.newInstance();
		// These features stop the parser from loading external entities referenced by the
		// dictionary.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		db = dbf.newDocumentBuilder();
		doc = db.parse(new File(storemgntDir));
		nl =  doc.getDocumentElement().getElementsByTagName("message");
		// The first message with a matching key wins, and only its first child's text is used. An
		// unknown key yields "".
		for(int i=0;i<nl.getLength();i++){
			Node nd = nl.item(i);
			if (nd instanceof Element){
				if(((Element)nd).getAttributeNode("key").getValue().equals(key)){
					value = nd.getChildNodes().item(0).getNodeValue();
					break;
				}
			}
		}
		// each "%%" placeholder is replaced by the next argument
		String[] temp2 =  value.split("\\%\\%",-1);
		for(int i =0;i<temp2.length-1;i++){
			temp = temp +" "+temp2[i]+" "+argList[i]+" ";
		}
		temp = temp.trim();
		value = temp +" "+temp2[temp2.length -1];
		value = value.trim();
		return value;
	}
	
	public static String parseXmlFile(String key,String locales) throws Exception {
		// argList is null here, so this only works for messages without "%%".
		return parseXmlFile(key,locales,null);
	}
	
	
}

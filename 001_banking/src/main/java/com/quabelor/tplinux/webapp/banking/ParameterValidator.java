/*
 * Checks one form parameter of the banking screens. From the page and the request id it decides
 * which checks run: the shared ParameterValidatorBase check alone, a check of the cashier
 * selection, or the base check followed by a tolerance test of a counted media amount.
 * checkParameter does the routing. doValidationRoutine runs validateTolerances on entered media
 * amounts, turns the result into an error parameter and session flags, and points the request at
 * the page with or without differences. validateTolerances reads the media's tolerance range and
 * the calculated and counted amounts from the database, compares them, and writes the formatted
 * amounts back into the request. The static showValidationErrors is set inside validateTolerances
 * and read by doValidationRoutine right after it returns.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.ParameterValidatorBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ParameterValidator
{
	
	/**
	 * Each construction reloads the log4j configuration from the fixed file under WEB-INF; the
	 * static methods below do not need an instance.
	 */
	public ParameterValidator() {
		PropertyConfigurator.configure(PREFIXLOG+FILE);
	}
	
	static String SVNid="SVN$Id: ParameterValidator.java 12963 2009-07-01 09:29:44Z dev $";
	private static final Logger logger = Logger.getLogger(ParameterValidator.class);
	
	static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	static final String FILE = "log4j.conf";
	
	static long promodatetimefrom = 0; 
	static long promodatetimeto = 0;
	/**
	 * Set by validateTolerances from the first character of the media's diffflg column, read as an
	 * integer, and only the value 1 makes doValidationRoutine report a tolerance error; being
	 * static it is shared by all requests, which is why it is only touched under the lock of
	 * doValidationRoutine.
	 */
	static int showValidationErrors;

    /**
     * Returns either p_crequest itself or the CRequest that ParameterValidatorBase.checkParameter
     * returns; errors travel as parameters named after the field with _error appended. The
     * branches are tested in order, so a page matching the cashier-lock save never reaches the id
     * tests.
     */
    public static CRequest checkParameter (
        String    p_caller,         // der Anwendungsname
        Request    p_request,        // derzeitiger Request
        String    p_subapp,         // derzeitiges Sub-Applikation (TP,Admin,Monitor)
        String    p_parent,         // Elterndatei
        CRequest   p_crequest,
        String    p_param,
        String    p_value,
        Connection p_conn,
        Locale    p_locale
    ) throws SQLException
    {
        CRequest     retval          = p_crequest;
        
        String id = p_crequest.getParameter("id");
        String actPage = p_crequest.getPageInSubApp();

        Object ii = null;
        Session sess = p_crequest.getSession();
         
        // The cashier-lock save checks only the cashiers2lock values and skips the base check:
        // with none selected, or with any value that is not an integer, the same error text
        // replaces any earlier one. The test does not depend on p_param, so it repeats for every
        // parameter of that page.
        if (actPage.startsWith("BankCshrFuncNewCshrsave")) {
        	String [] cash2Lock = p_crequest.getParameterValues("cashiers2lock");
        	if (cash2Lock == null) {
        		retval.deleteParameter("cashiers2lock_error");
		        retval.addParameter("cashiers2lock_error","Please select at least one cashier.");
        	} else {
        		try {
        			for (int i=0;i<cash2Lock.length;i++) {
        				// The parsed value is discarded; parseInt only serves to make a
        				// non-numeric entry throw and land in the catch.
        				int check = Integer.parseInt(cash2Lock[i]);
        			}
        		} catch (Exception e) {
        			retval.deleteParameter("cashiers2lock_error");
    		        retval.addParameter("cashiers2lock_error","Please select at least one cashier.");
        		}
        	}
        		
        	
        	
        } else if (id.indexOf("CO") != -1) {   // is cashier controller
            // leave out quit on cashier controller
            String path = p_crequest.getRequestURI();
            if (!path.endsWith("quit.html")) {
                retval = ParameterValidatorBase.checkParameter(p_caller,p_request,p_subapp,p_parent,p_crequest,p_param,p_value,p_conn, p_locale);
            }
        } else if (id.indexOf("DeclrDenom") != -1 ||    // is special workflow
                   id.indexOf("Pickup") != -1 ||
                   id.indexOf("Float") != -1 ||
                   id.indexOf("BankCshrFuncFPC") != -1  // fast pickups and fast floats
        ) {
        	// Denomination declarations, pickups, floats and the fast pickup and float screens get
        	// only the base type check, never the tolerance test below.
        	logger.debug("different handling of validation for id:" + id);
	        retval = ParameterValidatorBase.checkParameter (p_caller,p_request,p_subapp,p_parent,p_crequest,p_param,p_value,p_conn, p_locale);
        } else {
        	String path = p_crequest.getRequestURI();
        	// The third character of the extra access rights, read as a digit, is the right tested
        	// here: for example, rights "0010" give extra1 = 1, and then an Update.html page takes
        	// the else branch.
        	int extra1 = Integer.parseInt(FlowControlBank.getExtraAccessRights(p_crequest, p_conn).substring(2, 3));
        	if (!path.endsWith("Update.html") || extra1 == 0) {

            	String idx = p_crequest.getParameter("lastId");    // id of callee
            	String callFld = p_crequest.getParameter("callField");    // field of callee

                // Both fall back to defaults so the equals tests below never see null.
                if (idx==null) idx = id;        // set id of caller instead
                if (callFld==null) callFld = "";
                NumberFormat df;
                // The locale's number format parses the typed amounts and floats in
                // validateTolerances, so decimal and grouping separators follow p_locale.
                df = NumberFormat.getInstance(p_locale);		

                // call from all other bank screens
                if (!callFld.equals("empnmbr") && !callFld.equals("period") && !callFld.equals("bdate") && !callFld.equals("showallmedias") && !callFld.equals("mybdate")){
                	        retval = ParameterValidatorBase.checkParameter (p_caller,p_request,p_subapp,p_parent,p_crequest,p_param,p_value,p_conn, p_locale);

                	        // an amount that is no number keeps its error and its value, unchecked against the tolerances
                	        if ((id.startsWith("BankCshrFuncDeclr1") || id.startsWith("BankCshrFuncDeclrDiff1") || id.startsWith("BankCshrFuncDeclrNoDiff1") ||
                            		id.startsWith("BankCshrFuncCorr1") || id.startsWith("BankCshrFuncCorrDiff1") || id.startsWith("BankCshrFuncCorrNoDiff1"))
                            		&& retval.getParameter(p_param + "_error") == null){

                            	// Runs only when the base check left no error on this field, so a
                            	// value of the wrong type is never compared with the tolerances.
                            	doValidationRoutine( p_crequest, p_param, p_value, p_conn,
                            			retval,  sess, df);

                            }
                }
        	} else {
        		// the update with the right to accept differences checks no tolerance, but still the type of each field
        		retval = ParameterValidatorBase.checkParameter (p_caller,p_request,p_subapp,p_parent,p_crequest,p_param,p_value,p_conn, p_locale);
        	}
        }
        return retval;
    }
    
    /**
     * Synchronized on the class because showValidationErrors is a static field shared by all
     * requests; validateTolerances sets it and this method reads it right after, and the lock
     * keeps another request from overwriting it in between.
     */
    private static synchronized void doValidationRoutine(CRequest p_crequest, String p_param, String p_value, Connection p_conn,
    		CRequest retval, Session sess, NumberFormat df
    		) throws SQLException {

    	boolean validated;

        // Reset first, so when the media table has no row for the media the errors stay hidden
        // instead of reusing the previous field's setting.
        showValidationErrors=0;

        // Only non-empty media amount fields are tested; other parameters and empty amounts leave
        // the request, the session and the page id untouched.
        if (p_param.startsWith("enteredmediaamnt") && (!p_value.equals(""))){
            	
            	if (logger.isDebugEnabled()){
            		logger.debug("tryin to validate param:"+p_param);
            	}
                validated = validateTolerances(p_crequest, p_param, p_value,p_conn, df, sess);
            	
            	if (logger.isDebugEnabled()){
            		logger.debug("VALIDATION returned:"+validated);
            		logger.debug("showValidationErrors:"+showValidationErrors);
            	}
            	
            	// The session flag holds the result of the latest validated field only; each call
            	// overwrites it, as it does the differences flag below.
            	sess.setAttribute("validationOK", new Boolean(validated));
                // When the media's check flag is not 1, a value outside the range is still
                // accepted: the field gets an empty error and differences is set to 0.
                if (showValidationErrors==1){
                    if (!validated){
                    	// valeur trop élevée  
                    	retval.addParameter(p_param + "_error","i18n:error_toleranceXceeded:i18n::");
                    	sess.setAttribute("differences","1");
                    } else {
                    	sess.setAttribute("differences","0");
                        retval.addParameter(p_param + "_error","");
                    }
                } else {
                	sess.setAttribute("differences","0");
                    retval.addParameter(p_param + "_error","");
                }
                p_crequest.printAlphabetic(true);
    			
                String module = "Declr";
            	// FlowControlBank.correctionMode picks between the declaration and the correction
            	// pages, the same switch that made validateTolerances read cashbal_remain instead
            	// of cashier_remain.
            	if (FlowControlBank.correctionMode) module = "Corr";
                // The fourth character of the extra access rights chooses the Diff1 or the NoDiff1
                // page; it is the same digit that makes validateTolerances write the diff_
                // parameter, and id and ids are replaced together so they stay equal.
                int extra3 = Integer.parseInt(FlowControlBank.getExtraAccessRights(p_crequest, p_conn).substring(3, 4));

                if (extra3!=0){
                	p_crequest.replaceParameter("id","BankCshrFunc"+module+"Diff1");
                	p_crequest.replaceParameter("ids","BankCshrFunc"+module+"Diff1");
                } else {
                	p_crequest.replaceParameter("id","BankCshrFunc"+module+"NoDiff1");
                	p_crequest.replaceParameter("ids","BankCshrFunc"+module+"NoDiff1");
                }
        }
    }

    /**
     * Returns true when the entered amount differs from the calculated amount by at most the
     * positive range upward and at most the negative range downward; the float is added to the
     * entered amount first unless correctionmode is 1. Returns false outside the range or when the
     * float block throws. As a side effect it sets showValidationErrors and rewrites this media's
     * amount, float and total parameters, and its diff parameter when the rights allow it.
     */
    private static boolean validateTolerances(CRequest p_crequest, String p_param, String p_value, Connection p_conn, NumberFormat p_df, Session p_sess) throws SQLException{
    	boolean validatedOK;
    	int pos = 0;
    	
	    // With addOnTop the typed value is added to the amount already counted; otherwise it
	    // replaces that amount.
	    boolean addOnTop = FlowControlBank.addOnTop;
	    
	    if (logger.isDebugEnabled()) {
	    	logger.debug("addOnTop:"+addOnTop+":");

	    }
 	
	    DecimalFormat df = (DecimalFormat)p_sess.getAttribute("priceFormatNoUnit");
	    // Cloned because the fraction digits are changed below, and changing the session's shared
	    // format would alter every later use of it.
	    df = (DecimalFormat) df.clone();
	
	    double price = 0.0;
	    double userEnteredFloatAmountWithDecpos =0.0;
	    double enterAmount =0.0;

    	// The media number is the text after the last underscore of the parameter name, so
    	// enteredmediaamnt_3 gives 3.
    	String medCurrNmbr = p_param.substring(p_param.lastIndexOf("_")+1);
    	
    	PreparedStatement pstmt_getRangeInfo = p_conn.prepareStatement("select diffposval, diffnegval, decpos, substring(diffflg from 1 for 1) as checktolerances from media where medcurrnmbr=?");
    	// Declarations read the cashier's remaining amounts and corrections read the cash balance
    	// ones, and only the latter are also filtered by period.
    	String currentTable = "cashier_remain";
    	
    	if (FlowControlBank.correctionMode) {
    		currentTable = "cashbal_remain";
    	}
    	
    	String getRemainInfoSql = "select mediaamnt, cntmediaamnt from " + currentTable + " where key=? and counter=?";
    	if (currentTable.indexOf("cashbal") != -1)
    		getRemainInfoSql = getRemainInfoSql + " and period=?";
    	
        PreparedStatement pstmt_getRemainInfo = p_conn.prepareStatement(getRemainInfoSql);
        
        int correctionMode = 0;
        String correctionReplace = "0";

        // Only correctionmode and correctionreplace are taken from the banking configuration and
        // other keys are ignored; if correctionmode is missing it stays 0, and then the float is
        // added to the entered amount.
        PreparedStatement ifStmt = p_conn.prepareStatement("select configkey, configvalue from configtpl where subapp like 'banking'");
        ResultSet ifRes = ifStmt.executeQuery();

        while (ifRes.next()) {
        	String key = ifRes.getString(1);
        	String value = ifRes.getString(2);
        	if (key.equals("correctionmode")) {
        		correctionMode = Integer.parseInt(value);
        		continue;
        	}
        	if (key.equals("correctionreplace")) {
        		correctionReplace = value;
        		continue;
        	}
        	
        }
        
        
        
        ifRes.close();
        ifStmt.close();
    	int chkPosValue = 0;
    	int chkNegValue = 0;
    	int decPos = 0;
    	long calcAmnt  = 0;
    	long countAmnt = 0;
		double posRange       = 0;
		double negRange       = 0;
    	double calculatedAmountWithDecpos = 0.0;
    	double userEnteredAmountWithDecpos =0.0;
    	double enterAmountPriceFormattedOrig =0.0;
    	double enterAmountPriceFormattedOrigWithDecPos =0.0;
    	double calculatedEnteredAmount =0.0;
    	double calculatedEnteredAmountWithDecPos =0.0;
    	
	    pstmt_getRangeInfo.setInt(1,Integer.parseInt(medCurrNmbr)); // media number of the parameter selects its tolerance range
		ResultSet rs_getRangeInfo =pstmt_getRangeInfo.executeQuery();
	    // Without a media row the tolerances, decimal places and check flag all stay 0, and with
	    // the flag at 0 doValidationRoutine reports no error.
	    if (rs_getRangeInfo.next()){
	    	chkPosValue = rs_getRangeInfo.getInt(1);
	    	chkNegValue = rs_getRangeInfo.getInt(2);
	    	decPos = rs_getRangeInfo.getInt(3);
	    	showValidationErrors= rs_getRangeInfo.getInt(4);
	    }
	    rs_getRangeInfo.close();
	    pstmt_getRangeInfo.close();
	    // Setting the minimum and maximum fraction digits to the same value makes every
	    // written-back amount show exactly the media's decimal places; with two places, 12.5 is
	    // written with two decimals.
	    df.setMaximumFractionDigits(decPos);
	    df.setMinimumFractionDigits(decPos);

	    if (logger.isDebugEnabled()){
	        logger.debug("DecimalFormat min:"+df.getMinimumFractionDigits()+":");
	        logger.debug("DecimalFormat max:"+df.getMaximumFractionDigits()+":");
	    }

	    int mediaKey=Integer.parseInt(medCurrNmbr);

	    try {
	    	// An unparsable value is only logged: enterAmount stays 0 and the test goes on with
	    	// zero.
	    	enterAmount = Double.parseDouble(""+(p_df.parse(p_value)));
	    } catch (Exception e) {
	    	if (logger.isDebugEnabled()) {
	    		logger.debug("OOOOOOPS PARSE ERROR in BANKING-VALIDATOR !!!"+
	    				"enteredAmount:"+enterAmount); 
	    	}
	    	logger.error("", e);
	    }
	    
	    if (logger.isDebugEnabled()) { 
	    	logger.debug("medcurrnmbr:"+mediaKey+"value:"+enterAmount+"-> diffPosVal:"+chkPosValue + "diffNegVal:"+chkNegValue+"decPos:"+decPos);
	    }
	    try {
	    	// The integer tolerances are converted by formatting them with BASE.formatNum, using
	    	// ":num" plus the decimal places, and parsing the text back with the locale format;
	    	// the stored amounts below go through the same conversion. A range that fails to
	    	// convert stays 0.
	    	posRange = p_df.parse(BASE.formatNum(""+(chkPosValue),":num" + decPos,p_sess)).doubleValue();
	    	negRange = p_df.parse(BASE.formatNum(""+(chkNegValue),":num" + decPos,p_sess)).doubleValue();
	    } catch (Exception e) {
	    	if (logger.isDebugEnabled()) {
		    	logger.debug("OOOOOOPS ERROR in BANKING-VALIDATOR !!!"); 
	    	}
	    	logger.error("", e);
	    }



	    // The employee number from the request is the key and the media number minus one is the
	    // counter, so media 3 reads counter 2; when no row is found, the calculated and counted
	    // amounts stay 0.
	    pstmt_getRemainInfo.setInt(1,Integer.parseInt(p_crequest.getParameter("empnmbr"))); // Take key of caller programm to find calculated amount and counted amount for key
	    pstmt_getRemainInfo.setInt(2,(Integer.parseInt(medCurrNmbr)-1));
	    if (currentTable.indexOf("cashbal") != -1) {
	    	// a missing or non-numeric period matches no row
	    	try {
	    		pstmt_getRemainInfo.setLong(3, Long.parseLong(p_crequest.getParameter("period")));
	    	} catch (NumberFormatException e) {
	    		pstmt_getRemainInfo.setNull(3, Types.BIGINT);
	    	}
	    }
	     
	    ResultSet rs_getRemainInfo =pstmt_getRemainInfo.executeQuery();
	    
	    if (rs_getRemainInfo.next()) {
	    	calcAmnt  = rs_getRemainInfo.getLong(1);
	    	countAmnt = rs_getRemainInfo.getLong(2);
	    }
	    rs_getRemainInfo.close();
	    pstmt_getRemainInfo.close();
	    {
		    
	    	// Begin Float
			
			
	        try {        	
	        	double userEnteredFloatAmount = 0.0;
	            // A float typed on this page takes precedence over the one kept from an earlier
	            // step in float_<n>_store; when neither is set, the float is 0.
	            if ((p_crequest.getParameter("float_" + (mediaKey)) != null && p_crequest.getParameter("float_" + (mediaKey)).length() !=0) || (p_crequest.getParameter("float_" + (mediaKey) + "_store") != null && p_crequest.getParameter("float_" + (mediaKey) + "_store").length() !=0)) {
	            	
	            	if ((p_crequest.getParameter("float_" + (mediaKey)) != null && p_crequest.getParameter("float_" + (mediaKey)).length() !=0)) {
	            		if (logger.isDebugEnabled())
	            			logger.debug("XXXXXXXXX:"+p_df.parse(p_crequest.getParameter("float_" + (mediaKey))));
	            		
	            		userEnteredFloatAmount = Double.parseDouble(""+(p_df.parse(p_crequest.getParameter("float_" + (mediaKey)))));
	            	} else {
	           			userEnteredFloatAmount = Double.parseDouble(""+(p_df.parse(p_crequest.getParameter("float_" + (mediaKey) + "_store"))));
	           		}
	            } else {                                                                                                                                                             
	            	userEnteredFloatAmount = 0;
	            }
            	
            	if (logger.isDebugEnabled()) {
	            	logger.debug("userEnteredFloatAmount:"+userEnteredFloatAmount+":");
            	}
	            	

	        	double calculatedAmountNoDecPoint         = p_df.parse(BASE.formatNum(""+(calcAmnt),":num" + decPos,p_sess)).doubleValue();
	        	// The calculated and counted amounts are read as integers and converted the same
	        	// way as the ranges, so all of them are compared in the same units.
	        	calculatedAmountWithDecpos         = p_df.parse(BASE.formatNum(""+(calcAmnt),":num" + decPos,p_sess)).doubleValue();
	        	userEnteredAmountWithDecpos        = p_df.parse(BASE.formatNum(""+(countAmnt),":num" + decPos,p_sess)).doubleValue();
	        	// Example with addOnTop: counted 50.00 plus typed 20.00 gives the total of 70.00
	        	// that is tested, while the typed 20.00 is kept in enterAmountPriceFormattedOrig
	        	// to be written back.
	        	if (addOnTop) {
	        		userEnteredAmountWithDecpos = userEnteredAmountWithDecpos + enterAmount;
	        		enterAmountPriceFormattedOrig = enterAmount;
	        		enterAmount = userEnteredAmountWithDecpos;
	        	} else {
	        		userEnteredAmountWithDecpos = enterAmount;
	        	}
	        	
	        	if (logger.isDebugEnabled()) { 
	        		logger.debug("VALUES medcurrnmbr:"+mediaKey+"entered amount:"+enterAmount+"-> calculated Amount:"+calcAmnt + "-> counted Amount:"+countAmnt);
	        	}
	        	// With a divisor of 1 the round trip through Double.toString and parseDouble
	        	// leaves the values as they are; the DecimalFormat fallback runs only if
	        	// parseDouble rejects the text.
	        	int divisor = 1;
	        	
		        String sEnteredValue 							= Double.toString(enterAmount);
		        String sEnteredValuePriceFormattedOrig 			= Double.toString(enterAmountPriceFormattedOrig);
		        String saddEnterdValue    						= Double.toString(userEnteredFloatAmount);
		        
	            try {
	            	price  									= Double.parseDouble(sEnteredValue) / divisor;
	            	enterAmountPriceFormattedOrig  			= Double.parseDouble(sEnteredValuePriceFormattedOrig) / divisor;
	            	userEnteredFloatAmountWithDecpos        = Double.parseDouble(saddEnterdValue) / divisor;
	            } catch (NumberFormatException e) {
		        	try {
		            	price                               = df.parse(sEnteredValue).doubleValue() / divisor;
		            	enterAmountPriceFormattedOrig  		= df.parse(sEnteredValuePriceFormattedOrig).doubleValue() / divisor;
		            	userEnteredFloatAmountWithDecpos	= df.parse(saddEnterdValue).doubleValue() / divisor;
		            } catch (ParseException e1) {
		            	if (logger.isDebugEnabled()) { 
		            		logger.debug("OOOOOOPS ERROR in BANKING-VALIDATOR 1!!!"); 
		            	}
		                // This exception is caught by the enclosing catch below, so it ends in a
		                // false result rather than leaving the method.
		                throw new ProcessingException(e1);
		            }
	            }
	            
	            if (logger.isDebugEnabled()) {
		            logger.debug("userEnteredFloatAmount formatted:"+df.format(userEnteredFloatAmountWithDecpos)+":");
		            logger.debug("FORMATTED price:"+df.format(price));
	            }
	            	
	            if (logger.isDebugEnabled()) { 
	            	logger.debug("countedAmntInclFloat:"+correctionMode);
	            }
            	
            	// When correctionmode is 1 the entered amount is compared alone; any other value
            	// adds the float first. Example: price 100.00 plus float 20.00 against a
            	// calculated 118.00 gives a difference of 2.00, which fails against a positive
            	// range of 1.00.
            	if (correctionMode == 1)
            		calculatedEnteredAmountWithDecPos = price;
            	else
            		calculatedEnteredAmountWithDecPos = price + userEnteredFloatAmountWithDecpos;

	            if (logger.isDebugEnabled()) { 
	            	logger.debug("FLOATVALUES medcurrnmbr (calculated):"+mediaKey+"value:"+calculatedEnteredAmountWithDecPos+"vs. calculated amount"+calculatedAmountWithDecpos + "nt actual difference is:" + (calculatedEnteredAmountWithDecPos - calculatedAmountWithDecpos) 
	        		+"RANGE is -> diffPosVal:"+posRange + "diffNegVal:"+negRange+"decPos:"+decPos);
	            }
            	
        
	        } catch (Exception e) {
	        	if (logger.isDebugEnabled()) { 
	        		logger.debug("OOOOOOPS ERROR in BANKING-VALIDATOR 2!!!"); 
	        	}
            	logger.error("", e);
            	// a float that is no number leaves the amounts unchecked: they don't pass and keep their values
            	return false;
	        }
			// End Float

	    }
	    // check the difference against the positive and the negative tolerance range
	    
	    if (((calculatedEnteredAmountWithDecPos - calculatedAmountWithDecpos) > posRange) || ((calculatedAmountWithDecpos - calculatedEnteredAmountWithDecPos) > negRange)) {
	    	
		    if (logger.isDebugEnabled()) {
	        	logger.debug("VALUE is out of Tolerance Range:"+(calculatedEnteredAmountWithDecPos - calculatedAmountWithDecpos)); 
	        }
		    // Both tests are strict, so a difference equal to the range passes: entered 101.00
		    // against a calculated 100.00 with a positive range of 1.00 is within tolerance.
		    validatedOK = false;
	    } else {
	    	if (logger.isDebugEnabled()){
	    		logger.debug("VALUE is within Tolerance Range");
	    	}
	    	validatedOK = true;
	    }
		// This is the same fourth rights digit as in doValidationRoutine; only when it is set is
		// the signed difference, entered minus calculated, written to diff_<n>.
		int extra3 = Integer.parseInt(FlowControlBank.getExtraAccessRights(p_crequest, p_conn).substring(3, 4));

	    if (extra3!=0) {
            if (logger.isDebugEnabled()) {
	    		logger.debug("WRITING BACK ->df.format((calculatedEnteredAmount - calculatedAmountFloat))"+df.format((calculatedEnteredAmountWithDecPos - calculatedAmountWithDecpos))); 
	    	}
	    	p_crequest.replaceParameter("diff_"+mediaKey,""+df.format((calculatedEnteredAmountWithDecPos - calculatedAmountWithDecpos)));
	    }
		// With addOnTop the amount field gets back the typed value while the sum goes to
		// totalmediaamnt_<n>; without it, both carry the entered amount.
		if (addOnTop) {
			if (logger.isDebugEnabled()){ 
				logger.debug("WRITING BACK -> df.format(enterAmountPriceFormattedOrig)"+df.format(enterAmountPriceFormattedOrig)); 
	    	}
		    p_crequest.replaceParameter("enteredmediaamnt_"+mediaKey,""+df.format(enterAmountPriceFormattedOrig));
		} else {
            if (logger.isDebugEnabled()) {
            	logger.debug("WRITING BACK -> df.format(enterAmountPriceFormattedOrig)"+df.format(price)); 
            }
			p_crequest.replaceParameter("enteredmediaamnt_"+mediaKey,""+df.format(price));
		}
		p_crequest.replaceParameter("float_"+mediaKey,""+df.format(userEnteredFloatAmountWithDecpos));
		p_crequest.replaceParameter("totalmediaamnt_"+mediaKey,""+df.format(userEnteredAmountWithDecpos));
    	return validatedOK;
    }   

}

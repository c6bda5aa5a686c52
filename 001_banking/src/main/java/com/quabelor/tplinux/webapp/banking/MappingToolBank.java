/*
 * Supplies initial values, input descriptors and show/hide decisions for the fields of the banking
 * and cash office pages. Each is picked by the prefix of a parameter name and by the request's id
 * parameter. getInputValue, getInputType and getShow read the logged-in employee and profile from
 * the session, and most of them read the profile's rights string through getExtraAccessRights,
 * where each character position is one flag. getInputValue also totals the cash office journal for
 * a media through getTotalSumFromCshofJrnl, which passes each row to format4Calculation to keep,
 * negate or drop its amount. Some branches overwrite request parameters with replaceParameter, so
 * later reads of those parameters in the same request see the new value, and all methods are
 * static and close their own statements but never the connection they are given.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class MappingToolBank 
{
    static String SVNid = "SVN$Id: MappingToolBank.java 8398 2008-05-23 11:59:33Z jdoe $";
	
	/**
	 * Each new instance reconfigures log4j from the file formed by PREFIXLOG and FILE; the static
	 * methods of this class never create an instance themselves, so they log with whatever
	 * configuration is already in place.
	 */
	public MappingToolBank()
	{
		//bootstrap logger
		PropertyConfigurator.configure(PREFIXLOG+FILE);		
	}
	
	//prepare logger
    private static final Logger logger = Logger.getLogger(MappingToolBank.class);
    static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
    static final String FILE = "log4j.conf";

	/**
	 * Holds the declare-for-others digit from the most recent getInputType call for an empnmbr
	 * field; being static, each such call from any request overwrites it.
	 */
	static int mayDeclareOther = 0;
	static String currentLoopVar = null;



    public static int storeValue( String id, 
                                  String value, 
                                  String paramMapping, 
                                  CRequest req, //the original request
                                  Connection con ) throws Exception
    {

      return 0;
    }

    public static String getFJS(String paramName, CRequest req, Connection con ) throws Exception
    {

        return "";
    }

	static int i = 0;

    /**
     * Returns the first matching branch's value for paramName, tested in order, or an empty string
     * when no prefix matches. The empnmbr branch for the balance, correct, pay-in and pay-out ids
     * must stay before the general empnmbr branch, or those ids would also depend on the
     * declare-for-others flag.
     */
    public static String getInputValue(String paramName, CRequest req, Connection con ) throws Exception
    {
        String result = "";

        if (paramName.startsWith("diffMayAccess"))
        {
        	String mayAccStr=getExtraAccessRights(req, con);
        	// Character index 3 of the rights string is tested, and any nonzero digit gives "1":
        	// "0001000" gives "1" and "0000000" gives "0". A non-digit at that position makes
        	// parseInt throw NumberFormatException.
        	if(Integer.parseInt(mayAccStr.substring(3,4))==0)
    		{
        		result="0";
    		}
        	else
        	{
        		result="1";
        	}
        }
        else if(paramName.startsWith("empnmbr") && ( req.getParameter("id").endsWith("CObalance1") ||
                                                   req.getParameter("id").endsWith("COcorrect1") ||
                                                   req.getParameter("id").endsWith("COpayin1")   ||
                                                   req.getParameter("id").endsWith("COpayout1") ) )
        {
            // For ids ending in CObalance1, COcorrect1, COpayin1 or COpayout1 the employee number
            // is always the session's own, whatever the profile's declare-for-others flag says.
            result=(String)req.getSession().getAttribute("empnmbr");
        }
        else if(paramName.startsWith("empnmbr"))
        {
            //check if declaring for somebody else is allowed
            int declareOther = Integer.parseInt(getExtraAccessRights(req, con).substring(1,2));
            // Character index 1 is the declare-for-others flag; with 0 the value is the logged-in
            // employee's number from the session.
            if(declareOther == 0)
            {
              result=(String)req.getSession().getAttribute("empnmbr");

            }
            else
            {
              // Any nonzero flag gives the literal text "select 1" in place of an employee number.
              result="select 1";
            }
        }
        else if(paramName.startsWith("empnmbr"))
        {
          result=(String)req.getSession().getAttribute("empprofile");

        }
        else if(paramName.startsWith("period"))
        {
            logger.debug("try to get current period from banking");

            // Ids containing CshrFuncDeclr propose the period after the last cashbal period of the
            // employee named in the request, so a last period of 41 gives "42". Every other id
            // takes the period held statically by FlowControlCashoffice.
            if(req.getParameter("id").indexOf("CshrFuncDeclr") != -1)
            {
                result=Integer.toString(DeclarationUpdateAction.getLastPeriod("cashbal", req.getParameter("empnmbr"), con)+1);
            }
            else
            {
              result=FlowControlCashoffice.period;
            }
        }

        //calculate the decimalseparator of the locale stored in the session
        else if(paramName.startsWith("decimalseparator"))
        {
            String currloc = (String)req.getSession().getAttribute("locale");
            logger.debug("currloc:"+currloc);

            // Only the first two characters of the session locale are used as the language.
            // "de_DE" becomes Locale("de"), whose separator ',' is returned. A null or shorter
            // locale string makes this line throw.
            Locale myCurrLoc = new Locale(currloc.substring(0,2));
            NumberFormat nf = NumberFormat.getInstance(myCurrLoc);
            // NumberFormat.getInstance need not return a DecimalFormat; in that case no separator
            // is read and the result stays empty.
            if (nf instanceof DecimalFormat)
            {
                DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
                logger.debug("dec symbol:"+dfs.getDecimalSeparator());
                result = ""+dfs.getDecimalSeparator();
            }
        }
        else if(paramName.startsWith("cshofamount"))
        {
          String mediaId = null;

          //the media id is the second token of the param name
          if (paramName.indexOf("_")!=-1)
          {
            // For "cshofamount_3" the first token "cshofamount" is skipped and "3" becomes the
            // media id; any further tokens are ignored.
            StringTokenizer st = new StringTokenizer(paramName, "_");
            st.nextToken();
            mediaId = st.nextToken();
          }

          // The journal is always summed for period 0. Without an underscore mediaId stays null,
          // Integer.parseInt throws NumberFormatException, and the exception passes to the caller.
          result = Long.toString(getTotalSumFromCshofJrnl(con, 0, Integer.parseInt(mediaId)));
        }

        return result;

    }


    /**
     * Returns the first 7 characters of cr_txt for the session's profile. The profile is
     * left-padded with zeros to 8 characters, so "42" is matched as "00000042". Returns "0000000"
     * (none of the rights) when no row matches. Only the first row is read. The callers
     * read these characters: index 1 is declare for others, 2 is accept differences, 3 is
     * diffMayAccess, 4 is allowed to balance and 5 is skip balancing.
     */
    private static String getExtraAccessRights(CRequest req, Connection con) throws SQLException{
		Session session = req.getSession();
		String mayAccStr = "0000000";
		
		String empprofile = (String)session.getAttribute("empprofile");
		
		PreparedStatement ps = con.prepareStatement("select substring(cr_txt from 1 for 7) from profil_sec where prog_name='99999999' and menu_level = lpad(?,8,'0')");
		// The statement is closed in the finally block even when setString or executeQuery throws.
		// The caller's connection is left open.
		try {
		ps.setString(1, empprofile);
		
		ResultSet res =  ps.executeQuery();
		if(res.next()){
			// Callers index into this text up to position 5, so a stored cr_txt shorter than six
			// characters makes their substring calls throw StringIndexOutOfBoundsException.
			mayAccStr = res.getString(1);
		}
		res.close();
		} finally {
			ps.close();
		}
		return mayAccStr;
	}


    /**
     * Returns a colon-separated input descriptor, or an empty string when no branch matches or
     * decpos is outside 0 to 4. The first matching prefix wins, so "floatcorr" must stay before
     * "float", which it also starts with; otherwise floatcorr fields would get the editable "+"
     * descriptor.
     */
    public static String getInputType(String paramName, CRequest req, Connection con)throws Exception
    {
        String result = "";


        if(logger.isDebugEnabled()) logger.debug("paramId START:"+paramName);

        if(paramName.startsWith("empnmbr") && ( req.getParameter("id").indexOf("Float") != -1 ||
                                               req.getParameter("id").indexOf("Pickup") != -1))
        {
        	// The result is stored in a static field, so it is shared by every call and every
        	// request. The check itself uses a local copy.
        	int declareOther = Integer.parseInt(getExtraAccessRights(req, con).substring(1,2));
        	mayDeclareOther = declareOther;
            // Only a flag of exactly 1 offers the selection list; 0 or any other digit gives a
            // plain text field.
            if(declareOther == 1)
            {
              result = "SELECT:callSelf:save";
            }
            else
            {
              result = "text";

              Session session = req.getSession();
              logger.debug("only allowed to do ourselfs:"+session.getAttribute("empnmbr"));

              // Overwrites the request's empnmbr with the session employee, so later reads of that
              // parameter during this request see the logged-in employee and not a submitted
              // number.
              req.replaceParameter("empnmbr", (String)session.getAttribute("empnmbr"));
            }
        }
        else if(paramName.startsWith("empnmbr"))
        {
            // Same decision as the Float/Pickup branch above, applied to every other id.
            int declareOther = Integer.parseInt(getExtraAccessRights(req, con).substring(1,2));
            mayDeclareOther = declareOther;
            if(declareOther == 1)
            {
              result = "SELECT:callSelf:save";
            }
            else
            {
              result = "text";

              Session session = req.getSession();
              logger.debug("only allowed to do ourselfs:"+session.getAttribute("empnmbr"));

              req.replaceParameter("empnmbr",(String)session.getAttribute("empnmbr"));
            }
        }
        else if(paramName.startsWith("floatcorr"))
        {
            // decpos picks the number format: values 0 to 4 give num0 to num4, so "2" gives
            // ":disabled:size=14:num2:save". An absent decpos falls back to price, and a
            // non-numeric one makes parseInt throw.
            if(req.getParameter("decpos")!=null)
            {
                int decpos = Integer.parseInt(req.getParameter("decpos"));
                if(decpos == 0)
                {
                    result = ":disabled:size=14:num0:save";
                }
                else if(decpos == 1)
                {
                    result = ":disabled:size=14:num1:save";
                }
                else if(decpos == 2)
                {
                    result = ":disabled:size=14:num2:save";
                }
                else if(decpos == 3)
                {
                    result = ":disabled:size=14:num3:save";
                }
                else if(decpos == 4)
                {
                    result = ":disabled:size=14:num4:save";
                }
            }
            else
            {
                result = ":disabled:size=14:price:save";
            }
        }
        else if(paramName.startsWith("enteredmedia") || paramName.startsWith("float"))
        {
            // Entered media and float amounts get the "+" prefix in place of ":disabled"; decpos
            // chooses the number format the same way as for floatcorr.
            if(req.getParameter("decpos")!=null)
            {
                int decpos = Integer.parseInt(req.getParameter("decpos"));
                if(decpos == 0)
                {
                    result = "+:size=14:num0:save";
                }
                else if(decpos == 1)
                {
                    result = "+:size=14:num1:save";
                }
                else if(decpos == 2)
                {
                    result = "+:size=14:num2:save";
                }
                else if(decpos == 3)
                {
                    result = "+:size=14:num3:save";
                }
                else if(decpos == 4)
                {
                    result = "+:size=14:num4:save";
                }
            }
            else
            {
                result = "+:size=14:price:save";
            }
        }
        else if(paramName.startsWith("mediaamnt") || paramName.startsWith("totalmediaamnt"))
        {
            // Media amounts and their totals use the same disabled descriptors as floatcorr.
            if(req.getParameter("decpos")!=null)
            {
                int decpos = Integer.parseInt(req.getParameter("decpos"));
                if(decpos == 0)
                {
                    result = ":disabled:size=14:num0:save";
                }
                else if(decpos == 1)
                {
                    result = ":disabled:size=14:num1:save";
                }
                else if(decpos == 2)
                {
                    result = ":disabled:size=14:num2:save";
                }
                else if(decpos == 3)
                {
                    result = ":disabled:size=14:num3:save";
                }
                else if(decpos == 4)
                {
                    result = ":disabled:size=14:num4:save";
                }
            }
            else
            {
                result = ":disabled:size=14:price:save";
            }
        }
        else if(paramName.startsWith("diff"))
         {
             // Every name starting with "diff" lands here, including a diffMayAccess field, which
             // therefore gets a disabled amount descriptor.
             if(req.getParameter("decpos")!=null)
             {
                 int decpos = Integer.parseInt(req.getParameter("decpos"));
                 if(decpos == 0)
                 {
                     result = ":disabled:size=14:num0:save";
                 }
                 else if(decpos == 1)
                 {
                     result = ":disabled:size=14:num1:save";
                 }
                 else if(decpos == 2)
                 {
                     result = ":disabled:size=14:num2:save";
                 }
                 else if(decpos == 3)
                 {
                     result = ":disabled:size=14:num3:save";
                 }
                 else if(decpos == 4)
                 {
                     result = ":disabled:size=14:num4:save";
                 }
             }
             else
             {
                 result = ":disabled:size=14:price:save";
             }
         }

        return result;

    }


    public static String getInputValues(String paramName, CRequest req, Connection con)throws Exception
    {
        return "";
    }

    /**
     * Returns "hidden" to hide a field, otherwise an empty string. Ids containing BankCO are
     * judged by the medias to balance. All other ids only affect the two balancing buttons, and
     * every other name gets an empty string.
     */
    public static String getShow(String paramName, CRequest req, Connection con)throws Exception
    {
        String result = "";

        if(logger.isDebugEnabled()) logger.debug("entering with paramId:"+paramName);

        //check if the mediacode of cashoffice should be considered
        //for the current job in which the request stands
        if(req.getParameter("id").indexOf("BankCO") != -1)
        {
            boolean checkOK = false;

            if(logger.isDebugEnabled()) logger.debug("check if media is in cshof_jrnl array:"+FlowControlCashoffice.medias2balance);

            // Keeps the last medias2balance entry equal to the parameter's media id, and stays "0"
            // when none matches.
            String currentMedia = "0";

            //check if the current media id value of the item which should
            //be displayed is in the array which contains the medias which should be balanced
            for(int z=0; z<FlowControlCashoffice.medias2balance.length; z++)
            {
              if(logger.isDebugEnabled() && FlowControlCashoffice.medias2balance[z] != null)
              {
                logger.debug("current mediaArray["+z+"]:"+FlowControlCashoffice.medias2balance[z]);
              }

              if(FlowControlCashoffice.medias2balance[z] != null)
              {
                //get the current item media id from the current paramId's value
                //this is what we want to check
                String paramMedia = paramName.substring(paramName.lastIndexOf("_")+1);

                if(logger.isDebugEnabled()) logger.debug("CHECKIN paramMedia"+paramMedia);

                // Null slots are skipped, and a match in any slot sets checkOK, so the order of
                // the array does not change whether the field is shown.
                if(paramMedia.equals(FlowControlCashoffice.medias2balance[z]))
                {
                  checkOK = true;
                  currentMedia = FlowControlCashoffice.medias2balance[z];
                  if(logger.isDebugEnabled()) logger.debug("check was ok for:"+paramName+" with FlowControlCashoffice.medias2balance[i]:"+FlowControlCashoffice.medias2balance[z]);
                }
              }
            }

            //the denomination list is only shown if the media is used,
            //has its denomination list flag set and the second currflags position is 1
            if(paramName.startsWith("denomlist") && checkOK)
            {
                // A denomination list for a matched media is shown only when the query yields
                // true: denlstflg is 1 on the used media row and the second currflags character is
                // 1. An empty result or a null or false value leaves checkOK false, which hides
                // it.
                checkOK = false;
                // currentMedia here is always a medias2balance entry, because this block runs only
                // after a match set checkOK.
                String queryDenomlist = "select (select denlstflg from media where medcurrnmbr="+currentMedia+" and used = '1') in (1) AND (select (select substring(currflags from 2 for 1)::int from media where medcurrnmbr="+currentMedia+") in (1))";
                if(logger.isDebugEnabled()) logger.debug("denomlist query for currentMedia:"+queryDenomlist);

                PreparedStatement sqlPrepDenomlist = con.prepareStatement(queryDenomlist);
                try
                {
                ResultSet rsDenomlist = sqlPrepDenomlist.executeQuery();

                if(rsDenomlist.next())
                {
                    if(rsDenomlist.getBoolean(1)){ checkOK = true; }
                }
                rsDenomlist.close();
                }
                finally
                {
                    sqlPrepDenomlist.close();
                }
            }

            if(logger.isDebugEnabled()) logger.debug("checkOK:"+checkOK+" for paramId"+paramName);


            //if the media is not in the array - hide the input and
            //set a dummy 0 value for amount and reason code params
            if(!checkOK)
            {
                // Hidden amount and reason-code fields are set to "0" in the request, so later
                // reads of these parameters during this request get a number.
                if(paramName.indexOf("mediaamnt") != -1 || paramName.indexOf("reasoncode") != -1)
                {
                    logger.debug("setting dummy value 0 for hidden paramId:"+paramName);
                    req.replaceParameter(paramName,"0");
                }
                logger.info("checkOK:"+checkOK+" for paramId:"+paramName);
                result = "hidden";
            }
        }
        else
        {
            // All three flags come from one rights lookup; each position must hold a digit or
            // parseInt throws NumberFormatException.
            String mayAccStr=getExtraAccessRights(req, con);

            int allowedToBalance = Integer.parseInt(mayAccStr.substring(4,5));
            int allowedToAccept = Integer.parseInt(mayAccStr.substring(2,3));
            String differencesOccured = (String)req.getSession().getAttribute("differences");
            int autoBalancing = 0;

            // autobalance is read from the banking configuration. With no row it stays 0, and a
            // non-numeric configvalue makes parseInt throw.
            PreparedStatement autobalancePS = con.prepareStatement("select configvalue from configtpl where subapp like 'banking' and configkey like 'autobalance'");
            try
            {
            ResultSet autobalancingRS =  autobalancePS.executeQuery();
            if(autobalancingRS.next())
            {
              autoBalancing = Integer.parseInt(autobalancingRS.getString(1));
            }
            autobalancingRS.close();
            }
            finally
            {
              autobalancePS.close();
            }


            int skipBalancing = Integer.parseInt(mayAccStr.substring(5,6));

            if(logger.isDebugEnabled())
            {
              logger.debug("autoBalancing is:"+autoBalancing);
              logger.debug("skipBalancing is:"+skipBalancing);
              logger.debug("acceptDifferences is:"+allowedToAccept);
              logger.debug("differencesOccured is:"+differencesOccured);


            }

            // With the accept-differences right, the button is shown when autobalance is 1 or skip
            // balancing is 0. Without that right the same test applies only while the session's
            // differences attribute is "0". For example, accept 0 with differences "2" hides it,
            // and accept 1 with autobalance 0 and skip 1 also hides it.
            if(paramName.startsWith("button_balance"))
            {
                if(allowedToAccept == 1)
                {
                    if(autoBalancing==1)
                    {
                        result = "";
                    }
                    else if(skipBalancing == 0)
                    {
                        result = "";
                    }
                    else
                    {
                        result = "hidden";
                    }
                }
                else
                {
                    // This path needs the session attribute "differences" to be set; if it is
                    // null, equals throws NullPointerException.
                    if(differencesOccured.equals("0"))
                    {
                        if(autoBalancing==1)
                        {
                            result = "";
                        }
                        else if(skipBalancing == 0)
                        {
                            result = "";
                        }
                        else
                        {
                            result = "hidden";
                        }
                    }
                    else
                    {
                        result = "hidden";
                    }
                }
            }
            else if(paramName.startsWith("button_nobalance"))
            {
                // The no-balance button shows only when the profile may balance and autobalance is
                // 0; allowed 1 with autobalance 1 hides it.
                if(allowedToBalance == 1)
                {
                    if(autoBalancing==0)
                    {
                        result = "";
                    }
                    else
                    {
                        result = "hidden";
                    }
                }
                else
                {
                    result = "hidden";
                }
            }
        }

        if(logger.isDebugEnabled()) logger.debug("returning:"+result);
        return result;

    }

    /**
	 * Sums the media amounts of the cash office journal for a period and media.
	 * @param con
	 * @param period
	 * @param medCurrNmbr
	 * @return the signed sum of the non statistical amounts
	 * @throws SQLException
	 */
	private static long getTotalSumFromCshofJrnl(Connection con, int period, int medCurrNmbr) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		long difference = 0;
		
		String query = "select rectype, bankfunctype, mediaamt from cshof_jrnl where " +
				"journal_period=? and medcurrnmbr=?";
		ps=con.prepareStatement(query);
		try {
		ps.setInt(1, period);
		ps.setInt(2, medCurrNmbr);
		
		rs = ps.executeQuery();
		
		// Each row adds its signed amount, and no rows give 0. For example, rows (12,0,500),
		// (12,1,200) and (12,2,999) give 500 - 200 + 0 = 300.
		while(rs.next()){
		
			int rectype = rs.getInt(1);
			int bankfunctype = rs.getInt(2);
			long mediaamnt = rs.getLong(3);

			// Long addition wraps around without error if the running total leaves the long range.
			difference+=format4Calculation(rectype, bankfunctype, mediaamnt);
			
		}
		// The sum is returned from inside try; the finally block still closes the result set and
		// the statement first.
		return difference;
		} finally {
			if(rs != null) rs.close();
			ps.close();
		}
	}
	
	/**
	 * @param rectype
	 * @param bankfunctype
	 * @param mediaamnt
	 * @return the amount to add: negated, unchanged or 0 for statistical values
	 */
	private static long format4Calculation(int rectype, int bankfunctype, long mediaamnt) {
		//
		//interpret the rectype and bankfunctype and based upon this decide if the media value
		//should be added as is, negated or not be summed at all
		//
	
		long formattedMediaamnt = mediaamnt;
		// Both flags start false, so a bankfunctype not listed under a known rectype is added
		// unchanged without a log entry, for example rectype 12 with bankfunctype 9.
		boolean negative = false;
		boolean statistical = false;

		if(rectype==12)
		{ 
			if(bankfunctype==2)      
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==3)   
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==5)       
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==0)   
			{
				negative = false;
				statistical = false;
			}
			else if(bankfunctype==1)    
			{
				negative = true;
				statistical = false;
			}
		}
		else if(rectype==80)
		{
			// Rectype 80 lists only 7 and 25, both statistical; any other bankfunctype is added as
			// it is.
			if (bankfunctype==7)      
			{
				negative = false;
				statistical = true;
			}
			else if (bankfunctype==25)      
			{
				negative = false;
				statistical = true;
			}
		}
		else if(rectype==81)
		{
			// Branches that set only negative leave statistical false. So under rectype 81, types
			// 17, 26 and 37 are added, 36 is subtracted, and 30 and 31 count as 0.
			if(bankfunctype==17)        
			{
				negative = false;
			}
			else if(bankfunctype==26) 
			{
				negative = false;
			}
			else if(bankfunctype==30) 
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==31)   
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==36)           
			{
				negative = true;
			}
			else if(bankfunctype==37)            
			{
				negative = false;
			}
		}
		else if(rectype==85)
		{
			// Under rectype 85, types 1 and 2 are subtracted, 7, 25, 30 and 31 count as 0, and 0,
			// 3, 35 and any unlisted type are added.
			if(bankfunctype==0) 
			{
				negative = false;
			}
			else if(bankfunctype==1)
			{
				negative = true;
			}
			else if(bankfunctype==2)  
			{
				negative = true;
			}
			else if(bankfunctype==3)    
			{
				negative = false;
			}
			else if(bankfunctype==7) 
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==25)
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==35)
			{
				negative = false;
			}
			else if(bankfunctype==30) 
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==31)   
			{
				negative = false;
				statistical = true;
			}
		}
		else if(rectype==86)
		{
			// Rectype 86 treats the same bankfunctypes exactly as rectype 81.
			if(bankfunctype==17)        
			{
				negative = false;
			}
			else if(bankfunctype==26) 
			{
				negative = false;
			}
			else if(bankfunctype==36)           
			{
				negative = true;
			}
			else if(bankfunctype==37)            
			{
				negative = false;
			}
			else if(bankfunctype==30) 
			{
				negative = false;
				statistical = true;
			}
			else if(bankfunctype==31)   
			{
				negative = false;
				statistical = true;
			}
		}
		else
		{
			// An unknown rectype is logged as an error, but its amount is still added with its own
			// sign because both flags stay false.
			logger.error("unrecognized type -> rectype:"+rectype+
							" bankfunctype:"+bankfunctype+
							" ... leave as is");
		}

		logger.debug("negative is "+negative);
		logger.debug("isStatistical is "+statistical);
		
		//all values are added but maybe the sign is wrong --> then negate the value
		if(!statistical)
		{
			if(negative)
			{
				logger.debug("negative - do negation");
				
				// The round trip through BigInteger and longValue gives the same result as plain
				// negation. For example, 200 becomes -200, and Long.MIN_VALUE negates to 2^63,
				// which longValue wraps back to Long.MIN_VALUE.
				BigInteger bi = new BigInteger( new Long(formattedMediaamnt).toString() );
				formattedMediaamnt = bi.negate().longValue();
			}
		}
		else
		{
			//values are not summed!
			logger.debug("stat value - do not sum");
			// Statistical rows return 0, so they leave the journal total unchanged.
			formattedMediaamnt = 0;
		}				
		
		logger.debug("returning formattedMediaamnt:"+formattedMediaamnt);
		return formattedMediaamnt;	
	}
}

/*
 * Handles a banking form save request: act picks a result text and the next form id from the
 * posted parameters, optionally initialises cashiers, and then builds the main-page URL whose
 * forwardURL parameter points at that form. Cashier initialisation locks each cashier by setting
 * employee.activepos to a nonzero value through changeActivePos4CDB, inserts one cashier row plus
 * 32 cashier_remain rows, and then sets activepos back to 0. act writes instance fields such as
 * id_orig and resultText and reads them back when it builds the forward URL, so each instance
 * carries per-request state between these steps.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SaveAction implements ThreadSafe
{
	/**
	 * Reconfigures log4j from the fixed file path each time an instance is created.
	 */
	public SaveAction()
	{
		PropertyConfigurator.configure(PREFIXLOG+FILE);
	}

	static String SVNid = "SVN$Id: SaveAction.java 7696 2008-03-10 15:35:17Z dev $";
	private static final Logger logger = Logger.getLogger(SaveAction.class);
	static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	static final String FILE = "log4j.conf";
	public static final String noSave = "no_save";
	public static final String saveOk = "save_ok";
	static final int SELECT_FOR_UPDATE = 1;
	static final int SELECT = 2;
	static final int UPDATE = 3;
	static final int INSERT = 4;
	static final int DELETE = 5;
	static final int SAVEAS_WARNING_OVERWRITE = -1;
	static final String KEY = "KEY:";
	static final String INSERT_SAVE = "INSERT:";
	boolean saveAs = false;
	Vector no_store = new Vector();
	/**
	 * Message key list handed to getReturnPresentationSaveDelete; act assigns it on every path
	 * before it is read.
	 */
	String resultText = null;
	String[] values = null;
	String[] parameterName = null;
	/**
	 * Reset to 0 at the start of each act call.
	 */
	int updateCount = 0;
	/**
	 * Form id placed in forwardURL. The TransferOffline branch never assigns it, so there it keeps
	 * whatever an earlier call left (null on a fresh instance).
	 */
	String id_orig = null;
	StringBuffer new_id = new StringBuffer();


	HashMap values2validate = null;
	HashMap differenceAmounts = null;

/** Handles the save request and returns the presentation URL to forward to */
  @SuppressWarnings("unchecked")
	public Map<String, String> act(Redirector redirector,
	                 SourceResolver resolver,
	                 Map objectModel,
	                 String src,
	                 Parameters par,
	                 Connection conn) throws Exception
	{
		// The caller receives a single entry under key "1" holding the full redirect URL.
		Map results = new HashMap();
		String FICTIV_VALUE = null;
		Request request = ObjectModelHelper.getRequest(objectModel);
		CRequest cRequest = new CRequest(request);
		Session session = request.getSession(false);
		//get locales
		Object[] locales = BASE.getLocales(conn, session, par);
		Locale locale = (Locale)locales[0];
		String locale_str = (String)locales[1];
		String paramLocale = cRequest.getParameter("locale");
		if (paramLocale == null)
			cRequest.addParameter("locale", locale_str);
			
		//get id: the form posted (the validation points id at the next form already)
		String id = cRequest.getParameter("lastId") != null ? cRequest.getParameter("lastId") : cRequest.getParameter("id");

		String contextPath = request.getContextPath();
		String mainURL = contextPath + "/banking/main.html";
		CRequest mainURLRequest = new CRequest(mainURL + "?");

		if(logger.isDebugEnabled())
			logger.debug("Locale is:"+ session.getAttribute("locale"));
		if(logger.isDebugEnabled())
			logger.debug("Locale is after:"+ locale);
			
		//checks if this a s save as id
		saveAs = cRequest.getParameter("id").endsWith("SaveAs");
		if(logger.isDebugEnabled())
			logger.debug("saveAs:"+ saveAs);

		updateCount = 0;
		StringBuffer IBM = new StringBuffer();
		StringBuffer HPI = new StringBuffer();
		String empParam  = "";
		String callField = cRequest.getParameter("callField");
		// Defaulting to "" makes the equals checks below reach the BankCshrFuncDeclr1 branch when
		// no callField is posted.
		if (callField == null)
			callField = "";
			
		//for the ID BankCshrFuncDeclr do something different
		if(id.startsWith("BankCshrFuncDeclr1") && !callField.equals("empnmbr") && !callField.equals("period"))
		{
			if(logger.isDebugEnabled())
				logger.debug("id is BankCshrFuncDeclr1");

      //get validation results from session
      boolean validation_ok = (Boolean) session.getAttribute("validationOK");
				// Parses the fourth character (index 3) of the rights string as a digit: for
				// example "0001000" gives 1 and selects the Diff form, while the default "0000000"
				// gives 0 and selects NoDiff.
				if (Integer.parseInt(getExtraAccessRights(cRequest, conn).substring(3,4)) == 0)
				{
					id_orig = "BankCshrFuncDeclrNoDiff1";
					if(logger.isDebugEnabled())
						logger.debug("logged in user is NOT allowed to see differences");
				}
				else
				{
					id_orig = "BankCshrFuncDeclrDiff1";
					if(logger.isDebugEnabled())
						logger.debug("logged in user is allowed to see differences");
				}
      // Both outcomes pass the same empnmbr; only the message key differs.
      if (validation_ok)
      {
        //create result text
        resultText = "i18n:validation_ok";
        empParam = "&empnmbr=" + cRequest.getParameter("empnmbr");
      }
      else
      {
        //create result text
        resultText = "i18n:validation_failed";
        empParam = "&empnmbr=" + cRequest.getParameter("empnmbr");
      }
		}
		else
		{
			if(id.indexOf("TransferOffline")!=-1)
			{
				if(logger.isDebugEnabled())
					logger.debug("TRANSFER OFFLINE VALUES");
				resultText = "i18n:no_action";
			}
			else if(id.indexOf("NewCshr")!=-1)
			{
				//init cashier-values
				cRequest.printAlphabetic(true);
				logger.debug("cashiers2lock:" + cRequest.getParameter("cashiers2lock"));
				// The returned text names which cashiers failed and which succeeded; empParam
				// stays "" on this path.
				resultText = initCashierValues(conn, cRequest.getParameterValues("cashiers2lock"));
				id_orig = cRequest.getParameter("lastId");
			}
			else
			{
				//set defaults from the request
				id_orig = cRequest.getParameter("lastId");
				empParam	= "&empnmbr=" + cRequest.getParameter("empnmbr");
				if(logger.isDebugEnabled())
					logger.debug("setting default forwardURL: id:"+id_orig+"empnmbr:"+empParam);
				resultText = "i18n:no_action";
			}
		}
		//replace forwardURL
		CRequest resultRequest = BASE.getReturnPresentationSaveDelete(conn, mainURL, resultText, cRequest);
		// IBM and HPI are still empty here, so they add nothing. With id_orig
		// "BankCshrFuncDeclrDiff1" and empnmbr 12 this gives
		// "formular.html?id=BankCshrFuncDeclrDiff1&empnmbr=12&redirectClass=com.%2b.FlowControlBank".
		resultRequest.replaceParameter("forwardURL", "formular.html?id="+id_orig+""+empParam+""+IBM+""+HPI+"&redirectClass="+"com.%2b.FlowControlBank");
		if(logger.isDebugEnabled())
			logger.debug("act forwardURL: formular.html?id="+id_orig+empParam+IBM+HPI);
		results.put("1", resultRequest.toString());
		return results;
	}

	
	
	
	
	/**
	 * Initialises each listed cashier. The cashier must exist and have activepos 0. The method
	 * locks it, inserts the rows and then unlocks it. It gathers cashier numbers into failure and
	 * success lists for the combined message.
	 */
	private String initCashierValues(Connection conn, String[] cashiers)
	throws Exception
	{
		String failed = "i18n:cashier_init_notok4:i18n: ";
		String success = " :i18n:cashier_init_ok4:i18n: ";
		String failedCashier = "";
		String successCashier = "";
		PreparedStatement ps_cashier = conn.prepareStatement("insert into cashier values(?)");
		PreparedStatement ps_cashier_remain = conn.prepareStatement("insert into cashier_remain values(?,?)");
		PreparedStatement ps_activePos = conn.prepareStatement("select activepos from employee where empnmbr=?");
		try
		{
		// A null array skips the loop and the method returns "".
		for (int i=0; cashiers != null && i<cashiers.length; i++)
		{
			logger.debug("handling empnmbr:" + cashiers[i]);
			//get activepos first or lock it at all as concurrent sign on could take place
			int cashier = Integer.parseInt(cashiers[i]);
			ps_activePos.setInt(1, cashier);
			ResultSet rs = ps_activePos.executeQuery();
			if (rs.next())
			{
				int activePos = rs.getInt(1);
				// A nonzero activepos counts as in use, so the cashier is reported as failed
				// without any inserts.
				if (activePos==0)
				{
					//lock cashier by setting activepos
					if (changeActivePos4CDB(conn, cashier, 32767))
					{
						ps_cashier.setInt(1, cashier);
						int rows = ps_cashier.executeUpdate();
						if (rows==1)
						{
							boolean remainOk = true;
							// Inserts media rows 0 to 31. Every row is attempted even after one
							// fails, and any failure marks the cashier as failed.
							for (int j=0; j<32; j++)
							{
								ps_cashier_remain.setInt(1, cashier);
								ps_cashier_remain.setInt(2, j);
								rows = ps_cashier_remain.executeUpdate();
								if (rows!=1)
								{
									logger.error("cashier "+cashier+" update of cashier_remain(media:"+j+") failed");
									remainOk = false;
								}
							}
							if (remainOk)
								successCashier += ", " + cashier;
							else
								failedCashier += ", " + cashier;
						}
						else
						{
							logger.error("cashier "+cashier+" update of cashier failed");
							failedCashier += ", " + cashier;
						}
						//unlock cashier anyway
						if (changeActivePos4CDB(conn, cashier, 0))
							logger.debug("successfull unlocking of cashier:"+cashier);
						else
							logger.error("cashier "+cashier+" was not unlocked");
							
					}
					else
					{
						failedCashier += ", " + cashier;
						logger.error("cashier "+cashier+" locking failed, probably concurrent sign on?!");
					}
				}
				else
				{
					failedCashier += ", " + cashier;
					logger.error("cashier "+cashier+" has activepos:"+activePos);
				}
			}
			else
			{
				failedCashier += ", " + cashier;
				logger.error("cashier "+cashier+" does not exist");
			}
			rs.close();
		}
		}
		finally
		{
			ps_cashier.close();
			ps_cashier_remain.close();
			ps_activePos.close();
		}
		// The substring(2) calls drop the leading ", ". For example, if 5 fails and 3 and 4
		// succeed, the result is "i18n:cashier_init_notok4:i18n: 5 - :i18n:cashier_init_ok4:i18n:
		// 3, 4"; the separator appears only when both lists are non-empty.
		return 	(failedCashier.equals("") ? "" : failed+failedCashier.substring(2)) + 
			((failedCashier.equals("") || successCashier.equals("")) ? "" : " - ") + 
			(successCashier.equals("") ? "" : success+successCashier.substring(2));
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Returns the first 7 characters of cr_txt from profil_sec for prog_name '99999999', or
	 * "0000000" (none of the rights) when no row matches.
	 */
	private static String getExtraAccessRights(CRequest cRequest, Connection conn) throws SQLException
	{
		String accessRights = "0000000";
		PreparedStatement psgetMenuLevel = conn.prepareStatement("select substring(cr_txt from 1 for 7) from profil_sec where prog_name='99999999' and menu_level = lpad(?,8,'0')");
		try
		{
			// The session's empprofile is left-padded to 8 zeros in SQL, for example "12" becomes
			// "00000012".
			psgetMenuLevel.setString(1, (String)cRequest.getSession().getAttribute("empprofile"));
			ResultSet rsMenuLevel = psgetMenuLevel.executeQuery();
			if(rsMenuLevel.next())
				accessRights = rsMenuLevel.getString(1);
			rsMenuLevel.close();
		}
		finally
		{
			psgetMenuLevel.close();
		}
		return accessRights;
	}
	
	
	
	
	
	
	
	
	/**
	 * Sets employee.activepos for one cashier. It returns true only when the final employee update
	 * changes exactly one row. Whenever getServerNum.sh outputs anything other than "1", it first
	 * copies the row into employee_cdbtemp, sets activepos there, and starts backfill.sh for the
	 * employee table.
	 */
	private boolean changeActivePos4CDB(Connection conn, int cashier, int activePos) throws Exception
	{
		boolean result = false;
		ResultSet rs = null;
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		process = runtime.exec("/home/tplinux/webapp/bin/getServerNum.sh");
		// Waits for the script to finish before reading its first output line.
		process.waitFor();
		BufferedReader br = new BufferedReader(new InputStreamReader(process
				.getInputStream()));
		String s = br.readLine();
		br.close();
		process.getErrorStream().close();
		process.getOutputStream().close();
		if (s == null)
			throw new Exception("getServerNum.sh returns nothing!");
		if (!s.equals("1")) {
			// update activepos via temp table and backfill
			PreparedStatement ps_cdb_insert = conn
					.prepareStatement("insert into employee_cdbtemp select 0, * from employee where empnmbr='"
							+ cashier + "'");
			try {
				ps_cdb_insert.executeUpdate();
			} finally {
				ps_cdb_insert.close();
			}
			PreparedStatement ps_cdb_update = conn
					.prepareStatement("update employee_cdbtemp set activepos="
							+ activePos + " where empnmbr='" + cashier + "'");
			try {
				ps_cdb_update.executeUpdate();
			} finally {
				ps_cdb_update.close();
			}
			// backfill complete table
			process = runtime.exec("/home/tplinux/postgresql/bin/backfill.sh employee");
		}

		PreparedStatement ps_update = conn
				.prepareStatement("update employee set activepos=" + activePos
						+ " where empnmbr='" + cashier + "'");
		// enableBackfill sits in the finally block, so it runs even if the update throws.
		BASE.skipBackfill(conn);
		try {
			int rows = ps_update.executeUpdate();
			if (rows==1)
				result = true;
		} finally {
			BASE.enableBackfill(conn);
			ps_update.close();
		}
		logger.debug("changed cashier (" + cashier + ") activepos to:" + activePos);
		return result;
	}
	
	
	
	
	
	
}

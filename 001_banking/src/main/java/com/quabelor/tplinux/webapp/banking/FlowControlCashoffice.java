package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FlowControlCashoffice {

	protected static int retentionperiodco = 0;
	protected static int autobalanceco = 0;
	protected static int showreportco = 0;
	protected static int correctionreplaceco = 0;

	protected static boolean cashiersLockedByCO = false;
	protected static boolean mediasFlaggedByCO = false;

	protected static String period;

	private static final String BLOCKED = "blocked";
	private static final String OPEN = "Open";

	protected static String[] medias2balance = new String[32];

	static String SVNid = "SVN$Id: FlowControlCashoffice.java 8714 2008-06-20 08:46:00Z dev $";
	private static final Logger logger = Logger.getLogger(FlowControlCashoffice.class);
	final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	final static String FILE = "log4j.conf";

	static boolean notInProduction = false;
	static String oldTimeStamp = "";

	public FlowControlCashoffice() {
		PropertyConfigurator.configure(PREFIXLOG + FILE);
	}

	/**
	 * prevents to use the back-button during sensitive operations
	 * 
	 * @param httpRequest
	 * 
	 * @return CRequest
	 */
	static public CRequest redirect(CRequest httpRequest, Connection con) throws Exception {
		CRequest redirectRequest = httpRequest;
		logger.debug("entering with:" + redirectRequest);
		logger.debug("cashiersLockedByCO:" + cashiersLockedByCO);
		logger.debug("mediasFlaggedByCO:" + mediasFlaggedByCO);
		logger.debug("returning:" + redirectRequest);

		// check, whether system is running in production mode (uppd on port 11000)
		Process cmd = Runtime.getRuntime().exec("/home/tplinux/bin/test_uppd 11000");
		cmd.waitFor();
		cmd.getInputStream().close();
		cmd.getOutputStream().close();
		cmd.getErrorStream().close();
		if (cmd.exitValue() != 0) {
			// turn back to "requested" site and send alert
			CRequest returnRequest = new CRequest("/" + httpRequest.getSubApp() + "/" + "main.html");
			returnRequest.addParameter("title", "i18n:system_not_in_production");
			redirectRequest = returnRequest;
			notInProduction = true;
			logger.warn("SYSTEM IS NOT IN PRODUCTION ... banking functions are not allowed!");
		} else {
			notInProduction = false;

			boolean inhibitback = false;
			// get the flag value of the current page --
			// NOTE: the last field of the actual page track this.timestamp
			// calculated by java script during onLoad()!
			// Usually we check against the old value of timestamp (oldTimeStamp),
			// but there are special cases (callField=""), that have no forms
			// (the home-button is such an example)!
			if (httpRequest.getParameter("flagtime") != null) {
				logger.debug("old timestamp from page:" + httpRequest.getParameter("flagtime"));
				logger.debug("current server timestamp:" + oldTimeStamp);
				// validate old and new timestamp
				if (httpRequest.getParameter("flagtime").equals(oldTimeStamp)) {
					// back button hit and old form page!
					logger.warn("DO NOT ALLOW THIS ACTION ... user pressed back button!");
					inhibitback = true;
				}
				// the flag doesn't exist when the page comes immediately home or
				// redirect
				// can be in two cases:
				// 1.flag is '&callField=' (this is a totally different form, so we
				// should not validate)
				// 2.The page really is empty (we were immediately home)
				if (httpRequest.getParameter("callField") == null) {
					// if the flag is null, then the page is totally empty
					oldTimeStamp = httpRequest.getParameter("flagtime");
				} else if (httpRequest.getParameter("callField").length() == 0) {
					// 1.form with empty field calling redirect functionality -->
					// set flag to POST value
					oldTimeStamp = httpRequest.getParameter("flagtime");
				}
			}
			logger.debug("httpRequest.getRequestURI()" + httpRequest.getRequestURI());
			// special handling, because the declare and correction has several forms - we must set the resetvalue before redirect
			if (httpRequest.getRequestURI().indexOf("Declr1save") != -1
					|| httpRequest.getRequestURI().indexOf("Corr1save") != -1) {
				// determine the current backbutton status
				// not already set yet
				inhibitback = false;
				oldTimeStamp = "";
			}
			if (inhibitback) {
				// 1.BACK BUTTON INHIBIT
				String base = httpRequest.getRequest().getContextPath();
				redirectRequest = new CRequest(base + "/banking/main.html?title=i18n:goback_is_not_allowedCO");
				logger.debug("LAST ID-----------" + httpRequest.getParameter("lastId"));
				String lastId = httpRequest.getParameter("lastId");
				if (lastId.indexOf("balance") != -1) {
					// 1a. cleanup from the balancing operation
					cleanup(con);
					lastId = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccBalance1";
				} else if (lastId.indexOf("correct") != -1) {
					// 1b.take current id and transfer it to the new uri
					lastId = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccCorrect1";
				} else if (lastId.indexOf("payin") != -1) {
					// 1c.take current id and transfer it to the new uri
					lastId = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayin1";
				} else if (lastId.indexOf("payout") != -1) {
					// 1d.take current id and transfer it to the new uri
					lastId = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayout1";
				}
				redirectRequest.addParameter("forwardURL", lastId);
			}
		}

		return redirectRequest;
	}// end redirect

	
	
	/**
	 * takes action to existing requests/pages
	 * 
	 * @param param
	 * 
	 * @return Map
	 */
	public Map<String, String> act(Redirector redirector, SourceResolver resolver, Map objectModel, String src,
			Parameters param, Connection con) throws Exception {

		String base = null;
		boolean quit = false;

		Request httpRequest = ObjectModelHelper.getRequest(objectModel);

		Map<String, String> HMap = new HashMap<String, String>();
		CRequest callerRequest = new CRequest(httpRequest);

		// check, whether system is running in production mode (uppd on port 11000)
		Process cmd = Runtime.getRuntime().exec("/home/tplinux/bin/test_uppd 11000");
		cmd.waitFor();
		cmd.getInputStream().close();
		cmd.getOutputStream().close();
		cmd.getErrorStream().close();
		if (cmd.exitValue() != 0) {
			// turn back to "requested" site and send alert
			CRequest returnRequest = new CRequest("/" + callerRequest.getSubApp() + "/" + "main.html");
			returnRequest.addParameter("title", "i18n:system_not_in_production");
			HMap.put("1", returnRequest.toString());
			notInProduction = true;
			logger.warn("SYSTEM IS NOT IN PRODUCTION ... banking functions are not allowed!");
		} else {
			boolean correction = false;
			boolean payin = false;
			boolean payout = false;
			/** set when coming from driectbalancing page */
			boolean balance = false;

			// get all global configvalues needed pertinent to cashoffice-operations
			readGlobalParams(con);

			// create new redirectRequest form page to derive target from
			base = httpRequest.getContextPath(); // e.g. /tplinux
			// redirect in any case to the main page of banking
			String target = "";
			target = base + "/banking/main.html";
			CRequest redirectRequest = new CRequest(target + "?");
			logger.debug("entering with:" + callerRequest);
			logger.debug("URI:" + callerRequest.getRequestURI());

			// Set correct title attribute dependent on caller, whether caller is
			// payin or payout
			if (callerRequest.getRequestURI().endsWith("correction.html")) {
				redirectRequest.addParameter("title", "i18n:correction_attempted");
				correction = true;
				logger.debug("correction is:" + correction);
			} else if (callerRequest.getRequestURI().endsWith("payin.html")) {
				redirectRequest.addParameter("title", "i18n:payin_attempted");
				payin = true;
				logger.debug("payin is:" + payin);
			} else if (callerRequest.getRequestURI().endsWith("payout.html")) {
				redirectRequest.addParameter("title", "i18n:payout_attempted");
				payout = true;
				logger.debug("payout is:" + payout);
			} else if (callerRequest.getRequestURI().endsWith("balancing.html")) {
				redirectRequest.addParameter("title", "i18n:balancing_attempted");
				balance = true;
				logger.debug("balance is:" + balance);
			} else if (callerRequest.getRequestURI().endsWith("quit.html")) {
				redirectRequest.addParameter("title", "i18n:quit_attempted");
				quit = true;
				logger.debug("quit is:" + quit);
			}

			// no update has set the co-period yet (or one was posted without journal_period): the current one
			if (period == null) period = AccountingUpdateAction.CURRENT_PERIOD;
			logger.debug("coPeriod:" + period + "&&&&&&&&&&&&&&&&&&&&&&&");

			/** derived if current period is the co-period */
			boolean areWeInCoPeriod = false;

			if ((balance || correction) && (period.equals("0"))) {
				areWeInCoPeriod = true;
			}

			// lock all cashiers, if balancing was initiated
			if (areWeInCoPeriod) {
				if (!cashiersLockedByCO) {
					// try to lock cashiers
					if (AccountingUpdateAction.lockAllCashiers(con)) {
						cashiersLockedByCO = true;
						logger.debug("locked all cashiers:" + cashiersLockedByCO);
					} else {
						logger.debug("locking of all cashiers failed ... some are still locked or signed on");
						redirectRequest.replaceParameter("title", "i18n:cashier_lock_failed");
					}
				} else {
					logger.debug("locking of all cashiers failed ... we have previously locked them ourselves");
					redirectRequest.replaceParameter("title", "i18n:cashier_already_locked_by_us");
				}
			}

			// collect the medias, which the user marked in the page, if the
			// cashiers are locked, the operation runs outside the co-period
			// or payin or payout was called
			if (cashiersLockedByCO || !areWeInCoPeriod || payin || payout) {
				if (!quit) {
					// preset, if no medias for the actual operation were found
					boolean noEntry = true;

					logger.debug("creating media-array");
					int checker = 0;
					medias2balance = new String[32];
					fillMediaArray(callerRequest, checker, con);
					{
						logger.debug("media-array.length:" + medias2balance.length);
						for (int i = 0; i < medias2balance.length; i++) {
							if (medias2balance[i] != null) {
								logger.debug("current medcurrnmbr:" + medias2balance[i]);
								checker++;
							}
						}
						logger.debug("mediaCount:" + checker);
					}

					if (checker > 0) {
						noEntry = false;
						if (balance) {
							// try to lock media_entries of actual cashiercurrency-number (see database) 
							logger.debug("attempt to flag entries");
							mediasFlaggedByCO = AccountingUpdateAction.flagCOentry4Balance(con, medias2balance,
									period, BLOCKED);
						} else {
							mediasFlaggedByCO = false;
						}
						if (mediasFlaggedByCO) {
							// FLAGGED!
							redirectRequest = new CRequest("/banking/formular.html?id=BankCObalance1");
						} else if (correction) {
							redirectRequest = new CRequest("/banking/formular.html?id=BankCOcorrect1");
							redirectRequest.addParameter("journal_period", callerRequest.getParameter("journal_period"));
						} else if (payin) {
							redirectRequest = new CRequest("/banking/formular.html?id=BankCOpayin1");
							redirectRequest.addParameter("journal_period", callerRequest.getParameter("journal_period"));
						} else if (payout) {
							redirectRequest = new CRequest("/banking/formular.html?id=BankCOpayout1");
							redirectRequest.addParameter("journal_period", callerRequest.getParameter("journal_period"));
						}
					} else if (noEntry) {

						redirectRequest.replaceParameter("title", "i18n:no_medias_choosen");
						redirectRequest.addParameter("backbutton", "i18n:go-back");	
					}
				} // end !quit
			}

			// QUIT action
			// this is called apart from declaraction period!
			if (quit) {
				cleanup(con);

				// (re)set title according to locking result
				if (!cashiersLockedByCO && !mediasFlaggedByCO) {
					redirectRequest.replaceParameter("title", "i18n:quit_ok");
				} else {
					redirectRequest.replaceParameter("title", "i18n:quit_error");
				}

				String urlPart = "";

				// take current id and transfer it to the new uri
				// this is for the quit button to get to the page where the quit-button was pressed
				if (((urlPart = callerRequest.getParameter("rid")) != null)) {
					redirectRequest.replaceParameter("forwardURL", "/banking/"
							+ "formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=" + urlPart);
				} else {
					// when the user is on another window (e.g.header or menue) and activates the quit-button,
					// we will provide the opportunity to leave with a dialog to the balancing page
					redirectRequest
							.replaceParameter("forwardURL",
									"/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id="
											+ "CBankCOAccBalance1");
				}
			}
			logger.debug("returning:" + redirectRequest);
			HMap.put("1", redirectRequest.toString());

		}// else
		
		return HMap;
	}// end act()

	/**
	 * takes action to reset all ressources used during the session
	 * 
	 * @param con
	 */
	protected static void cleanup(Connection con) throws Exception {
		logger.debug("quit actions ... cashiersLockedByCO:" + cashiersLockedByCO + " mediasFlaggedByCO:"
				+ mediasFlaggedByCO);

		if (cashiersLockedByCO) {
			// unlock all cashiers
			if (AccountingUpdateAction.unlockAllCashiers(con)) {
				cashiersLockedByCO = false;
			} else {
				cashiersLockedByCO = true;
			}
		} else {
			// we are here, because quit action was hit without even locking the cashiers.
			logger.debug("attempted to unlock all cashiers, but cashiersLockedByCO=" + cashiersLockedByCO
					+ " so no unlocking!");
		}

		if (mediasFlaggedByCO) {
			// drop the lock if present
			if (AccountingUpdateAction.flagCOentry4Balance(con, medias2balance, period, OPEN)) {
				/** PERFORM RESET MARK ! */
				mediasFlaggedByCO = false;
			}
		}
	}

	/** fill media array */
	private void fillMediaArray(CRequest callerRequest, int count, Connection con) throws SQLException {
		logger.debug("URI:" + callerRequest.getRequestURI());
		if (callerRequest.getRequestURI().indexOf("PrepareCObalancing") != -1) {
			// for automatic balancing provide unchecked medias
			String query = "select medcurrnmbr" + " from media"
					+ " where substring(currflags from 3 for 1)::int in (1)";
			PreparedStatement preStat2 = con.prepareStatement(query);
			try {
				ResultSet result2 = preStat2.executeQuery();
				while (result2.next()) {
					logger.debug("adding autodeclare medias");
					callerRequest.addParameter(result2.getInt(1) + "", "on");
				}
			} finally {
				preStat2.close();
			}
		}
		Enumeration enumParams = callerRequest.getParameterNames();

		while (enumParams.hasMoreElements()) {
			String param = (String) enumParams.nextElement();
			try {
				if (!param.equals("toggle") && !param.equals("checkall") && !param.equals("journal_period")) {
					logger.debug("filling with param:" + param);
					medias2balance[count] = String.valueOf(Integer.parseInt(param));
					count++;
				}
			} catch (Exception e) {
				logger.info("Parameter " + param + " is a hidden field and not a media checkbox.");
			}

		}// end while
	}

	/**
	 * read in parameters out of the database 
	 *
	 * @param con
	 * @return boolean
	 */
	private boolean readGlobalParams(Connection con) throws SQLException {
		// start query
		boolean coConfigParamsExist = false;
		ResultSet result = null;
		String query = "select configkey, configvalue" + " from configtpl"
				+ " where subapp like 'banking'";
		PreparedStatement preStat = con.prepareStatement(query);
		try {
		result = preStat.executeQuery();

		while (result.next()) {
			// get recordset
			String key = result.getString(1);
			String value = result.getString(2);
			// assign class variables
			if (key.equals("retentionperiodco")) {
				retentionperiodco = Integer.parseInt(value);
			} else if (key.equals("autobalanceco")) {
				autobalanceco = Integer.parseInt(value);
			} else if (key.equals("showreportco")) {
				showreportco = Integer.parseInt(value);
			} else if (key.equals("correctionreplaceco")) {
				correctionreplaceco = Integer.parseInt(value);
			}
			coConfigParamsExist = true;
		}
		} finally {
			preStat.close();
		}
		return coConfigParamsExist;
	}
}// end classFlowControlCashoffice

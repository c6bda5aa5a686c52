/*
 * Books a cashier's banking entries into the database and returns the URL to redirect to. act
 * matches substrings of the request URI and calls one routine. moveRowsFromTables copies a
 * cashier's remain and main rows into stat or cashbal. updateUserEntries corrects cashbal_remain
 * in place. The offline-transfer methods move media amounts to another cashier, and
 * updateTransaction4Cashiers books a float or pickup per media. These routines also write
 * cshof_jrnl, cshof_jrnl_cdbtemp and payments rows. Per-request state sits in instance fields, and
 * the two moveRowsFromTables calls of one request share timestamps through them, so the remain
 * table must be moved first.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.banking.exceptions.CashierOfflineTransferFailedException;
import com.quabelor.tplinux.webapp.banking.exceptions.UpdatePaymentFailedException;
import com.quabelor.tplinux.webapp.banking.model.BankFunc;
import com.quabelor.tplinux.webapp.banking.model.BankFuncSetting;
import com.quabelor.tplinux.webapp.banking.model.CashierBankFunc;
import com.quabelor.tplinux.webapp.banking.model.Media;
import com.quabelor.tplinux.webapp.banking.model.TerminalBankFunc;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DeclarationUpdateAction implements ThreadSafe {

	static String SVNid = "SVN$Id: DeclarationUpdateAction.java 8951 2008-07-24 10:23:40Z devuser $";

	private static final Logger logger = Logger
			.getLogger(DeclarationUpdateAction.class);

	/**
	 * act calls PropertyConfigurator.configure with this fixed path on every request, so log4j
	 * re-reads this file each time.
	 */
	final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	final static String FILE = "log4j.conf";

	/**
	 * Rounding methods a media can carry. Every basis computation applies Math.ceil for ROUND_UP,
	 * Math.floor for ROUND_DOWN, Math.rint for ARITHMETIC_ROUNDING and nothing for NO_ROUNDING.
	 */
	final int NO_ROUNDING = 0;
	final int ROUND_UP = 1;
	final int ROUND_DOWN = 2;
	/**
	 * Transaction kinds for updateTransaction4Cashiers. They share numbers with ROUND_UP and
	 * ROUND_DOWN but are only compared against iTransactionType, never against a round method.
	 */
	final int PICKUP = 1;
	final int FLOAT = 2;
	final int ARITHMETIC_ROUNDING = 3;

	/**
	 * Subtype values written into cshof_jrnl rows: CASHIER_FLOAT and CASHIER_PICKUP by float and
	 * pickup bookings, CASHIER_BALANCING and CASHIER_DECLR_WO_BANLANCING by moveRowsFromTables,
	 * and CASHIER_CORR_WO_BANLANCING by updateUserEntries. The literal subtypes "30" and "31" used
	 * for float and difference entries equal CASHIER_START_FLOAT and CASHIER_DIFF.
	 */
	static final int CASHIER_BALANCING = 26;
	static final int CASHIER_CORR_WO_BANLANCING = 25;
	static final int CASHIER_DECLR_WO_BANLANCING = 7;
	static final int CASHIER_DIFF = 31;
	static final int CASHIER_START_FLOAT = 30;
	static final int CASHIER_FLOAT = 1;
	static final int CASHIER_PICKUP = 0;
	/**
	 * Values written into the type column of cshof_jrnl rows and passed to the payment routines as
	 * recType. The literal "85" used for correction differences equals SVR__DIALOG_BANKFUNC.
	 */
	static final int SVR__DIALOG_BANKFUNC = 85;
	static final int SVR__DIALOG_BALANCINGFUNC = 86;

	/**
	 * Round method of the media being handled. updateUserEntries, transferValuesInsertOnly and
	 * updateTransaction4Cashiers overwrite it per media, while moveRowsFromTables shadows it with
	 * a local variable.
	 */
	int roundMethod = ARITHMETIC_ROUNDING;
	/**
	 * Filled per media row by moveRowsFromTables and run only after the source rows are deleted.
	 * act creates both maps afresh per request, and a repeated key:counter replaces the earlier
	 * statement.
	 */
	HashMap<Object, StringBuffer> updateFloatsMap = null; // "key:counter" ->
															// cashier_remain
															// statement
	HashMap insertFloatsMap = null;

	/**
	 * After a moveRowsFromTables call, timeMillis holds only the millisecond remainder within
	 * timeSeconds. oldTimeMillis keeps the full time of a move into stat_remain so that the
	 * following move into stat reuses it. act puts timeSeconds into the CashierZ report link.
	 */
	long timeMillis = 0;
	long oldTimeMillis;
	long timeSeconds;
	/**
	 * i18n message key that act hands to BASE.getReturnPresentationSaveDelete.
	 */
	String resultText = null;
	/**
	 * Row count of the latest executeUpdate; transferValues and transferValuesInsertOnly sum
	 * statement counts into it.
	 */
	int updateCount = 0;
	/**
	 * Form id the user returns to, derived in act from the incoming id parameter.
	 */
	String id_orig;
	/**
	 * Appended to the plain form URL. append_id1 carries the same value with one more level of
	 * percent-encoding because it sits inside the backid value of a report URL.
	 */
	String append_id = "redirectClass=com.%2b.FlowControlBank"; // redirect
																// parameter

	String append_id1 = "redirectClass=com.%252b.FlowControlBank"; // redirect
																	// parameter
																	// (encoded
																	// twice)

	String translationsLocale;
	/**
	 * True while only the amounts entered per media are transferred between cashiers.
	 * transferValues and transferValuesInsertOnly read it to decide which columns move.
	 */
	boolean offlineTransferEnteredValues = false;
	/**
	 * Period shown in the report after the update. moveRowsFromTables sets it to the new period
	 * and updateUserEntries to the corrected one, for this request only.
	 */
	String currentPeriod = null;

	/**
	 * Statement templates for cshof_jrnl and cshof_jrnl_cdbtemp with ? placeholders for type,
	 * subtype, basis and amount, plus a timestamp in the moveRowsFromTables form. The four-string
	 * updateCshofJrnl overloads bind them, so a template for the current media must be built
	 * before those overloads are called.
	 */
	private StringBuffer updateQueryCshofJrnl = new StringBuffer("");
	private StringBuffer updateQueryCshofJrnlCDB = new StringBuffer("");

	/**
	 * Resolves locale and return form, then dispatches on substrings of the request URI. On
	 * success it calls setCashierLocked(false) and builds the redirect. Order matters: any URI
	 * containing "Stat" is treated as a stat move or offline transfer before CorrCashBal,
	 * DeclrCashBal, FloatUpdate and PickupUpdate are tried. A URI matching none leaves every flag
	 * false, which yields the failed message.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> act(final Redirector redirector,
			final SourceResolver resolver, final Map objectModel,
			final String source, final Parameters parameters,
			final Connection connection) throws Exception

	{

		PropertyConfigurator.configure(PREFIXLOG + FILE);

		offlineTransferEnteredValues = false; // reset every time, when this
												// action is called

		Map<String, String> mapResult = new HashMap<String, String>();


		/* Getting the HttpRequest object */
		Request httpRequest = ObjectModelHelper.getRequest(objectModel);
		CRequest httpRequest1 = new CRequest(httpRequest);

		// BASE.getLocales returns the Locale at index 0, which feeds the NumberFormat used for
		// entered amounts, and the translations locale name at index 1.
		Object[] localeArr = BASE.getLocales(connection, httpRequest
				.getSession(false), parameters);
		Locale locale = (Locale) localeArr[0];
		NumberFormat format = NumberFormat.getInstance(locale);
		translationsLocale = (String) localeArr[1];

		// The checks run in order, so an id containing both Declr and Pickup returns to the
		// declaration form, and any unmatched id returns to the correction form. A missing id
		// parameter throws NullPointerException here.
		String id = httpRequest1.getParameter("id");

		if (id.indexOf("Declr") != -1) {
			id_orig = "BankCshrFuncDeclrStart";
		} else if (id.indexOf("TransferOffline") != -1) {
			id_orig = "BankCshrFuncTransferOfflineValues1";
		} else if (id.indexOf("Pickup") != -1) {
			id_orig = "BankCshrFuncPickupStart";
		} else if (id.indexOf("Float") != -1) {
			id_orig = "BankCshrFuncFloatStart";
		} else {
			id_orig = "BankCshrFuncCorr1";
		}

		String getUrl = httpRequest.getContextPath() + "/banking/main.html";
		CRequest returnRequest = new CRequest(getUrl + "?");

		if (logger.isDebugEnabled())
			logger.debug("entering with id:" + id);

		boolean update_main_Ok = false;
		boolean update_remain_Ok = false;
		boolean floatUpdate_Ok = false;

		String sourceURL = httpRequest1.getRequestURI();
		String term = null;
		if (logger.isDebugEnabled())
			logger.debug("UPDATE ACTION: sourceURL:" + sourceURL);

		// empnmbr is both the cashier whose rows are moved and the source of an offline transfer;
		// transferto names the receiving cashier.
		String key = httpRequest1.getParameter("empnmbr");

		String transferFromEmpNmbr = key;

		String transferToEmpNmbr = httpRequest1.getParameter("transferto");

		// New maps on every request, so float statements queued by an earlier request are not run
		// again.
		updateFloatsMap = new HashMap<Object, StringBuffer>();
		insertFloatsMap = new HashMap<Object, StringBuffer>();

		if (sourceURL.indexOf("Stat") != -1) {
			if (sourceURL.indexOf("TransferOffline") != -1) {
				if (logger.isDebugEnabled())
					logger.debug("OFFLINE TRANSFER ...");

				// If the receiving cashier already has a cashier row, only its cashier_remain rows
				// are merged, via updateOfflineValues. Otherwise new rows are created for both
				// cashier and cashier_remain. ValuesSome in the URI limits the transfer to the
				// amounts entered per media.
				if (cashierEntryExits(httpRequest1.getParameter("transferto"),
						connection)) {
					if (logger.isDebugEnabled())
						logger
								.debug("OFFLINE TRANSFER ... cashier exists");

					if (sourceURL.indexOf("ValuesSome") != -1) {
						offlineTransferEnteredValues = true;
						if (logger.isDebugEnabled())
							logger
									.debug("OFFLINE TRANSFER ... transfer entered amounts only to existing cashier");

						update_remain_Ok = updateOfflineValues(connection,
								transferFromEmpNmbr, transferToEmpNmbr,
								httpRequest1, format, true, "cashier_remain");
						// Only cashier_remain is touched on this path, so the main flag is forced
						// true for the success check below.
						update_main_Ok = true;
					} else {
						if (logger.isDebugEnabled())
							logger
									.debug("OFFLINE TRANSFER ... transfer complete amounts to existing cashier");

						update_remain_Ok = updateOfflineValues(connection,
								transferFromEmpNmbr, transferToEmpNmbr,
								httpRequest1, format, false, "cashier_remain");
						update_main_Ok = true;
					}
				} else {
					if (logger.isDebugEnabled())
						logger
								.debug("OFFLINE TRANSFER ... cashier does not exist");
					if (sourceURL.indexOf("ValuesSome") != -1) {
						offlineTransferEnteredValues = true;

						if (logger.isDebugEnabled())
							logger
									.debug("OFFLINE TRANSFER ... transfer entered amounts only (inserts)");

						// The cashier table is copied in entered-values mode on both paths for a
						// new cashier; only the cashier_remain call switches with ValuesSome.
						update_main_Ok = insertOfflineValues(connection,
								transferFromEmpNmbr, transferToEmpNmbr,
								httpRequest1, format, true, "cashier");
						update_remain_Ok = insertOfflineValues(connection,
								transferFromEmpNmbr, transferToEmpNmbr,
								httpRequest1, format, true, "cashier_remain");
					} else {
						if (logger.isDebugEnabled())
							logger
									.debug("OFFLINE TRANSFER ... transfer complete amounts, new entry");

						update_main_Ok = insertOfflineValues(connection,
								transferFromEmpNmbr, transferToEmpNmbr,
								httpRequest1, format, true, "cashier");
						update_remain_Ok = insertOfflineValues(connection,
								transferFromEmpNmbr, transferToEmpNmbr,
								httpRequest1, format, false, "cashier_remain");

					}

				}

			} else // stat declaration
			{

				String toTable;
				String fromTable;
				// In FlowControlBank.correctionMode the cashbal tables are moved into stat instead
				// of the cashier tables.
				if (FlowControlBank.correctionMode) {
					fromTable = "cashbal_remain";
					toTable = "cashbal";
				} else {
					fromTable = "cashier_remain";
					toTable = "cashier";
				}
				if (logger.isDebugEnabled())
					logger.debug("UPDATE ACTION ... FOR STAT");

				connection.setAutoCommit(false);
				// Remain rows go first, in one transaction with the main rows. That call saves the
				// current time in oldTimeMillis, and the following move into stat reuses it, so
				// stat rows and stat_remain rows carry the same creation second.
				update_remain_Ok = moveRowsFromTables(connection, "key", key,
						fromTable, "stat_remain", httpRequest1, format);
				update_main_Ok = moveRowsFromTables(connection, "key", key,
						toTable, "stat", httpRequest1, format);

				// moveRowsFromTables rolls back only when it catches an exception itself; a false
				// result from either move is rolled back here.
				if (update_remain_Ok && update_main_Ok)
					connection.commit();
				else
					connection.rollback();

			}

		} else if (sourceURL.indexOf("CorrCashBal") != -1) {
			if (logger.isDebugEnabled())
				logger.debug("UPDATE ACTION ... FOR CASHBAL");

			// Corrects the stored cashbal_remain rows in place for the period in the request.
			// updateUserEntries commits or rolls back on its own, and the main flag is forced
			// true.
			update_remain_Ok = updateUserEntries(connection, "key", key,
					"cashbal_remain", "cashbal_remain", httpRequest1, format);
			update_main_Ok = true;

		} else if (sourceURL.indexOf("DeclrCashBal") != -1) {
			if (logger.isDebugEnabled())
				logger
						.debug("UPDATE ACTION ... FOR CASHBAL directly from DECLARATION");

			if (logger.isDebugEnabled())
				logger
						.debug("UPDATE ACTION ... FOR CASHBAL: ...trying insert from cashier_remain to cashbal_remain");

			// Declaration straight into cashbal runs in one transaction. The remain rows are
			// copied and deleted, and the cashier row is copied, deleted and re-inserted by
			// moveRowsFromTables with its current grand totals zeroed.
			connection.setAutoCommit(false);

			update_remain_Ok = moveRowsFromTables(connection, "key", key,
					"cashier_remain", "cashbal_remain", httpRequest1, format);
			if (logger.isDebugEnabled())
				logger
						.debug("UPDATE ACTION ... FOR CASHBAL: ...trying insert from cashier to cashbal");

			update_main_Ok = moveRowsFromTables(connection, "key", key,
					"cashier", "cashbal", httpRequest1, format);

			if (update_main_Ok && update_remain_Ok)
				connection.commit();
			else
				connection.rollback();
		} else if (sourceURL.indexOf("FloatUpdate") != -1) {
			if (logger.isDebugEnabled())
				logger.debug("cashier float update called");
			// Float and pickup bookings report through floatUpdate_Ok only; the other two flags
			// stay false.
			floatUpdate_Ok = updateTransaction4Cashiers(connection,
					httpRequest1, format, FLOAT);
		} else if (sourceURL.indexOf("PickupUpdate") != -1) {
			if (logger.isDebugEnabled())
				logger.debug("cashier float update called");
			floatUpdate_Ok = updateTransaction4Cashiers(connection,
					httpRequest1, format, PICKUP);
		}

		if (logger.isDebugEnabled())
			logger.debug("UPDATE ACTION ... UPDATED results:update_remain_Ok:"
					+ update_remain_Ok + "update_main_Ok:" + update_main_Ok);

		// setCashierLocked(false, ...) is reached only on success; a failed update leaves it
		// uncalled.
		if (update_remain_Ok && update_main_Ok) {
			FlowControlBank.setCashierLocked(false, connection, key);

			if (logger.isDebugEnabled())
				logger.debug("act ---> UPDATE ACTION ... UPDATED SUCCESSFULLY");

			resultText = "i18n:update_ok";
			FlowControlBank.setCashierLocked(false, connection, key);
		} else if (floatUpdate_Ok) {

			resultText = "i18n:update_ok";
			FlowControlBank.setCashierLocked(false, connection, key);
		} else {
			resultText = "i18n:update_failed";
		}

		// The returned request carries the message; its forwardURL parameter is replaced below
		// depending on rights and URI.
		CRequest result = BASE.getReturnPresentationSaveDelete(connection,
				getUrl, resultText, httpRequest1);

		// depending on the extra access rights a report is displayed after
		// the update; the inner redirect values are encoded
		int displayReports = 0;
		// The seventh character of the extra access rights string is a digit flag: 1 sends the
		// user to a report after the update, anything else back to the form. The string needs at
		// least seven characters and a digit there, or substring or parseInt throws.
		String extraRights = FlowControlBank.getExtraAccessRights(httpRequest1,
				connection);

		displayReports = Integer.parseInt(extraRights.substring(6, 7));
		if (logger.isDebugEnabled())
			logger
					.debug("act ---> UPDATE ACTION ... SHOW REPORT AFTER DECLARE:"
							+ displayReports);

		if (displayReports == 1) {
			logger.debug("currentPeriod:" + currentPeriod);

			// The report is chosen by URI substring in order. CashBalUpdate shows the cashbal
			// report for currentPeriod. SomeStatUpdate and AllStatUpdate must be tested before
			// StatUpdate, which they both contain; they show CashierX for the receiving cashier.
			// StatUpdate shows CashierZ filtered by the creation second in timeSeconds and by the
			// cashier's highest stat period, which is read after the move. Each report link
			// carries backid so the report can return to the form.
			if (sourceURL.indexOf("CashBalUpdate") != -1)
				result
						.replaceParameter(
								"forwardURL",
								"/reports/CashierXcashbalPeriod.html?t3.empnmbr_le="
										+ key
										+ "&t3.empnmbr_ge="
										+ key
										+ "&period_ge="
										+ currentPeriod
										+ "&period_le="
										+ currentPeriod
										+ "&backid=/banking/formular.html?id="
										+ id_orig + "&" + "appendid="
										+ append_id1);
			else if (sourceURL.indexOf("SomeStatUpdate") != -1
					|| sourceURL.indexOf("AllStatUpdate") != -1)
			{
				// When currentPeriod is null the link is built with an empty period_ge and no
				// period_le.
				if (currentPeriod != null)
					result.replaceParameter("forwardURL",
							"/reports/CashierX.html?t3.empnmbr_le="
									+ transferToEmpNmbr
									+ "&t3.empnmbr_ge="
									+ transferToEmpNmbr
									+ "&period_ge="
									+ currentPeriod
									+ "&period_le="
									+ currentPeriod
									+ "&backid=/banking/formular.html?id="
									+ id_orig + "&" + "appendid=" + append_id1);

				else
					result
							.replaceParameter(
									"forwardURL",
									"/reports/CashierX.html?t3.empnmbr_le="
											+ transferToEmpNmbr
											+ "&t3.empnmbr_ge="
											+ transferToEmpNmbr
											+ "&period_ge="
											+ "&backid=/banking/formular.html?id="
											+ id_orig
											+ "&" + "appendid=" + append_id1);

			} else if (sourceURL.indexOf("StatUpdate") != -1)
				result
						.replaceParameter(
								"forwardURL",
								"/reports/CashierZ.html?t3.empnmbr_le="
										+ key
										+ "&t3.empnmbr_ge="
										+ key
										+ "&creationdatetimeseconds_eq="
										+ timeSeconds
										+ "&period_ge="
										+ getLastPeriod("stat", httpRequest1
												.getParameter("empnmbr"),
												connection)
										+ "&period_le="
										+ getLastPeriod("stat", httpRequest1
												.getParameter("empnmbr"),
												connection)
										+ "&backid=/banking/formular.html?id="
										+ id_orig + "&" + "appendid="
										+ append_id1);

			else
				result.replaceParameter("forwardURL", "formular.html?id="
						+ id_orig + "&" + append_id);

		} else {
			// Without report rights the user always returns to the form named by id_orig.
			result.replaceParameter("forwardURL", "formular.html?id="
					+ id_orig + "&" + append_id);

		}

		// extract result URL from the object
		// Callers read the redirect URL under key "1".
		mapResult.put("1", result.toString());
		return mapResult;

	}

	/***************************************************************************
	 * 
	 * private method to move the rows from a source table to a target table
	 * 
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	private boolean moveRowsFromTables(Connection con, String keyname,
			String key, String srcTable, String targetTable, CRequest httpRequest,
			NumberFormat format) throws SQLException, ParseException {

		// Each source row holds one media of the cashier and becomes one INSERT into targetTable,
		// rebuilt column by column. Moves into a remain table also book payments and cshof_jrnl
		// rows per media. copyOk ends as the result of the latest row's insert, then the delete
		// and float steps can turn it false. With no source rows it stays false.
		boolean copyOk = false;

		// The session's empnmbr is passed to the payment routines as loginName.
		String loginName = (String) httpRequest.getSession().getAttribute("empnmbr");

		try {

			// numericValue normalises the key before it is concatenated into SQL. A non-numeric
			// key throws, which ends in the catch below with a rollback and false.
			key = numericValue(key);

			PreparedStatement pstSrc;

			// cashbal and cashbal_remain hold rows per period, so only the period named in the
			// request is moved into stat or stat_remain. Sources from the cashier tables are read
			// without a period filter.
			if (targetTable.indexOf("stat") != -1
					&& srcTable.indexOf("cashier") == -1) {
				pstSrc = con.prepareStatement("select * from " + srcTable
						+ " where " + keyname + "=" + key + " and period="
						+ numericValue(httpRequest.getParameter("period")));
			} else
				pstSrc = con.prepareStatement("select * from " + srcTable
						+ " where " + keyname + "=" + key);

			logger.debug("pstSrc:" + pstSrc);
			ResultSet rsGetValues = pstSrc.executeQuery();
			ResultSetMetaData metaData = rsGetValues.getMetaData();
			int noOfColumns = metaData.getColumnCount();
			
			int correctionmode = 0;
			int correctionreplace = 0;

			// correctionreplace 0 adds a counted amount to the one already stored. correctionmode
			// 1 means the counted amount includes the float, which is then subtracted. Both stay 0
			// when configtpl has no such banking row.
			ResultSet rsConfig = con
					.prepareStatement(
							"select configkey, configvalue from configtpl where subapp like 'banking'")
					.executeQuery();
			while (rsConfig.next()) {
				String configkey = rsConfig.getString(1);
				String configvalue = rsConfig.getString(2);

				if (configkey.equals("correctionmode"))
					correctionmode = Integer.parseInt(configvalue);
				else if (configkey.equals("correctionreplace"))
					correctionreplace = Integer.parseInt(configvalue);
			}

			if (logger.isDebugEnabled())
				logger.debug("executin:" + rsGetValues.getStatement());

			// Per-media settings. They are overwritten for each row whose media lookup succeeds;
			// otherwise they keep the previous row's values or these defaults.
			float drateExchg = 1;
			int roundMethod = ARITHMETIC_ROUNDING;
			int autoDeclare = 0;
			int mediaCurrFlag = 0;

			long changeVal = 0;
			int changeFlag = 0;

			// Current grand totals of the row, remembered so the prev columns of the re-created
			// cashier row can include them.
			long cash_posgrandtotamnt = 0;
			long cash_neggrandtotamnt = 0;

			// for cshof_jrnl_cdbtemp && cshof_jrnl insert
			StringBuffer insertQueryCshofJrnlBuffer = null;
			// The statements for cshof_jrnl_cdbtemp and the zero-total cashier row; the cashier
			// row statement is executed only when the source is the cashier table.
			StringBuffer insertQueryCshofJrnlCdbTempBuffer = null;
			StringBuffer insertQueryCdbCashier = null;

			if (logger.isDebugEnabled())
				logger.debug("MOVE TABLES ---> from: " + srcTable + " to "
						+ targetTable);

			// Set only for cashbal_remain sources. UpdatePaymentTable then books balancing
			// payments into that period instead of newPeriod.
			int periodValue = 0;
			// The new period is one above the highest period the cashier has in cashbal or stat.
			// currentPeriod passes it to the report link in act.
			int newPeriod = getNewPeriod(con, httpRequest);

			logger.debug("new period is " + newPeriod);

			currentPeriod = "" + newPeriod;

			// valuesPrefix supplies leading target columns that the source row does not provide,
			// and startvalue skips source columns the prefix replaces. A ? in the prefix stands
			// for the employee name, which is bound from nameValues.
			int startvalue = 1;
			String valuesPrefix;
			String prefixEmpName = null;

			// Rows moved into cashbal_remain copy every source column, so no prefix is needed; the
			// time of this move is noted for the cshof_jrnl rows.
			if (targetTable.indexOf("cashbal_remain") != -1) {
				valuesPrefix = "";

				timeMillis = System.currentTimeMillis(); // take time from remain update for later timestamps for cashbal
				// Splits the time into whole seconds and a millisecond remainder; for example,
				// 5004 ms gives timeSeconds 5 and timeMillis 4.
				timeSeconds = timeMillis / 1000;
				timeMillis = timeMillis - timeSeconds * 1000;

			} else if (targetTable.indexOf("cashbal") != -1) {
				// cashbal rows from the cashier table start with the cashier number, a 0 and a
				// placeholder for the employee name.
				valuesPrefix = numericValue(httpRequest.getParameter("empnmbr")) 
				+ ", "+ "0, ?, ";
				prefixEmpName = String.valueOf(httpRequest.getParameter("empname"));
			} else if (targetTable.equals("stat") && srcTable.equals("cashbal")) {

				// Stat rows from cashbal reuse the time saved by the preceding move into
				// stat_remain. startvalue 3 skips the first two cashbal columns, which the prefix
				// replaces with the cashier number, seconds, microseconds and two zeros. No name
				// placeholder is used here.
				if (timeMillis == 0) {
					// maybe something went wrong
					timeMillis = System.currentTimeMillis();
					if (logger.isDebugEnabled())
						logger
								.error("ERROR timeMillis was NOT taken from remain-update ... SOMETHING WENT WRONG");

				} else
					timeMillis = oldTimeMillis;

				if (logger.isDebugEnabled())
					logger.debug("total-millis:" + timeMillis);

				// The saved time becomes the stat row's creation stamp in seconds and
				// microseconds; for example, a remainder of 4 ms gives micros 4000.
				timeSeconds = timeMillis / 1000;
				timeMillis = timeMillis - timeSeconds * 1000;
				long micros = timeMillis * 1000;

				if (logger.isDebugEnabled()) {
					logger.debug("CASHBAL->STAT BRANCH:");
					logger.debug("micros:" + micros);
					logger.debug("millis:" + timeMillis);
					logger.debug("seconds:" + timeSeconds);
				}

				valuesPrefix = numericValue(httpRequest.getParameter("empnmbr")) + ", "
				+ timeSeconds + ", " + micros + ", 0, 0, ";
				startvalue = 3;

			} else if (targetTable.equals("stat") && srcTable.equals("cashier")) {

				// Stat rows from the cashier table take the same reused stamp, and here the prefix
				// also holds the employee name placeholder.
				if (timeMillis == 0) {
					// maybe something went wrong
					timeMillis = System.currentTimeMillis();
					if (logger.isDebugEnabled())
						logger
								.error("ERROR timeMillis was NOT taken from remain-update ... SOMETHING WENT WRONG");

				} else
					timeMillis = oldTimeMillis;

				if (logger.isDebugEnabled())
					logger.debug("total-millis:" + timeMillis);

				timeSeconds = timeMillis / 1000;
				timeMillis = timeMillis - timeSeconds * 1000;
				long micros = timeMillis * 1000;

				if (logger.isDebugEnabled()) {
					logger.debug("CASHIER->STAT BRANCH:");
					logger.debug("micros:" + micros);
					logger.debug("millis:" + timeMillis);
					logger.debug("seconds:" + timeSeconds);
				}

				valuesPrefix = numericValue(httpRequest.getParameter("empnmbr")) + ", "
				+ timeSeconds + ", " + micros + ", 0, 0, ?, ";
				prefixEmpName = String.valueOf(httpRequest.getParameter("empname"));

			} 
			else {
				// The remaining case is remain rows moved into stat_remain. The current time is
				// taken here and kept in oldTimeMillis for the move into stat that act runs next.
				timeMillis = System.currentTimeMillis(); // save time of
															// remain-update to
															// take it for later
															// updates
				oldTimeMillis = timeMillis;
				if (logger.isDebugEnabled())
					logger.debug("total-millis:" + timeMillis);

				timeSeconds = timeMillis / 1000;
				timeMillis = timeMillis - timeSeconds * 1000;
				long micros = timeMillis * 1000;

				if (logger.isDebugEnabled()) {
					logger.debug("ELSE BRANCH:");
					logger.debug("micros:" + micros);
					logger.debug("millis:" + timeMillis);
					logger.debug("seconds:" + timeSeconds);
				}

				valuesPrefix = numericValue(httpRequest.getParameter("empnmbr")) + ", "
								+ timeSeconds + ", " + micros + ", 0, 0, ?, ";
				prefixEmpName = String.valueOf(httpRequest.getParameter("empname"));

			}

			logger.debug("BEFORE source RS-while loop");

			int dialogType = 0;
			int cshofJrnlDialogType = 0;
			int typenumber4Cashier = 0;

			// Media 0's decimal places serve as the internal scale of every basis value computed
			// below.
			Media media = new Media(0, con);

			// each row refers to a specific media of the cashier
			while (rsGetValues.next()) {

				// For cashbal_remain sources, the period being closed is kept for
				// UpdatePaymentTable.
				if (srcTable.indexOf("cashbal_remain") != -1) {
					periodValue = Integer.parseInt(httpRequest
							.getParameter("period"));
				}

				StringBuffer updateQueryBuffer = new StringBuffer("insert into "
												+ targetTable + " values (" + valuesPrefix);
				// Values for the ? placeholders in order: the prefix's employee name first, then
				// one for each empname column.
				List<String> nameValues = new ArrayList<String>();
				if (prefixEmpName != null)
					nameValues.add(prefixEmpName);
				// Rebuilds the cashier row with the current grand totals zeroed and the previous
				// totals raised by them. It is only executed when the source is the cashier table,
				// after that row is deleted.
				insertQueryCdbCashier = new StringBuffer("insert into cashier values ('"
												+ numericValue(httpRequest.getParameter("empnmbr")) + "', ");

				String _float = "";
				String _mediaAmnt = "";
				String _mediaBasis = "";
				String _floatBasis = "";
				long lmediaBasis = 0;
				long lmediaAmnt = 0;
				String keyToFormat = "";
				String _mediaAmntFromTable = "";
				String _mediaBasisFromTable = "";
				int CntMediaAmntZeroFlag = 0;
				int CntMediaBasisZeroFlag = 0;

				// Only remain targets read entered amounts and media settings. For other targets
				// _float stays empty, which keeps them out of the float statements below.
				if (targetTable.indexOf("remain") != -1) {
					// Stored amount and basis before the move, subtracted later to get the payment
					// difference.
					lmediaAmnt = rsGetValues.getLong("mediaamnt"); // before update ... save amount
					lmediaBasis = rsGetValues.getLong("mediabasis");// before update ... save amount
					keyToFormat = null;

					// The media number is the row's counter plus one. keyToFormat stays null when
					// the lookup does not return that number.
					Media media1 = new Media(rsGetValues.getInt("counter") + 1, con);

					if (media1.getMediaNumbr() == rsGetValues.getInt("counter") + 1) {
						keyToFormat = ":num" + media1.getDecPos();
						
						drateExchg = media1.getDrateExchg();
						roundMethod = media1.getRoundMethod();
						autoDeclare = media1.getAutoDeclare();
						mediaCurrFlag = media1.getMedcurrFlag();

						changeVal = media1.getChangeVal();
						changeFlag = media1.getChangeFlag();
					}
					
					// The cshof_jrnl type and payment type follow the target. Moving into
					// stat_remain uses typenumber 5 from cashier_remain and 9 from other sources;
					// moving into cashbal_remain uses typenumber 4.
					if (targetTable.equals("stat_remain")) {
						dialogType = SVR__DIALOG_BALANCINGFUNC;

						if (srcTable.equals("cashier_remain")) {
							typenumber4Cashier = 5;
						} else {
							typenumber4Cashier = 9;
						}
						cshofJrnlDialogType = CASHIER_BALANCING;

					} else if (targetTable.equals("cashbal_remain")) {
						dialogType = SVR__DIALOG_BANKFUNC;
						typenumber4Cashier = 4;
						cshofJrnlDialogType = CASHIER_DECLR_WO_BANLANCING;
					}

					if (targetTable.equals("stat_remain")
							|| targetTable.equals("cashbal_remain")) {
						// for simultanously insert into cshof_jrnl
						logger.debug("simultanously building query for cshof_jrnl!");

						CntMediaAmntZeroFlag = 0;
						CntMediaBasisZeroFlag = 0;

						// Shared templates for float and difference entries, with ? for type and
						// subtype. Placeholders for basis, amount and timestamp are appended after
						// the column loop. The storedata subselect fills the first column.
						updateQueryCshofJrnl = new StringBuffer(
								"insert into cshof_jrnl "
								+ "values ((select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
								+ "?,0," //type
								+ numericValue(httpRequest.getParameter("empnmbr"))
								+ ","
								+ timeSeconds
								+ ","
								+ "?," //subtype
								+ (rsGetValues.getInt("counter") + 1)
								+ ","
								+ mediaCurrFlag
								+ ","
								+ drateExchg
								+ ",");

						updateQueryCshofJrnlCDB = new StringBuffer(
								"insert into cshof_jrnl_cdbtemp "
								+ "values ('0',"
								+ "(select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
								+ "?,0," //type
								+ numericValue(httpRequest
								.getParameter("empnmbr"))
								+ ","
								+ timeSeconds
								+ ","
								+ "?," //subtype
								+ (rsGetValues.getInt("counter") + 1)
								+ ","
								+ mediaCurrFlag
								+ ","
								+ drateExchg
								+ ",");

						// Fixed-value cshof_jrnl entry for the counted amount. Its basis and
						// amount are appended after the column loop.
						insertQueryCshofJrnlBuffer = new StringBuffer(
								"insert into cshof_jrnl "
								+ "values ((select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
								+ dialogType //type
								+ ",0,"
								+ numericValue(httpRequest.getParameter("empnmbr")) + ","
								+ timeSeconds + ","
								+ cshofJrnlDialogType //subtype
								+ ","
								+ (rsGetValues.getInt("counter") + 1) + ","
								+ mediaCurrFlag + "," + drateExchg + ",");

						insertQueryCshofJrnlCdbTempBuffer = new StringBuffer(
								"insert into cshof_jrnl_cdbtemp "
								+ "values ('0',"
								+ "(select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
								+ dialogType + ",0,"
								+ numericValue(httpRequest.getParameter("empnmbr")) + ","
								+ timeSeconds + ","
								+ cshofJrnlDialogType //subtype
								+ "," + (rsGetValues.getInt("counter") + 1)
								+ "," + mediaCurrFlag + "," + drateExchg + ",");

					}

					// A floatcorr field overrides the normal float field for the same media, and a
					// missing or empty float counts as 0.
					if (httpRequest.getParameter("floatcorr_"
							+ (rsGetValues.getInt("counter") + 1) + "_store") != null) {
						_float = httpRequest.getParameter("floatcorr_"
								+ (rsGetValues.getInt("counter") + 1) + "_store");
						logger.debug("floatcorr_:" + _float);
					} else {
						_float = httpRequest.getParameter("float_"
								+ (rsGetValues.getInt("counter") + 1));
						logger.debug("float_:" + _float);
					}

					if (_float == null || _float.length() == 0)
						_float = "0";

					// The counted amount entered for this media; a missing or empty field counts
					// as 0.
					_mediaAmnt = httpRequest
							.getParameter("enteredmediaamnt_"
									+ (rsGetValues.getInt("counter") + 1));
					if (_mediaAmnt == null || _mediaAmnt.length() == 0)
						_mediaAmnt = "0";
				}

				// Counted basis and amount collected for the fixed cshof_jrnl entries, each
				// followed by ", ".
				StringBuffer cshofPaymentsBufferMediaAmnt = new StringBuffer("");
				StringBuffer cshofPaymentsBufferMediaBasis = new StringBuffer("");

				// fetch all values from columns for a cashier
				for (int i = startvalue; i <= noOfColumns; i++) {

					if (metaData.getColumnName(i).equals("cntmediaamnt")) {
						Vector vector = new Vector(1);
						vector.add(httpRequest.getParameter("id"));

						if (logger.isDebugEnabled())
							logger
									.debug("datatype for current media:"
											+ keyToFormat + "roundMethod is:"
											+ roundMethod);

						// Both entered texts go through BASE.parseNum with the media's ":num" key
						// and the locale format; the results are later read with Long.parseLong.
						_mediaAmnt = BASE.parseNum(keyToFormat,
								format, _mediaAmnt);
						_float = BASE.parseNum(keyToFormat, format,
								_float);
	
						// add the counted value to the value found in the table
						if (correctionreplace == 0) {
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: we will add instead of replace");

							long dbCntAmount = rsGetValues.getLong("cntmediaamnt");

							if (logger.isDebugEnabled())
								logger.debug("UPDATE: value in table:" + dbCntAmount);
							
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: value in counted:" + _mediaAmnt);

							long tmpLastValue = Long.parseLong(_mediaAmnt);

							tmpLastValue = tmpLastValue + dbCntAmount;

							if (logger.isDebugEnabled())
								logger.debug("UPDATE: value counted added:" + tmpLastValue);

							_mediaAmnt = tmpLastValue + "";
						}
						
						// With correctionmode 1, the float is taken out of the counted total; for
						// example, 5500 with a float of 500 writes 5000.
						if (correctionmode == 1) {
							// we will have to substract the float from
							// entered total which contains also the float

							if (logger.isDebugEnabled())
								logger
										.debug("UPDATE: counted Amount includes Float, we will have to substract it ..");
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: counted Amount:"
										+ _mediaAmnt);
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: float Amount:" + _float);

							long lMediaTotAmount = Long.parseLong(_mediaAmnt);
							long lFloatAmount = Long.parseLong(_float);
							long result = lMediaTotAmount - lFloatAmount;
							_mediaAmnt = result + "";

							if (logger.isDebugEnabled())
								logger.debug("UPDATE: result:" + _mediaAmnt);

						}

						if (logger.isDebugEnabled())
							logger
									.debug("tryin to update values user entered for current media-amnt:"
											+ _mediaAmnt);

						// Autodeclare medias keep the amount and basis read from this row's
						// mediaamnt and mediabasis columns. Those values are set only once the
						// columns have been visited in the loop.
						if (autoDeclare == 1) {
							if (logger.isDebugEnabled())
								logger.debug("SPECIAL HANDLING ... MEDIA IS AUTODECLARE !!!");
							_mediaAmnt = _mediaAmntFromTable; // take amount and basis from table
							_mediaBasis = _mediaBasisFromTable;
							if (!_mediaAmnt.equals("0")) {
								//we have a real amount , so we must increase count
								increaseCntValue(updateQueryBuffer);
							}
						} else {
							// A non-zero amount raises the count value appended just before, which
							// is the column preceding cntmediaamnt.
							if (!_mediaAmnt.equals("0")) {
								//we have a real amount , so we must increase count
								increaseCntValue(updateQueryBuffer);
							}
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: drateexchg:"+ drateExchg);
							
							// The basis is the amount rescaled from the media's to media 0's
							// decimal places, times the exchange rate, rounded and truncated to a
							// whole number. For example, 1250 at two places, with three base
							// places and rate 1.5, gives 12500 times 1.5, which is 18750.
							double mediaValueBasis = Double.parseDouble(parseNum(":num" + media.getDecPos(),
									keyToFormat, _mediaAmnt))* drateExchg;
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: mediaValueBasis (unrounded):" + mediaValueBasis);
	
							// Math.rint rounds halves to the even neighbour, so 2.5 becomes 2 and
							// 3.5 becomes 4.
							if (roundMethod != NO_ROUNDING) {
								if (roundMethod == ROUND_UP) {
									mediaValueBasis = Math.ceil(mediaValueBasis);
								} else if (roundMethod == ROUND_DOWN) {
									mediaValueBasis = Math.floor(mediaValueBasis);
								} else if (roundMethod == ARITHMETIC_ROUNDING) {
									mediaValueBasis = Math.rint(mediaValueBasis);
								}
							}
									
							Double dMediaValueBasis = new Double(mediaValueBasis);
							_mediaBasis = Long.toString(dMediaValueBasis.longValue()); // we need a number without
																						// fractions in cshof_jrnl
							if (logger.isDebugEnabled())
								logger.debug("UPDATE: mediaValueBasis (rounded):"+ _mediaBasis);
						}

						updateQueryBuffer.append(_mediaAmnt + ", ");
						
						// Only remain targets feed the cshof_jrnl entries. A zero counted amount
						// sets the flag that suppresses the counted entry.
						if (targetTable.equals("stat_remain") || targetTable.equals("cashbal_remain")) {
							logger.debug("media value" + Long.parseLong(_mediaAmnt));

							cshofPaymentsBufferMediaAmnt.append(_mediaAmnt + ", ");
							if (Long.parseLong(_mediaAmnt) == 0) {
								CntMediaAmntZeroFlag = 1;
							}
						}

					} else if (metaData.getColumnName(i).equals("cntmediabasis")) {
						updateQueryBuffer.append(_mediaBasis + ", ");

						logger.debug("media value BASIS:" + Long.parseLong(_mediaBasis));
						if (targetTable.equals("stat_remain") || targetTable.equals("cashbal_remain")) {

							cshofPaymentsBufferMediaBasis.append(_mediaBasis	+ ", ");

							if (Long.parseLong(_mediaAmnt) == 0) {
								CntMediaBasisZeroFlag = 1;
							}
						}

					} else if (metaData.getColumnName(i).equals("chgmediaamnt")) {
						if (logger.isDebugEnabled())
							logger
									.debug("tryin to update values user entered for current media-float:"
											+ _float + ":");

						// A non-zero float raises the count value appended just before
						// chgmediaamnt.
						if (!_float.equals("0"))
							increaseCntValue(updateQueryBuffer);

						if (logger.isDebugEnabled())
							logger.debug("UPDATE: drateexchg:"+ drateExchg);
						
						// The float basis is computed like the media basis: rescaled, multiplied
						// by the rate, rounded and truncated.
						double floatValueBasis = Double.parseDouble(parseNum(":num" + media.getDecPos(),
								keyToFormat, _float)) * drateExchg;
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: floatValueBasis (unrounded):" + floatValueBasis);

						if (roundMethod != NO_ROUNDING) {
							if (roundMethod == ROUND_UP) {
								floatValueBasis = Math.ceil(floatValueBasis);
							} else if (roundMethod == ROUND_DOWN) {
								floatValueBasis = Math.floor(floatValueBasis);
							} else if (roundMethod == ARITHMETIC_ROUNDING) {
								floatValueBasis = Math.rint(floatValueBasis);
							}
						}

						Double dfloatValueBasis = new Double(floatValueBasis);
						_floatBasis = Long.toString(dfloatValueBasis.longValue()); // we need a number without
																					// fractions in cshof_jrnl

						if (logger.isDebugEnabled())
							logger.debug("UPDATE: floatValueBasis (rounded):"+ _floatBasis);

						updateQueryBuffer.append(_float + ", ");
					} else if (metaData.getColumnName(i).equals("chgmediabasis")) {
						updateQueryBuffer.append(_floatBasis + ", ");
					} else if (metaData.getColumnName(i).equals("empname")) {
						// Names go through placeholders and are bound after the statement is
						// built.
						updateQueryBuffer.append("?, ");
						nameValues.add(String.valueOf(rsGetValues.getString(i)));
					} else if (metaData.getColumnName(i).equals("posgrandtotamnt")) {
						// Grand totals are copied unchanged. The re-created cashier row gets 0 for
						// each current total and current plus previous for each prev column; for
						// example, pos 300 with prevpos 1000 gives 0 and 1300.
						updateQueryBuffer.append(rsGetValues.getString(i) + ", ");
						cash_posgrandtotamnt = rsGetValues.getLong(i);
						insertQueryCdbCashier.append("'0', ");
					} else if (metaData.getColumnName(i).equals("prevposgrandtotamnt")) {
						updateQueryBuffer.append(rsGetValues.getString(i) + ", ");
						long prevposgrandtotamnt = rsGetValues.getLong(i);
						insertQueryCdbCashier.append("'"+ (prevposgrandtotamnt + cash_posgrandtotamnt) + "', ");
					} else if (metaData.getColumnName(i).equals("neggrandtotamnt")) {
						updateQueryBuffer.append(rsGetValues.getString(i) + ", ");
						cash_neggrandtotamnt = rsGetValues.getLong(i);
						insertQueryCdbCashier.append("'0', ");
					} else if (metaData.getColumnName(i).equals("prevneggrandtotamnt")) {
						updateQueryBuffer.append(rsGetValues.getString(i) + ", ");
						long prevneggrandtotamnt = rsGetValues.getLong(i);
						// This value closes the cashier statement, so that statement is complete
						// only if prevneggrandtotamnt is the last of the four grand-total columns
						// visited.
						insertQueryCdbCashier.append("'"+ (cash_neggrandtotamnt + prevneggrandtotamnt) + "')");
					} else if (metaData.getColumnName(i).equals("mediaamnt")) {

						logger.debug("chgmediaamnt current value:"	+ rsGetValues.getLong("chgmediaamnt"));

						// With changeFlag 2 and no float stored yet, the constant changeVal is
						// added to the stored amount; for example, 2000 plus 500 writes 2500.
						if (changeFlag == 2
								&& rsGetValues.getLong("chgmediaamnt") == 0) {
							logger.debug("add constant float(" + changeVal	+ ") to mediaamnt(" + rsGetValues.getString(i)+ ") for first declaration");

							updateQueryBuffer.append(rsGetValues.getLong(i)	+ changeVal + ", ");
						} else
							updateQueryBuffer.append(rsGetValues.getString(i)+ ", ");

						_mediaAmntFromTable = rsGetValues.getString(i);

					} else if (metaData.getColumnName(i).equals("mediabasis")) {

						logger.debug("chgmediabasis current value:"	+ rsGetValues.getLong("chgmediabasis"));

						// Same addition for the basis, with changeVal converted through the rate
						// and the rounding first.
						if (changeFlag == 2
								&& rsGetValues.getLong("chgmediabasis") == 0) {

							double changevalDouble = Double.parseDouble(parseNum(":num" + media.getDecPos(),keyToFormat, changeVal + ""))* drateExchg;

							if (logger.isDebugEnabled())
								logger.debug("UPDATE: changevalDouble (unrounded):"+ changevalDouble);

							if (roundMethod != NO_ROUNDING) {
								if (roundMethod == ROUND_UP) {
									changevalDouble = Math.ceil(changevalDouble);
								} else if (roundMethod == ROUND_DOWN) {
									changevalDouble = Math.floor(changevalDouble);
								} else if (roundMethod == ARITHMETIC_ROUNDING) {
									changevalDouble = Math.rint(changevalDouble);
								}
							}
							long changeValBasis = new Double(changevalDouble).longValue();

							if (logger.isDebugEnabled())
								logger.debug("UPDATE: floatValueBasis (rounded):"+ _floatBasis);

							logger.debug("add constant float(" + changeValBasis	+ ") to mediabasis(" + rsGetValues.getString(i)+ ") for first declaration");

							updateQueryBuffer.append(rsGetValues.getLong(i)	+ changeValBasis + ", ");

						} else
							updateQueryBuffer.append(rsGetValues.getString(i)+ ", ");

						_mediaBasisFromTable = rsGetValues.getString(i);

					} else
						updateQueryBuffer.append(rsGetValues.getString(i)+ ", ");

				}

				// cshof_jrnl and payments entries
				if ((targetTable.equals("stat_remain") || targetTable
						.equals("cashbal_remain"))) {
					
					// Closes the shared templates. The three ? take basis, amount and timestamp,
					// bound by the updateCshofJrnl overload with a timeStamp argument.
					updateQueryCshofJrnl.append("?,?, 'Open',0,-1,"
									+ timeSeconds + ",?)");

					updateQueryCshofJrnlCDB.append("?,?, 'Open',0,-1,"
									+ timeSeconds + ",?)");

					// The fixed entries receive the basis list, then the amount list, then the
					// closing fields with the seconds and millisecond remainder.
					insertQueryCshofJrnlBuffer.append(cshofPaymentsBufferMediaBasis);
					insertQueryCshofJrnlBuffer.append(cshofPaymentsBufferMediaAmnt);
					insertQueryCshofJrnlBuffer.append(" 'Open',0,-1,"
						+ timeSeconds + "," + timeMillis + ")");

					insertQueryCshofJrnlCdbTempBuffer.append(cshofPaymentsBufferMediaBasis);
					insertQueryCshofJrnlCdbTempBuffer.append(cshofPaymentsBufferMediaAmnt);
					insertQueryCshofJrnlCdbTempBuffer.append(" 'Open',0,-1,"
									+ timeSeconds + "," + timeMillis + ")");

					logger.debug("updateQueryCshofJrnl:"
							+ insertQueryCshofJrnlBuffer);

					logger.debug("trying payment updates");

					// The payment difference is the counted amount, plus any float, minus the
					// stored amount. For example, counted 1000 with float 200 against a stored
					// 1100 gives 100; the basis is computed the same way.
					String paymentAmnt;
					String paymentBasis;
					if (_float != null && _float.length() != 0
							&& !_float.equals("0")) {
						paymentAmnt = Long.parseLong(_mediaAmnt)
								+ Long.parseLong(_float) - lmediaAmnt + "";
						paymentBasis = Long.parseLong(_mediaBasis)
								+ Long.parseLong(_floatBasis) - lmediaBasis + "";
					} else {
						paymentAmnt = Long.parseLong(_mediaAmnt) - lmediaAmnt
								+ "";
						paymentBasis = Long.parseLong(_mediaBasis)
								- lmediaBasis + "";
					}

					// Payments are updated for a non-zero counted amount, a float, or a non-zero
					// difference.
					if ((CntMediaAmntZeroFlag == 0 && CntMediaBasisZeroFlag == 0)
							|| (_float != null && _float.length() != 0 && !_float
									.equals("0"))
							|| (paymentAmnt != null && paymentAmnt.length() != 0 && !paymentAmnt
									.equals("0"))) {

						// The raw counter is passed; UpdatePaymentTable adds one to get the media
						// number.
						UpdatePaymentTable(typenumber4Cashier,
								dialogType, con, httpRequest
										.getParameter("empnmbr"), "C",
								(rsGetValues.getInt("counter")) + "", periodValue + "",
								newPeriod + "", _mediaAmnt, _mediaBasis, _float, _floatBasis,
								paymentAmnt, paymentBasis, timeSeconds * 1000L, loginName);

					}
					
					// generate cshof entry ...
					if (CntMediaAmntZeroFlag == 0 && CntMediaBasisZeroFlag == 0) {
						// The counted-amount entry goes into cshof_jrnl and cshof_jrnl_cdbtemp;
						// zero counts are skipped.
						boolean updateCshofOK = updateCshofJrnl(
								insertQueryCshofJrnlBuffer.toString(), con);
						boolean updateCshofCdbOK = updateCshofJrnl(
								insertQueryCshofJrnlCdbTempBuffer.toString(),
								con);
						logger.debug("cshofUpdateOK:" + updateCshofOK);
						logger.debug("cshofUpdateOKCDB:" + updateCshofCdbOK);

					}

					// cshof float entry only when we have a real float
					if (srcTable.indexOf("cashier_remain") != -1
							&& _float != null && _float.length() != 0
							&& !_float.equals("0")) {
						// The float entry is written only for sources from cashier_remain. The +1
						// and +2 on timeMillis give the float and difference entries distinct,
						// ordered values after the counted entry's timeMillis.
						updateCshofJrnl(_float, _floatBasis, "30",
								dialogType + "", timeMillis + 1, con);
					}

					if (paymentAmnt != null && paymentAmnt.length() != 0 && !paymentAmnt.equals("0"))
							updateCshofJrnl(paymentAmnt, paymentBasis, "31", dialogType + "", timeMillis + 2, con);

				}

				// insert or update for float entries
				if (!srcTable.equals("cashier") && !_float.equals("")) {

					if (logger.isDebugEnabled())
						logger.debug("_float_x:" + _float);
					// Queues statements that carry the float into cashier_remain: an update if the
					// row still exists, otherwise an insert in which the float is both mediaamnt
					// and chgmediaamnt.
					StringBuffer updateQuery = new StringBuffer(
							"update cashier_remain set chgmediaamnt=" + _float
									+ " , chgmediabasis=" + _floatBasis
									+ " where key=" + key + " and counter="
									+ rsGetValues.getInt("counter"));

					StringBuffer insertQuery = new StringBuffer(
							"insert into cashier_remain "
									+ "(key, counter, mediaamnt, chgmediaamnt, chgmediabasis, mediabasis) "
									+ "values (");

					insertQuery.append(key + ", ");
					insertQuery.append(rsGetValues.getInt("counter") + ", ");
					insertQuery.append(_float + ", " + _float + "," + _floatBasis
							+ ", " + _floatBasis + ")");

					// key + counter
					updateFloatsMap.put(key + ":"
							+ rsGetValues.getInt("counter"), updateQuery);
					insertFloatsMap.put(key + ":"
							+ rsGetValues.getInt("counter"), insertQuery);

					if (logger.isDebugEnabled())
						logger.debug("UPDATE QUERY:" + updateQuery);
					if (logger.isDebugEnabled())
						logger.debug("INSERT QUERY:" + insertQuery);

				}

				// replace the trailing ", " and close the insert statement
				if (targetTable.indexOf("stat") == -1) {
					// Drops the trailing ", ". Non-stat targets, and stat targets from non-cashbal
					// sources, end with seconds and newPeriod; stat rows from cashbal end as
					// copied.
					updateQueryBuffer.setLength(updateQueryBuffer.length() - 2);
					updateQueryBuffer.append(", " + timeSeconds + ", "
							+ newPeriod + ")");
				} else if (targetTable.indexOf("stat") != -1
						&& srcTable.indexOf("cashbal") == -1) {
					updateQueryBuffer.setLength(updateQueryBuffer.length() - 2);
					updateQueryBuffer.append(", " + timeSeconds + ", "
							+ newPeriod + ")");
				} else {
					updateQueryBuffer.setLength(updateQueryBuffer.length() - 2);
					updateQueryBuffer.append(")");
				}

				if (logger.isDebugEnabled())
					logger.debug("COPY TABLES ---> update-query:"
							+ updateQueryBuffer);

				// Name placeholders are bound in the order they were appended.
				PreparedStatement pstInsertRemainTable = con
						.prepareStatement(updateQueryBuffer.toString());
				for (int p = 0; p < nameValues.size(); p++)
					pstInsertRemainTable.setString(p + 1, nameValues.get(p));
				updateCount = pstInsertRemainTable.executeUpdate();
				// copyOk holds only this row's insert result; the next row overwrites it.
				if (updateCount == 1)
					copyOk = true;
				else
					copyOk = false;

				if (logger.isDebugEnabled())
					logger.debug("COPY TABLES ---> copyOK:" + copyOk);
				if (copyOk == false) {
					if (logger.isDebugEnabled())
						logger.debug("COPY TABLES ---> ERROR returning:"
								+ copyOk);

				}

			}// == end --- while(rsGetValues.next())

			logger.debug("srcTable:" + srcTable);
			logger.debug("targetTable:" + targetTable);
			logger.debug("copyOk:" + copyOk);
			// delete all entries for this cashier in the source table
			if (copyOk && !srcTable.equals("cashier")) {
				// Remain and cashbal sources are emptied after the copy, and cashbal sources only
				// for the moved period. A delete that affects no row marks the move failed.
				if (!srcTable.equals(targetTable)) {

					String deleteQuery = "delete from " + srcTable + " where "
							+ keyname + "=" + key;
					if (srcTable.startsWith("cashbal"))
						deleteQuery += " and period="
								+ numericValue(httpRequest.getParameter("period"));
					if (logger.isDebugEnabled())
						logger.debug("tryin to delete:" + deleteQuery);
					boolean deleteOk;

					// statement for deletion
					PreparedStatement pstDelete = con
							.prepareStatement(deleteQuery);
					if (pstDelete.executeUpdate() > 0) {
						deleteOk = true;
						copyOk = true;
					} else {
						deleteOk = false;
						copyOk = false;
					}

					if (logger.isDebugEnabled())
						logger.debug("tryin to delete:" + deleteOk);

				}
				// Float statements run after the delete. For sources from cashier_remain the rows
				// were just removed, so the first update hits nothing and switches to running
				// every queued insert. The cashier then enters the new period holding only its
				// floats in cashier_remain.
				if (!updateFloatsMap.isEmpty() && !srcTable.equals(targetTable)) {

					if (logger.isDebugEnabled())
						logger
								.debug("tryin to update FLOAT values user entered for declared medias");

					Iterator itFloatEntries = updateFloatsMap.values()
							.iterator();

					while (itFloatEntries.hasNext() && copyOk) {

						// update float entry
						String updateFloatEntry = ((StringBuffer) itFloatEntries
								.next()).toString();
						PreparedStatement pstSrcUpdateFloat = con
								.prepareStatement(updateFloatEntry);

						if (logger.isDebugEnabled())
							logger
									.debug("statement for float-values update:"
											+ updateFloatEntry);

						if (pstSrcUpdateFloat.executeUpdate() == 0) {
							if (logger.isDebugEnabled())
								logger
										.info("FAILED TO UPDATE cashier_remain !!!! we will try insert!");
							copyOk = false;
						}
					}
					updateFloatsMap = new HashMap<Object, StringBuffer>(); // initialization

					if (!copyOk) // means we tried to update but failed, maybe
									// we didn't find an entry in db
					{
						copyOk = true;

						if (logger.isDebugEnabled())
							logger
									.debug("tryin to insert FLOAT values user entered for declared medias");

						Iterator insertFloatEntries = insertFloatsMap.values()
								.iterator();
						while (insertFloatEntries.hasNext() && copyOk) {
							// insert float entry
							String insertFloatEntry = ((StringBuffer) insertFloatEntries
									.next()).toString();
							PreparedStatement pstSrcInsertFloat = con
									.prepareStatement(insertFloatEntry);

							if (logger.isDebugEnabled())
								logger
										.debug("statement for float-values insert:"
												+ insertFloatEntry);

							if (pstSrcInsertFloat.executeUpdate() == 0) {
								if (logger.isDebugEnabled())
									logger
											.error("FAILED TO INSERT cashier_remain !!!!");
								copyOk = false;
							}
						}
						insertFloatsMap = new HashMap<Object, StringBuffer>(); // initialization
					}
				}

			} else if (copyOk && srcTable.equals("cashier")) {
				// delete the cashier row and insert it again with values set to 0
				String deleteQuery = "delete from " + srcTable + " where "
						+ keyname + "=" + key;

				if (logger.isDebugEnabled())
					logger.debug("tryin to delete:" + deleteQuery);
				boolean deleteOk;

				// statement for deletion
				PreparedStatement pstDelete = con.prepareStatement(deleteQuery);
				// The cashier row is deleted and re-inserted with zero current totals; a missing
				// row fails the move.
				if (pstDelete.executeUpdate() > 0) {
					deleteOk = true;
					copyOk = true;
				} else {
					if (logger.isDebugEnabled())
						logger.error("DELETE ERROR");
					deleteOk = false;
					copyOk = false;
				}

				if (copyOk) {
					copyOk = true;
					if (logger.isDebugEnabled())
						logger
								.debug("SETTING CASHIER VALUES TO 0: query:"
										+ insertQueryCdbCashier);
					PreparedStatement pstInsertCashierZeroValues = con
							.prepareStatement(insertQueryCdbCashier.toString());

					updateCount = pstInsertCashierZeroValues.executeUpdate();
					if (updateCount != 1) {
						if (logger.isDebugEnabled())
							logger.error("INSERT ERROR");
						copyOk = false;
					}
				}
			}

		} catch (Exception e) {
			// The rollback also undoes the other move act ran on this connection, since act
			// disabled autocommit before both.
			con.rollback();
			logger.error(e);
			copyOk = false;
		}

		return copyOk;

	}

	/**
	 * Example: a last cashbal period of 4 and a last stat period of 6 give 7. A cashier with no
	 * rows in either table gets 1, since getLastPeriod then returns 0.
	 */
	private int getNewPeriod(Connection con, CRequest httpRequest)
			throws SQLException {
		int periodCashbal = getLastPeriod("cashbal", httpRequest
				.getParameter("empnmbr"), con);
		int periodStat = getLastPeriod("stat", httpRequest
				.getParameter("empnmbr"), con);

		int newPeriod;
		if (periodCashbal > periodStat)
			newPeriod = periodCashbal;
		else
			newPeriod = periodStat;

		newPeriod++;

		return newPeriod;
	}

	/**
	 * 
	 * private method to increase the counter value that precedes the last
	 * appended value in the insert statement
	 * 
	 */

	private void increaseCntValue(StringBuffer updateQueryBuffer) {

		// get counter value
		updateQueryBuffer.setLength(updateQueryBuffer.length() - 2);
		// Example: "..., 7, 3, " is trimmed to "..., 7, 3", the text after the last comma and
		// space is 3, and the buffer becomes "..., 7, 4, ". The value must follow ", " and be an
		// int.
		int lastCommaPosition = updateQueryBuffer.lastIndexOf(",");
		int oldCntValue = Integer.parseInt(updateQueryBuffer.substring(
				lastCommaPosition + 2, updateQueryBuffer.length()));
		if (logger.isDebugEnabled())
			logger.debug("UPDATE: OLD CNTVALUE ->" + oldCntValue + "<-");

		// remove old value from StringBuffer
		updateQueryBuffer.setLength(lastCommaPosition + 2);

		// update counter
		updateQueryBuffer.append(oldCntValue + 1 + ", ");
	}

	/**
	 * Corrects stored rows with the amounts entered in the form, one UPDATE per media row, and
	 * commits or rolls back on its own. act passes cashbal_remain as both tables, which books
	 * payments and correction entries per media. A different target also sets chgmediaamnt, queues
	 * a float insert per row and deletes the source afterwards. The result follows the latest
	 * row's update and the delete.
	 */
	private boolean updateUserEntries(Connection con, String keyname,
			String key, String srcTable, String targetTable, CRequest httpRequest,
			NumberFormat format) throws SQLException, ParseException {

		boolean updateOk = false;
		String targetPeriod = null;

		// Without a period parameter, 32767 is used as the period.
		if (httpRequest.getParameter("period") != null)
			targetPeriod = httpRequest.getParameter("period");
		else {
			logger
					.error("NO PERIOD DEFINED ... setting  period to 32767");
			targetPeriod = "32767";
		}

		String loginName = (String) httpRequest.getSession().getAttribute("empnmbr");
		
		int correctionmode = 0;
		int correctionreplace = 0;

		// Runs in its own transaction, which is committed or rolled back at the end of this
		// method.
		con.setAutoCommit(false);

		try {

			key = numericValue(key);
			targetPeriod = numericValue(targetPeriod);

			ResultSet rsConfig = con.prepareStatement("select configkey, configvalue from configtpl where subapp like 'banking'").executeQuery();
			while (rsConfig.next()) {
				String configkey = rsConfig.getString(1);
				String configvalue = rsConfig.getString(2);

				if (configkey.equals("correctionmode"))
					correctionmode = Integer.parseInt(configvalue);
				else if (configkey.equals("correctionreplace"))
					correctionreplace = Integer.parseInt(configvalue);
			}

			// Only cashbal_remain is filtered by period; other sources are read for the whole key.
			PreparedStatement pstSrc = con.prepareStatement("select * from " + srcTable
					+ " where " + keyname + "=" + key + " and period="+ targetPeriod);

			if (!srcTable.equals("cashbal_remain"))
				pstSrc = con.prepareStatement("select * from " + srcTable
						+ " where " + keyname + "=" + key);
			
			ResultSet rsGetValues = pstSrc.executeQuery();

			if (logger.isDebugEnabled())
				logger
						.debug("update select: executin:" + rsGetValues.getStatement());

			float drateExchg = 1;
			int mediaCurrFlag = 1;

			String paymentAmnt = "";
			String paymentBasis = "";

			Media media = new Media(0, con);

			while (rsGetValues.next()) {

				// Stored amount and basis before the correction, used for the payment difference.
				long keyToPaymentValue = rsGetValues.getLong("mediaamnt");
				long recordToPaymentValue = rsGetValues.getLong("mediabasis");

				int mediaNumber = rsGetValues.getInt("counter") + 1;

				if (logger.isDebugEnabled())
					logger.debug("UPDATE USER ENTRIES");

				StringBuffer updateQueryBuffer = new StringBuffer("update "
						+ targetTable + " set ");

				String _mediaAmnt = httpRequest
						.getParameter("enteredmediaamnt_"
								+ (rsGetValues.getInt("counter") + 1));
				if (_mediaAmnt == null || _mediaAmnt.length() == 0)
					_mediaAmnt = "0";

				String keyToFormat = null;
				int autoDeclare = 0;

				Media media1 = new Media(rsGetValues.getInt("counter") + 1, con);

				// When the media lookup succeeds, its settings replace the defaults; note that the
				// round method goes into the roundMethod field.
				if (media1.getMediaNumbr() == rsGetValues.getInt("counter") + 1) {
					keyToFormat = ":num" + media1.getDecPos();
					drateExchg = media1.getDrateExchg();
					roundMethod = media1.getRoundMethod();
					mediaCurrFlag = media1.getMedcurrFlag();
					autoDeclare = media1.getAutoDeclare();
				}

				// Media 0's decimal places, the scale of every basis value.
				String strNewMediaAmntBasisFormat = ":num"+ media.getDecPos(); //we need the dec pos for basis calculations
				_mediaAmnt = BASE.parseNum(keyToFormat, format,_mediaAmnt);

				String _mediaAmntFloat = httpRequest.getParameter("float_"
						+ (rsGetValues.getInt("counter") + 1));
				String _float;
				String _floatBasis;
				// An entered float is parsed twice, at the base scale for its basis and at the
				// media's scale for the amount; without one, float and float basis are 0.
				if (_mediaAmntFloat != null && _mediaAmntFloat.length() != 0) {
					if (logger.isDebugEnabled())
						logger.debug("UPDATE: drateexchg:" + drateExchg);

					String _floatForBasis = BASE.parseNum(strNewMediaAmntBasisFormat, format,
							_mediaAmntFloat);
					_float = BASE.parseNum(keyToFormat, format,
							_mediaAmntFloat);
					double floatValueBasis = Double.parseDouble(_floatForBasis)
							* drateExchg;
					if (logger.isDebugEnabled())
						logger.debug("UPDATE: floatValueBasis (unrounded):"
								+ floatValueBasis);

					if (roundMethod != NO_ROUNDING) {
						if (roundMethod == ROUND_UP) {
							floatValueBasis = Math.ceil(floatValueBasis);
						} else if (roundMethod == ROUND_DOWN) {
							floatValueBasis = Math.floor(floatValueBasis);
						} else if (roundMethod == ARITHMETIC_ROUNDING) {
							floatValueBasis = Math.rint(floatValueBasis);
						}
					}
					Double dfloatValueBasis = new Double(floatValueBasis);
					_floatBasis = Long.toString(dfloatValueBasis.longValue()); // we need a number
																				// without fractions

				} else {
					_float = "0";
					_floatBasis = "0";
				}

				long oldMediaAmntDetail = rsGetValues
						.getLong("cntmediaamnt");

				String praeMediaAmnt1;
				if (correctionreplace == 0)	{ 
					praeMediaAmnt1 = _mediaAmnt;
				} else {													
					praeMediaAmnt1 = "" + (Long.parseLong(_mediaAmnt) - oldMediaAmntDetail);
				}
				
				// Here the two settings exclude each other. With correctionreplace 0 the entry is
				// added to the stored cntmediaamnt, for example 4000 plus 1500 gives 5500. Only
				// when replacing does correctionmode 1 subtract the float from the entered total.
				if (correctionreplace == 0) {

					if (logger.isDebugEnabled())
						logger
								.debug("UPDATE: we will add instead of replace");

					if (logger.isDebugEnabled())
						logger.debug("UPDATE: value in table:"
								+ oldMediaAmntDetail);

					if (logger.isDebugEnabled())
						logger.debug("UPDATE: value in counted:" + _mediaAmnt);

					long tmpLastValue = Long.parseLong(_mediaAmnt) + oldMediaAmntDetail;

					if (logger.isDebugEnabled())
						logger
								.debug("UPDATE: value counted added:"+ tmpLastValue);

					_mediaAmnt = tmpLastValue + "";

				} else if (correctionmode == 1) { // we will have to substract
													// the float from entered
													// total which contains also
													// the float

					if (logger.isDebugEnabled())
						logger
								.debug("counted Amount includes Float, we will have to substract it ..");
					if (logger.isDebugEnabled())
						logger.debug("counted Amount:" + _mediaAmnt);
					if (logger.isDebugEnabled())
						logger.debug("float Amount:" + _float);
					
					long lMediaTotAmount = Long.parseLong(_mediaAmnt);
					long lFloatAmount = Long.parseLong(_float);

					long result = lMediaTotAmount - lFloatAmount;
					_mediaAmnt = result + "";

					if (logger.isDebugEnabled())
						logger.debug("UPDATE: result:" + _mediaAmnt);

				}

				if (logger.isDebugEnabled())
					logger
							.debug("tryin to update values user entered for current media:"
									+ _mediaAmnt + ":");
				updateQueryBuffer.append("cntmediaamnt=" + _mediaAmnt);
				// cntmediacnt rises by one unless it is 0, which stays 0; for example, 3 becomes
				// 4.
				long tmpCount = 0;

				if (Long.parseLong(rsGetValues.getString("cntmediacnt")) != 0) {
					tmpCount = Long.parseLong(rsGetValues
							.getString("cntmediacnt")) + 1;
				}

				updateQueryBuffer.append(", cntmediacnt=" + tmpCount);
				
				// The basis of the new count is rescaled to media 0's places, multiplied by the
				// rate, rounded per the round method and truncated.
				String mediaHelper0 = parseNum(strNewMediaAmntBasisFormat, keyToFormat, _mediaAmnt);
				String mediaHelper1 = parseNum(strNewMediaAmntBasisFormat, keyToFormat, praeMediaAmnt1);
				double mediaValueBasis = Double.parseDouble(mediaHelper0)*drateExchg;
				double praeMediaValueBasis = Double.parseDouble(mediaHelper1)*drateExchg;

				if (logger.isDebugEnabled())
					logger.debug("mediaValueBasis (unrounded):"
							+ mediaValueBasis);

				if (roundMethod != NO_ROUNDING) {
					if (roundMethod == ROUND_UP) {
						mediaValueBasis = Math.ceil(mediaValueBasis);
						Math.ceil(praeMediaValueBasis);
					} else if (roundMethod == ROUND_DOWN) {
						mediaValueBasis = Math.floor(mediaValueBasis);
						Math.floor(praeMediaValueBasis);
					} else if (roundMethod == ARITHMETIC_ROUNDING) {
						mediaValueBasis = Math.rint(mediaValueBasis);
						Math.rint(praeMediaValueBasis);
					}
				}

				long lMediaBasis = new Double(mediaValueBasis).longValue(); // we need a number
																			// without fractions
																			// in cshof_jrnl

				logger.debug("mediaValue entered (rounded and converted):"
						+ lMediaBasis);

				// Autodeclare medias keep the stored cntmediabasis in place of the computed one.
				if (autoDeclare == 1) {
					logger.warn("Handling mediano:"
							+ rsGetValues.getInt("counter") + " and cashier:"
							+ key + " with period:" + targetPeriod);
					logger.warn("VALUE: mediaValueBasis (old one from table):" + rsGetValues.getLong("cntmediabasis"));

					logger.warn("mediaValueBasis new value:" + lMediaBasis + " (calculated from old cntmediaamnt):"	+ _mediaAmnt);
					logger.warn("overwriting new value with old one, because media is autodeclare and we want to keep the old values!");

					lMediaBasis = rsGetValues.getLong("cntmediabasis");
				}

				String _mediaBasis = Long.toString(lMediaBasis);

				updateQueryBuffer.append(", cntmediabasis=" + _mediaBasis);

				// chgmediaamnt is set only when moving into another table.
				if (!srcTable.equals(targetTable)) {
					updateQueryBuffer.append(", chgmediaamnt=" + _float);
				}

				updateQueryBuffer.append(" where key=" + key + " and counter="
						+ rsGetValues.getInt("counter") + " and period="
						+ targetPeriod);
				// act uses this period for the CashBalUpdate report link.
				currentPeriod = targetPeriod;

				if (logger.isDebugEnabled())
					logger.debug("UPDATE TABLES ---> update-query:"
							+ updateQueryBuffer);

				PreparedStatement pstInsertRemainTable = con
						.prepareStatement(updateQueryBuffer.toString());
				updateCount = pstInsertRemainTable.executeUpdate();

				// a float may not yet be stored in the source table for the
				// current key + counter, so it is inserted later
				if (!srcTable.equals("cashier") && !_float.equals("")
						&& !srcTable.equals(targetTable)) {

					if (logger.isDebugEnabled())
						logger.debug("float_x:" + _float + ":");

					// Queued only when moving into another table; it runs after the source rows
					// are deleted.
					StringBuffer insertQuery = new StringBuffer("insert into "
							+ srcTable + " (key, counter,"
							+ "mediaamnt, chgmediaamnt, period) "
							+ "values (");

					insertQuery.append(key + ", ");
					insertQuery.append(rsGetValues.getInt("counter") + ", ");
					if (_float.length() == 0)
						_float = "0";
					insertQuery.append(_float + ", " + _float + ")");

					updateFloatsMap.put(key + ":"
							+ rsGetValues.getInt("counter"), insertQuery);

					if (logger.isDebugEnabled())
						logger.debug("QUERY:" + insertQuery);
				}

				if (logger.isDebugEnabled())
					logger.debug("UPDATE TABLES ---> updateCount:"
							+ updateCount);

				// An update that matches no row for key, counter and period fails this row.
				if (updateCount == 0) {
					updateOk = false;
					if (logger.isDebugEnabled())
						logger
								.debug("UPDATE TABLES ---> ERROR returning updateCount:"
										+ updateCount);
				} else
					updateOk = true;

				/********************** cshof_jrnl preparation ***************************/

				long millis = System.currentTimeMillis();
				// Correction entries are stamped with the current second and microseconds; for
				// example, 5004 ms gives 5 seconds and 4000 micros.
				long sekunden = millis / 1000;
				long millisRemainder = millis - sekunden * 1000;
				long mikros = millisRemainder * 1000;

				// update successfull
				if (updateOk && srcTable.equals(targetTable)
						&& srcTable.equals("cashbal_remain")) {

					// The difference is the new count, plus any float, minus the stored mediaamnt
					// or mediabasis of this row.
					if (_float != null && _float.length() != 0
							&& !_float.equals("0")) {
						paymentAmnt = Long.parseLong(_mediaAmnt)
								+ Long.parseLong(_float) - keyToPaymentValue + "";
						paymentBasis = Long.parseLong(_mediaBasis)
								+ Long.parseLong(_floatBasis)
								- recordToPaymentValue + "";
					} else {
						paymentAmnt = Long.parseLong(_mediaAmnt)
								- keyToPaymentValue + "";
						paymentBasis = Long.parseLong(_mediaBasis)
								- recordToPaymentValue + "";
					}

					// Payments of typenumber 8 are booked into the corrected period, which is
					// passed as both period arguments.
					if ((_mediaAmnt != null && _mediaAmnt.length() != 0 && !_mediaAmnt.equals("0"))
							|| (_float != null && _float.length() != 0 && !_float.equals("0"))
							|| (paymentAmnt != null && paymentAmnt.length() != 0 && !paymentAmnt.equals("0")))
						UpdatePaymentTable(8,
								SVR__DIALOG_BANKFUNC, con, httpRequest.getParameter("empnmbr"), "C",
								(mediaNumber - 1) + "", targetPeriod + "", targetPeriod + "", _mediaAmnt,
								_mediaBasis, _float, _floatBasis, paymentAmnt, paymentBasis,
								sekunden * 1000L, loginName);
				}

				if (updateOk && srcTable.equals(targetTable)
						&& srcTable.equals("cashbal_remain")) {

					// These templates have four placeholders (type, subtype, basis and amount) and
					// a fixed stamp one microsecond after the correction entry. They match the
					// updateCshofJrnl overload without a timestamp, which writes the difference
					// entry below.
					logger.debug("update ok ... trying cshof updates");

					// statement templates for the later difference entries
					updateQueryCshofJrnl = new StringBuffer(
							"insert into cshof_jrnl "
							+ "values ((select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
							+ "?,0," // type
							+ numericValue(httpRequest.getParameter("empnmbr")) + ","
							+ sekunden + ","
							+ "?," // subtype
							+ mediaNumber
							+ "," + mediaCurrFlag
							+ "," + drateExchg + "," // currency
							+ "?," // basis
							+ "?" // amount
							+ ",'Open',0,-1,"
							+ sekunden + ","
							+ (mikros + 1) + ",0,'')");

					updateQueryCshofJrnlCDB = new StringBuffer(
							"insert into cshof_jrnl_cdbtemp "
							+ "values ('0',"
							+ "(select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
							+ "?,0," // type
							+ numericValue(httpRequest.getParameter("empnmbr")) + ","
							+ sekunden + ","
							+ "?," // subtype
							+ mediaNumber
							+ "," + mediaCurrFlag
							+ "," + drateExchg + "," // currency
							+ "?," // basis
							+ "?" // amount
							+ ",'Open',0,-1,"
							+ sekunden
							+ "," + (mikros + 1) + ",0,'')");

					// correction entry
					StringBuffer insertQueryCshofJrnl = new StringBuffer(
							"insert into cshof_jrnl "
									+ "values ((select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
									+ SVR__DIALOG_BANKFUNC
									+ ",0,"
									+ numericValue(httpRequest.getParameter("empnmbr"))
									+ ","
									+ sekunden
									+ ","
									+ CASHIER_CORR_WO_BANLANCING
									+ "," // subtype
									+ mediaNumber
									+ "," + mediaCurrFlag
									+ "," + drateExchg + ","
									+ _mediaBasis + ","
									+ _mediaAmnt
									+ ",'Open',0,-1,"
									+ sekunden + "," + mikros
									+ ",0,'')");

					StringBuffer insertQueryCshofJrnlCDB = new StringBuffer(
							"insert into cshof_jrnl_cdbtemp "
									+ "values ('0',"
									+ "(select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
									+ SVR__DIALOG_BANKFUNC + ",0,"
									+ numericValue(httpRequest.getParameter("empnmbr")) + ","
									+ sekunden
									+ ","
									+ CASHIER_CORR_WO_BANLANCING
									+ "," // subtype
									+ mediaNumber
									+ ","
									+ mediaCurrFlag
									+ ","
									+ drateExchg
									+ ","
									+ _mediaBasis + ","
									+ _mediaAmnt
									+ ",'Open',0,-1,"
									+ sekunden + "," + mikros
									+ ",0,'')");

					logger.debug("updateQuery:" + updateQueryBuffer.toString());

					// The correction entry with the new count goes into both tables; only a
					// failure in both is logged.
					int updateCountCshof = con.prepareStatement(
							insertQueryCshofJrnl.toString()).executeUpdate();
					int updateCountCshofCDB = con.prepareStatement(
							insertQueryCshofJrnlCDB.toString()).executeUpdate();

					logger.debug("updateCountCshof:" + updateCountCshof);
					logger.debug("updateCountCshofCDB:" + updateCountCshofCDB);

					if (updateCountCshof == 0 && updateCountCshofCDB == 0)
						logger
								.error("updates for cshof or cshofcdb failed!");
				}

				// The difference entry uses the values of CASHIER_DIFF and SVR__DIALOG_BANKFUNC as
				// subtype and type.
				if (paymentAmnt != null && paymentAmnt.length() != 0
						&& !paymentAmnt.equals("0"))
					updateCshofJrnl(paymentAmnt, paymentBasis, "31",
							"85", con);
			}// == end --- while(rsGetValues.next())

			// Moving into another table deletes the source rows and then runs the queued
			// statements. An empty delete or a statement hitting no row fails the correction.
			if (updateOk && !srcTable.equals(targetTable)) {

				String deleteQuery = "delete from " + srcTable + " where "
						+ keyname + "=" + key;

				if (logger.isDebugEnabled())
					logger
							.debug("updateUserEntries !!!!! tryin to delete:"
									+ deleteQuery);
				boolean deleteOk;

				// statement for deletion
				PreparedStatement pstDelete = con.prepareStatement(deleteQuery);
				if (pstDelete.executeUpdate() > 0) {
					deleteOk = true;
					updateOk = true;
				} else {
					deleteOk = false;
					updateOk = false;
				}

				if (logger.isDebugEnabled())
					logger
							.debug("updateUserEntries !!!!! tryin to delete:"
									+ deleteOk);
				if (!updateFloatsMap.isEmpty()) {

					if (logger.isDebugEnabled())
						logger.debug("updateUserEntries tryin to update FLOAT values user entered for declared medias");

					Iterator itFloatEntries = updateFloatsMap.values()
							.iterator();

					while (itFloatEntries.hasNext() && updateOk) {

						// update float entry
						String updateFloatEntry = ((StringBuffer) itFloatEntries
								.next()).toString();
						PreparedStatement pstSrcUpdateFloat = con
								.prepareStatement(updateFloatEntry);

						if (pstSrcUpdateFloat.executeUpdate() == 0) {
							if (logger.isDebugEnabled())
								logger.debug("updateUserEntries !!!!!!!!!!!!!!! FAILED TO UPDATE cashier_remain !!!!");
							updateOk = false;
						}
					}
					updateFloatsMap = new HashMap<Object, StringBuffer>(); // initialization
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			con.rollback();
			logger.error(e);
			updateOk = false;
		}

		// The single commit point: the final updateOk decides commit or rollback.
		if (!updateOk) {
			con.rollback();

		} else {
			con.commit();
		}

		return updateOk;
	}

	/**
	 * Merges a cashier's amounts into an existing cashier through transferValues. Passing a null
	 * request there transfers the complete values instead of only the entered ones.
	 */
	private boolean updateOfflineValues(Connection con,
			String transferFromEmpNmbr, String transferToEmpNmbr,
			CRequest httpRequest, NumberFormat format,
			boolean enteredValuesOnly, String table) throws SQLException,
			ParseException, CashierOfflineTransferFailedException {

		if (logger.isDebugEnabled()) {
			logger.debug("updateOfflineValues +++++++ tryin to UPDATE offline values ---> entered values only:"
					+ enteredValuesOnly);
			logger.debug("updateOfflineValues +++++++ tryin to UPDATE offline values ---> transferFromEmnmbr:"
					+ transferFromEmpNmbr);
			logger.debug("updateOfflineValues +++++++ tryin to UPDATE offline values ---> transferToEmnmbr:"
					+ transferToEmpNmbr);
		}

		boolean transferOk;
		if (enteredValuesOnly) {
			transferOk = transferValues(con, transferFromEmpNmbr,
					transferToEmpNmbr, table, httpRequest, format);
		} else {
			if (logger.isDebugEnabled())
				logger.debug("updateOfflineValues +++++++ tryin to UPDATE offline values ---> callin: transferCompleteValues");

			// without request the complete values are transferred
			transferOk = transferValues(con, transferFromEmpNmbr,
					transferToEmpNmbr, table, null, format);
		}
		return transferOk;
	}

	/**
	 * Creates the receiving cashier's rows. In entered-values mode transferValuesInsertOnly builds
	 * them; otherwise every row of the table is re-keyed to the new cashier, and at least one row
	 * must change for success.
	 */
	private boolean insertOfflineValues(Connection con,
			String transferFromEmpNmbr, String transferToEmpNmbr,
			CRequest httpRequest, NumberFormat format,
			boolean enteredValuesOnly, String table) throws Exception {

		if (logger.isDebugEnabled())
			logger.debug("tryin to INSERT offline values ---> entered values only:"
					+ enteredValuesOnly + ", transferFromEmnmbr: "
					+ transferFromEmpNmbr + ", transferToEmnmbr:"
					+ transferToEmpNmbr + ", table:" + table);

		boolean insertOk;
		if (enteredValuesOnly) {
			insertOk = transferValuesInsertOnly(con, transferFromEmpNmbr,
					transferToEmpNmbr, table, httpRequest, format);
		} else {
			// move the complete rows to the new cashier
			updateCount = con.prepareStatement(
					"update " + table + " set key=" + numericValue(transferToEmpNmbr)
							+ " where key=" + numericValue(transferFromEmpNmbr))
					.executeUpdate();
			if (updateCount == 0)
				insertOk = false;
			else
				insertOk = true;

			if (logger.isDebugEnabled())
				logger.debug("insertOfflineValues +++++++ INSERTED offline values (no existing cashier, complete values)---> success:"
						+ insertOk);
		}
		return insertOk;
	}

	/**
	 * For each receiving row, the matching source row is recomputed column by column, and both
	 * rows are replaced by a delete plus an insert. Everything runs in one transaction, committed
	 * at the end. Any exception rolls back and surfaces as CashierOfflineTransferFailedException.
	 */
	@SuppressWarnings("unchecked")
	private boolean transferValues(Connection con, String transferFromEmpNmbr,
			String transferToEmpNmbr, String table, CRequest httpRequest,
			NumberFormat format) throws SQLException, ParseException,
			CashierOfflineTransferFailedException {

		boolean transferOk = false;
		con.setAutoCommit(false);

		try {
			transferFromEmpNmbr = numericValue(transferFromEmpNmbr);
			transferToEmpNmbr = numericValue(transferToEmpNmbr);

			String selectToQuery = "select * from " + table + " where key="
					+ transferToEmpNmbr;
			ResultSet rsGetTransferToValues = con.prepareStatement(
					selectToQuery).executeQuery();
			if (logger.isDebugEnabled())
				logger.debug("trying to UPDATE offline values ---> executin SQL:"
						+ selectToQuery);

			int noOfColumns = rsGetTransferToValues.getMetaData()
					.getColumnCount();

			// column identifying a row: key, or counter for remain tables
			int keyColumn = 1;
			// Remain tables hold one row per media, told apart by the counter in column 2; the
			// cashier table uses the key in column 1.
			if (table.endsWith("remain"))
				keyColumn = 2;

			// Maps each receiving row's identifying value to that row's values, stored as text by
			// column index.
			HashMap toValueRows = new HashMap();
			while (rsGetTransferToValues.next()) {
				HashMap toValuesDB = new HashMap();
				for (int i = 1; i <= noOfColumns; i++) {
					// Every column is read with getLong, so the receiving row's columns are
					// treated as numbers.
					toValuesDB.put("" + i, "" + rsGetTransferToValues.getLong(i));
					logger.debug("toValues:toValuesDB(" + i + ") ="
							+ toValuesDB.get("" + i));
				}
				toValueRows.put("" + rsGetTransferToValues.getLong(keyColumn),
						toValuesDB);
				if (logger.isDebugEnabled())
					logger.debug("rsGetTransferToValues.getLong(key)+"
							+ rsGetTransferToValues.getLong(keyColumn)
							+ " -> toValueRows:toValueRows("
							+ rsGetTransferToValues.getLong(keyColumn) + ") ="
							+ rsGetTransferToValues.getLong(keyColumn) + "->"
							+ toValuesDB);
			}

			for (Map.Entry entry : (Set<Map.Entry>) toValueRows.entrySet()) {
				String counterCondition = "";
				// Remain rows are paired by counter, so only medias the receiving cashier already
				// has take part in the transfer.
				if (table.endsWith("remain")) {
					HashMap toValuesDB = (HashMap) entry.getValue();
					counterCondition = " and counter="
							+ toValuesDB.get("" + keyColumn);
				}

				String selectFromQuery = "select * from " + table
						+ " where key=" + transferFromEmpNmbr + counterCondition;
				ResultSet rsGetTransferFromValues = con.prepareStatement(
						selectFromQuery).executeQuery();
				ResultSetMetaData metaData = rsGetTransferFromValues
						.getMetaData();
				logger.debug("tryin to UPDATE offline values ---> executin SQL:"
						+ selectFromQuery);

				HashMap toRowUpdateValues = new HashMap();
				long fromPosGrandTot = 0;
				long fromNegGrandTot = 0;
				long toPosGrandTot = 0;
				long toNegGrandTot = 0;

				// Each pair is rewritten as a delete plus an insert for both cashiers.
				while (rsGetTransferFromValues.next()) {
					StringBuffer deleteQueryTo = new StringBuffer("delete from "
							+ table + " where key=" + transferToEmpNmbr
							+ counterCondition);
					StringBuffer insertQueryTo = new StringBuffer("insert into "
							+ table + " values(");
					StringBuffer deleteQueryFrom = new StringBuffer("delete from "
							+ table + " where key=" + transferFromEmpNmbr
							+ counterCondition);
					StringBuffer insertQueryFrom = new StringBuffer("insert into "
							+ table + " values(");

					HashMap fromRowUpdateValues = new HashMap();
					int mediaNumber = 0;
					String keyToFormat = null;
					HashMap toValues;

					if (table.endsWith("remain")) {
						toValues = (HashMap) toValueRows.get(""
								+ rsGetTransferFromValues.getLong(keyColumn));
						mediaNumber = rsGetTransferFromValues.getInt("counter") + 1;
						if (logger.isDebugEnabled())
							logger.debug("current MEDIA NMBR:_" + mediaNumber);

						// The media's decimal places come from the media table and form the ":num"
						// key for parsing the entered amount.
						String decPosQuery = "select decpos from media where medcurrnmbr="
								+ mediaNumber;
						if (logger.isDebugEnabled())
							logger.debug("query for decpos" + decPosQuery);

						ResultSet rsDecPos = con.prepareStatement(decPosQuery)
								.executeQuery();
						keyToFormat = null;
						if (rsDecPos.next())
							keyToFormat = ":num" + rsDecPos.getInt(1);
					} else {
						toValues = (HashMap) toValueRows.get("1");
					}

					if (logger.isDebugEnabled())
						logger.debug("rsGetTransferFromValues.getInt(key):"
								+ rsGetTransferFromValues.getLong(keyColumn)
								+ "*** toValueRows:" + toValueRows);

					for (int i = 1; i <= noOfColumns; i++) {
						long fromValue;
						long toValue;
						long newFromValue;
						long newToValue;

						// The entered amount moves between mediaamnt columns; for example, source
						// 5000, receiver 1000 and entered 1500 give 3500 and 2500.
						if (metaData.getColumnName(i).equals("mediaamnt")
								&& httpRequest != null) {
							String transferValue = httpRequest
									.getParameter("transfermediaamnt_" + mediaNumber);
							if (transferValue == null || transferValue.length() == 0)
								transferValue = "0";

							long oldValueFromHttp = Long.parseLong(BASE.parseNum(
									keyToFormat, format, transferValue));
							if (logger.isDebugEnabled())
								logger.debug("httpRequest.getParameter(transfermediaamnt_"
										+ mediaNumber);
							if (logger.isDebugEnabled())
								logger.debug("oldValueFromHttp ->" + oldValueFromHttp);

							fromValue = rsGetTransferFromValues.getLong(i);
							toValue = Long.parseLong("" + toValues.get("" + i));
							newFromValue = fromValue - oldValueFromHttp;
							newToValue = oldValueFromHttp + toValue;
						} else if (metaData.getColumnName(i).equals("mediacnt")
								&& httpRequest != null) {
							// The receiver's count rises by one when an amount was entered. The
							// raw text is compared, so only an empty field or a plain 0 counts as
							// nothing entered.
							String transferValue = httpRequest
									.getParameter("transfermediaamnt_" + mediaNumber);
							if (transferValue == null || transferValue.length() == 0)
								transferValue = "0";

							if (logger.isDebugEnabled())
								logger.debug("httpRequest.getParameter(transfermediaamnt_"
										+ mediaNumber
										+ "->"
										+ httpRequest.getParameter("transfermediaamnt_"
												+ mediaNumber));
							if (logger.isDebugEnabled())
								logger.debug("TRYING TO INCREASE CNT VALUE FOR MEDIACNT");

							if (!transferValue.equals("0")) {
								fromValue = rsGetTransferFromValues.getLong(i);
								toValue = Long.parseLong("" + toValues.get("" + i));
								newFromValue = fromValue;
								newToValue = toValue + 1;
								if (logger.isDebugEnabled())
									logger.debug("INCREASING CNT VALUE FOR MEDIACNT");
							} else {
								fromValue = rsGetTransferFromValues.getLong(i);
								toValue = Long.parseLong("" + toValues.get("" + i));
								newFromValue = fromValue;
								newToValue = toValue;
								if (logger.isDebugEnabled())
									logger.debug("TRYING TO INCREASE CNT VALUE FOR MEDIACNT - INIT 0");
							}
						} else {
							fromValue = rsGetTransferFromValues.getLong(i);
							toValue = Long.parseLong("" + toValues.get("" + i));

							// With entered values only, the parsed entered amount is also moved
							// out of mediabasis and into the receiver's.
							if (offlineTransferEnteredValues
									&& metaData.getColumnName(i).equals("mediabasis")) {
								String transferValue = httpRequest
										.getParameter("transfermediaamnt_" + mediaNumber);
								if (transferValue == null || transferValue.length() == 0)
									transferValue = "0";

								fromValue = Long.parseLong(BASE.parseNum(keyToFormat,
										format, transferValue));
								toValue = Long.parseLong("" + toValues.get("" + i));
								newFromValue = rsGetTransferFromValues.getLong(i)
										- fromValue;
								newToValue = fromValue + toValue;
							} else if (!metaData.getColumnName(i).startsWith("debitmedia")
									&& !metaData.getColumnName(i).startsWith("pickupmedia")) {
								// debitmedia and pickupmedia columns stay as they are on both
								// sides. Every other column moves completely, leaving 0 at the
								// source.
								newFromValue = fromValue - fromValue;
								newToValue = fromValue + toValue;
							} else {
								newFromValue = fromValue;
								newToValue = toValue;
							}
						}

						// key and counter keep each row's own value.
						if (metaData.getColumnName(i).equals("key")) {
							toRowUpdateValues.put("" + i, "" + toValue);
							fromRowUpdateValues.put("" + i, "" + fromValue);
						} else if (metaData.getColumnName(i).equals("counter")) {
							toRowUpdateValues.put("" + i, "" + toValue);
							fromRowUpdateValues.put("" + i, "" + fromValue);
						} else if (metaData.getColumnName(i).equals("posgrandtotamnt")) {
							// Current grand totals add up at the receiver and become 0 at the
							// source, and each prev column absorbs its own row's current total.
							// Source pos 300 with prev 1000 and receiver pos 200 with prev 500
							// become 0/1300 and 500/700.
							toRowUpdateValues.put("" + i, "" + newToValue);
							fromPosGrandTot = fromValue;
							toPosGrandTot = toValue;
							fromRowUpdateValues.put("" + i, "" + newFromValue);
						} else if (metaData.getColumnName(i).equals("prevposgrandtotamnt")) {
							toRowUpdateValues.put("" + i, "" + (toValue + toPosGrandTot));
							fromRowUpdateValues.put("" + i, "" + (fromValue + fromPosGrandTot));
						} else if (metaData.getColumnName(i).equals("neggrandtotamnt")) {
							toRowUpdateValues.put("" + i, "" + newToValue);
							fromNegGrandTot = fromValue;
							toNegGrandTot = toValue;
							fromRowUpdateValues.put("" + i, "" + newFromValue);
						} else if (metaData.getColumnName(i).equals("prevneggrandtotamnt")) {
							toRowUpdateValues.put("" + i, "" + (toValue + toNegGrandTot));
							fromRowUpdateValues.put("" + i, "" + (fromValue + fromNegGrandTot));
						} else {
							toRowUpdateValues.put("" + i, "" + newToValue);
							fromRowUpdateValues.put("" + i, "" + newFromValue);
						}

						if (logger.isDebugEnabled())
							logger.debug("fromRowUpdateValue(" + i + ") ="
									+ fromRowUpdateValues.get("" + i));
						if (logger.isDebugEnabled())
							logger.debug("toRowUpdateValue(" + i + ") ="
									+ toRowUpdateValues.get("" + i));

						insertQueryTo.append(toRowUpdateValues.get("" + i) + ", ");

						if (logger.isDebugEnabled())
							logger.debug("fromValuesORIG=" + fromValue);
						if (logger.isDebugEnabled())
							logger.debug("toValuesORIG=" + toValue);

						insertQueryFrom.append(fromRowUpdateValues.get("" + i) + ", ");
					}

					insertQueryTo.setLength(insertQueryTo.length() - 2);
					insertQueryTo.append(")");
					insertQueryFrom.setLength(insertQueryFrom.length() - 2);
					insertQueryFrom.append(")");

					if (logger.isDebugEnabled())
						logger.debug("DELETE QUERY TO:" + deleteQueryTo);
					if (logger.isDebugEnabled())
						logger.debug("INSERT QUERY TO:" + insertQueryTo);
					if (logger.isDebugEnabled())
						logger.debug("DELETE QUERY FROM:" + deleteQueryFrom);
					if (logger.isDebugEnabled())
						logger.debug("INSERT QUERY FROM:" + insertQueryFrom);

					// Four statements are each expected to touch one row. Any other total rolls
					// back and abandons the remaining source rows for this receiving row.
					updateCount = con.prepareStatement(deleteQueryTo.toString())
							.executeUpdate();
					PreparedStatement pstInsertTo = con
							.prepareStatement(insertQueryTo.toString());
					updateCount += pstInsertTo.executeUpdate();
					PreparedStatement pstDeleteFrom = con
							.prepareStatement(deleteQueryFrom.toString());
					updateCount += pstDeleteFrom.executeUpdate();
					PreparedStatement pstInsertFrom = con
							.prepareStatement(insertQueryFrom.toString());
					updateCount += pstInsertFrom.executeUpdate();

					if (updateCount != 4) {
						con.rollback();
						transferOk = false;
						if (logger.isDebugEnabled())
							logger.debug("SOMETHING WENT WRONG DURING DELETE/INSERT: updateCount="
									+ updateCount);
						break;
					}
					transferOk = true;
				}
			}

			con.commit();
			return transferOk;

		} catch (Exception e) {
			con.rollback();
			throw new CashierOfflineTransferFailedException();
		}
	}

	/**
	 * Creates the receiving cashier's rows from scratch. A zero template is built per source row
	 * and keyed to the receiver. Then, per media, the receiver row is inserted and the source row
	 * replaced with its reduced values. This method sets no transaction boundaries and adds
	 * affected rows to the updateCount field.
	 */
	@SuppressWarnings("unchecked")
	private boolean transferValuesInsertOnly(Connection con,
			String transferFromEmpNmbr, String transferToEmpNmbr, String table,
			CRequest httpRequest, NumberFormat format) throws Exception {

		boolean transferOk = false;
		float drateExchg = 1;

		transferFromEmpNmbr = numericValue(transferFromEmpNmbr);
		transferToEmpNmbr = numericValue(transferToEmpNmbr);

		String selectQuery = "select * from " + table + " where key="
				+ transferFromEmpNmbr;
		ResultSet rsGetTransferToValues = con.prepareStatement(selectQuery)
				.executeQuery();
		if (logger.isDebugEnabled())
			logger.debug("executin FAKE SQL:" + selectQuery);

		ResultSetMetaData metaData = rsGetTransferToValues.getMetaData();
		int noOfColumns = metaData.getColumnCount();

		// column identifying a row: key, or counter for remain tables
		int keyColumn = 1;
		if (table.endsWith("remain"))
			keyColumn = 2;

		// the target rows do not exist yet: build them with zero values
		HashMap toValueRows = new HashMap();
		// Template rows keep the source counter, take the receiver's number as key and hold 0
		// everywhere else.
		while (rsGetTransferToValues.next()) {
			HashMap toValuesDB = new HashMap();
			for (int i = 1; i <= noOfColumns; i++) {
				if (metaData.getColumnName(i).equals("counter"))
					toValuesDB.put("" + i, "" + rsGetTransferToValues.getLong(i));
				else if (metaData.getColumnName(i).equals("key"))
					toValuesDB.put("" + i, transferToEmpNmbr);
				else
					toValuesDB.put("" + i, "0");

				if (logger.isDebugEnabled())
					logger.debug("toValuesDB(" + i + ") =" + toValuesDB.get("" + i));
			}
			toValueRows.put("" + rsGetTransferToValues.getLong(keyColumn),
					toValuesDB);
			if (logger.isDebugEnabled())
				logger.debug("rsGetTransferToValues.getLong(key):"
						+ rsGetTransferToValues.getLong(keyColumn)
						+ "---> toValueRows("
						+ rsGetTransferToValues.getLong(keyColumn) + ") ="
						+ rsGetTransferToValues.getLong(keyColumn) + "->"
						+ toValuesDB);
		}

		// Pairs each template with the source row of the same counter.
		for (Map.Entry entry : (Set<Map.Entry>) toValueRows.entrySet()) {
			String counterCondition = "";
			if (table.endsWith("remain")) {
				HashMap toValuesDB = (HashMap) entry.getValue();
				counterCondition = " and counter=" + toValuesDB.get("" + keyColumn);
			}

			String selectFromQuery = "select * from " + table + " where key="
					+ transferFromEmpNmbr + counterCondition;
			ResultSet rsGetTransferFromValues = con.prepareStatement(
					selectFromQuery).executeQuery();
			ResultSetMetaData metaDataFrom = rsGetTransferFromValues
					.getMetaData();
			if (logger.isDebugEnabled())
				logger.debug("tryin to UPDATE offline values ---> executin SQL:"
						+ selectFromQuery);

			HashMap toRowUpdateValues = new HashMap();
			long fromPosGrandTot = 0;
			long fromNegGrandTot = 0;
			long toPosGrandTot = 0;
			long toNegGrandTot = 0;

			// Media 0's decimal places are the scale of the basis values computed below.
			Media media = new Media(0, con);

			while (rsGetTransferFromValues.next()) {
				StringBuffer insertQueryTo = new StringBuffer("insert into "
						+ table + " values(");
				StringBuffer deleteQueryFrom = new StringBuffer("delete from "
						+ table + " where key=" + transferFromEmpNmbr
						+ counterCondition);
				StringBuffer insertQueryFrom = new StringBuffer("insert into "
						+ table + " values(");

				HashMap fromRowUpdateValues = new HashMap();
				int mediaNumber = 0;
				String keyToFormat = null;
				HashMap toValues;

				if (table.endsWith("remain")) {
					toValues = (HashMap) toValueRows.get(""
							+ rsGetTransferFromValues.getLong(keyColumn));
					mediaNumber = rsGetTransferFromValues.getInt("counter") + 1;
					if (logger.isDebugEnabled())
						logger.debug("current MEDIA NMBR:_" + mediaNumber);

					keyToFormat = null;
					// When the media lookup succeeds, its places, rate and round method apply; the
					// round method goes into the roundMethod field.
					Media media1 = new Media(mediaNumber, con);
					if (media1.getMediaNumbr() == mediaNumber) {
						keyToFormat = ":num" + media1.getDecPos();
						drateExchg = media1.getDrateExchg();
						roundMethod = media1.getRoundMethod();
					}
				} else {
					logger.debug("values for cashier-table: toValueRows:"
							+ toValueRows);
					toValues = (HashMap) toValueRows.get(""
							+ rsGetTransferFromValues.getLong(keyColumn));
				}

				if (logger.isDebugEnabled())
					logger.debug("rsGetTransferFromValues.getLong(key):"
							+ rsGetTransferFromValues.getLong(keyColumn)
							+ ", toValueRows:" + toValueRows);

				// transferBasis is set while visiting mediaamnt and read at mediabasis, so
				// mediaamnt must come earlier in the row.
				long transferBasis = 0;

				for (int i = 1; i <= noOfColumns; i++) {
					long fromValue;
					long toValue;
					long newFromValue;
					long newToValue;

					if (metaDataFrom.getColumnName(i).equals("mediaamnt")
							&& httpRequest != null) {
						String transferValue = httpRequest
								.getParameter("transfermediaamnt_" + mediaNumber);
						if (transferValue == null || transferValue.length() == 0)
							transferValue = "0";

						// Entered 1500 against a source of 5000 and a zero template gives 3500 and
						// 1500. The basis of the entered amount is derived here by rescaling, the
						// rate and rounding.
						long oldValueFromHttp = Long.parseLong(BASE.parseNum(
								keyToFormat, format, transferValue));
						if (logger.isDebugEnabled())
							logger.debug("httpRequest.getParameter(transfermediaamnt_"
									+ mediaNumber);
						if (logger.isDebugEnabled())
							logger.debug("transferValuesInsertOnly ->" + oldValueFromHttp);

						fromValue = rsGetTransferFromValues.getLong(i);
						toValue = Long.parseLong("" + toValues.get("" + i));
						newFromValue = fromValue - oldValueFromHttp;
						newToValue = oldValueFromHttp + toValue;

						String transferHelper = parseNum(":num" + media.getDecPos(),
								keyToFormat, "" + oldValueFromHttp);
						double oldValueFromHttpDouble = Double.parseDouble(""
								+ transferHelper) * drateExchg;
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: oldValueFromHttpDouble (unrounded):"
									+ oldValueFromHttpDouble);

						if (roundMethod != NO_ROUNDING) {
							if (roundMethod == ROUND_UP) {
								oldValueFromHttpDouble = Math.ceil(oldValueFromHttpDouble);
							} else if (roundMethod == ROUND_DOWN) {
								oldValueFromHttpDouble = Math.floor(oldValueFromHttpDouble);
							} else if (roundMethod == ARITHMETIC_ROUNDING) {
								oldValueFromHttpDouble = Math.rint(oldValueFromHttpDouble);
							}
						}
						transferBasis = new Double(oldValueFromHttpDouble).longValue();
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: oldValueFromHttpLong (rounded):"
									+ transferBasis);
					} else if (metaDataFrom.getColumnName(i).equals("mediabasis")
							&& httpRequest != null) {
						// Both stored bases are rescaled and rounded the same way. The transferred
						// basis is then taken from the source and added to the receiver.
						fromValue = rsGetTransferFromValues.getLong(i);
						toValue = Long.parseLong("" + toValues.get("" + i));
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: drateexchg:" + drateExchg);

						String fromHelper = parseNum(":num" + media.getDecPos(),
								keyToFormat, "" + fromValue);
						double oldValueFromRowDouble = Double.parseDouble(""
								+ fromHelper) * drateExchg;
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: oldValueFromRowDouble (unrounded):"
									+ oldValueFromRowDouble);

						if (roundMethod != NO_ROUNDING) {
							if (roundMethod == ROUND_UP) {
								oldValueFromRowDouble = Math.ceil(oldValueFromRowDouble);
							} else if (roundMethod == ROUND_DOWN) {
								oldValueFromRowDouble = Math.floor(oldValueFromRowDouble);
							} else if (roundMethod == ARITHMETIC_ROUNDING) {
								oldValueFromRowDouble = Math.rint(oldValueFromRowDouble);
							}
						}

						String toHelper = parseNum(":num" + media.getDecPos(),
								keyToFormat, "" + toValue);
						double oldValueToRowDouble = Double.parseDouble("" + toHelper)
								* drateExchg;
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: oldValueToRowDouble (unrounded):"
									+ oldValueToRowDouble);

						if (roundMethod != NO_ROUNDING) {
							if (roundMethod == ROUND_UP) {
								oldValueToRowDouble = Math.ceil(oldValueToRowDouble);
							} else if (roundMethod == ROUND_DOWN) {
								oldValueToRowDouble = Math.floor(oldValueToRowDouble);
							} else if (roundMethod == ARITHMETIC_ROUNDING) {
								oldValueToRowDouble = Math.rint(oldValueToRowDouble);
							}
						}

						long oldValueFromRowLong = new Double(oldValueFromRowDouble).longValue();
						long oldValueToRowLong = new Double(oldValueToRowDouble).longValue();
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: oldValueFromRowLong (rounded):"
									+ oldValueFromRowLong);
						if (logger.isDebugEnabled())
							logger.debug("UPDATE: oldValueToRowLong (rounded):"
									+ oldValueToRowLong);

						newFromValue = Long.parseLong(""
								+ (oldValueFromRowLong - transferBasis));
						newToValue = Long.parseLong(""
								+ (transferBasis + oldValueToRowLong));
					} else if (metaDataFrom.getColumnName(i).equals("mediacnt")
							&& httpRequest != null) {
						String transferValue = httpRequest
								.getParameter("transfermediaamnt_" + mediaNumber);
						if (transferValue == null || transferValue.length() == 0)
							transferValue = "0";

						if (logger.isDebugEnabled())
							logger.debug("httpRequest.getParameter(transfermediaamnt_"
									+ mediaNumber
									+ "->"
									+ httpRequest.getParameter("transfermediaamnt_"
											+ mediaNumber));
						if (logger.isDebugEnabled())
							logger.debug("TRYING TO INCREASE CNT VALUE FOR MEDIACNT");

						if (!transferValue.equals("0")) {
							fromValue = rsGetTransferFromValues.getLong(i);
							toValue = Long.parseLong("" + toValues.get("" + i));
							newFromValue = fromValue;
							newToValue = toValue + 1;
							if (logger.isDebugEnabled())
								logger.debug("INCREASING CNT VALUE FOR MEDIACNT");
						} else {
							fromValue = rsGetTransferFromValues.getLong(i);
							toValue = Long.parseLong("" + toValues.get("" + i));
							newFromValue = fromValue;
							newToValue = toValue;
							if (logger.isDebugEnabled())
								logger.debug("TRYING TO INCREASE CNT VALUE FOR MEDIACNT - INIT 0");
						}
					} else {
						// In complete mode every remaining column moves entirely to the receiver.
						fromValue = rsGetTransferFromValues.getLong(i);
						toValue = Long.parseLong("" + toValues.get("" + i));
						newFromValue = fromValue - fromValue;
						newToValue = fromValue + toValue;
					}

					logger.debug("OFFLINE ... offlineTransferEnteredValues is "
							+ offlineTransferEnteredValues);

					if (metaDataFrom.getColumnName(i).equals("key")) {
						toRowUpdateValues.put("" + i, "" + toValue);
						fromRowUpdateValues.put("" + i, "" + fromValue);
					} else if (metaDataFrom.getColumnName(i).equals("counter")) {
						toRowUpdateValues.put("" + i, "" + toValue);
						fromRowUpdateValues.put("" + i, "" + fromValue);
					} else if (metaDataFrom.getColumnName(i).equals("posgrandtotamnt")) {
						// In entered-values mode the receiver starts with zero grand totals. The
						// source keeps its current total, and its prev column absorbs that total.
						// Otherwise totals move as in transferValues.
						if (offlineTransferEnteredValues) {
							toRowUpdateValues.put("" + i, "0");
							fromPosGrandTot = fromValue;
							toPosGrandTot = 0;
							fromRowUpdateValues.put("" + i, "" + fromValue);
						} else {
							toRowUpdateValues.put("" + i, "" + newToValue);
							fromPosGrandTot = fromValue;
							toPosGrandTot = toValue;
							fromRowUpdateValues.put("" + i, "" + newFromValue);
						}
					} else if (metaDataFrom.getColumnName(i).equals("prevposgrandtotamnt")) {
						if (offlineTransferEnteredValues) {
							toRowUpdateValues.put("" + i, "0");
							fromRowUpdateValues.put("" + i, "" + (fromValue + fromPosGrandTot));
						} else {
							toRowUpdateValues.put("" + i, "" + (toValue + toPosGrandTot));
							fromRowUpdateValues.put("" + i, "" + (fromValue + fromPosGrandTot));
						}
					} else if (metaDataFrom.getColumnName(i).equals("neggrandtotamnt")) {
						if (offlineTransferEnteredValues) {
							toRowUpdateValues.put("" + i, "0");
							fromNegGrandTot = fromValue;
							toNegGrandTot = 0;
							fromRowUpdateValues.put("" + i, "" + fromValue);
						} else {
							toRowUpdateValues.put("" + i, "" + newToValue);
							fromNegGrandTot = fromValue;
							toNegGrandTot = toValue;
							fromRowUpdateValues.put("" + i, "" + newFromValue);
						}
					} else if (metaDataFrom.getColumnName(i).equals("prevneggrandtotamnt")) {
						if (offlineTransferEnteredValues) {
							toRowUpdateValues.put("" + i, "0");
							fromRowUpdateValues.put("" + i, "" + (fromValue + fromNegGrandTot));
						} else {
							toRowUpdateValues.put("" + i, "" + (toValue + toNegGrandTot));
							fromRowUpdateValues.put("" + i, "" + (fromValue + fromNegGrandTot));
						}
					} else if (offlineTransferEnteredValues) {
						// In entered-values mode only mediaamnt, mediacnt and mediabasis take
						// computed values. debitmedia and pickupmedia start at 0 for the receiver,
						// other columns keep the template value, and the source keeps its own.
						if (!metaDataFrom.getColumnName(i).equals("mediaamnt")
								&& !metaDataFrom.getColumnName(i).equals("mediacnt")
								&& !metaDataFrom.getColumnName(i).equals("mediabasis")) {
							if (metaDataFrom.getColumnName(i).startsWith("debitmedia")) {
								logger.debug("debitmedia columns shall not be transferred!!!");
								toRowUpdateValues.put("" + i, "0");
								fromRowUpdateValues.put("" + i, "" + fromValue);
							} else if (metaDataFrom.getColumnName(i).startsWith("pickupmedia")) {
								logger.debug("pickupmedia columns shall not be transferred!!!");
								toRowUpdateValues.put("" + i, "0");
								fromRowUpdateValues.put("" + i, "" + fromValue);
							} else {
								toRowUpdateValues.put("" + i, "" + toValue);
								fromRowUpdateValues.put("" + i, "" + fromValue);
							}
						} else {
							toRowUpdateValues.put("" + i, "" + newToValue);
							fromRowUpdateValues.put("" + i, "" + newFromValue);
						}
					} else {
						toRowUpdateValues.put("" + i, "" + newToValue);
						fromRowUpdateValues.put("" + i, "" + newFromValue);
					}

					if (logger.isDebugEnabled()) {
						logger.debug("ColumnName:" + metaDataFrom.getColumnName(i));
						logger.debug("fromRowUpdateValue(" + i + ") ="
								+ fromRowUpdateValues.get("" + i));
						logger.debug("toRowUpdateValue(" + i + ") ="
								+ toRowUpdateValues.get("" + i));
					}

					insertQueryTo.append(toRowUpdateValues.get("" + i) + ", ");

					if (logger.isDebugEnabled()) {
						logger.debug("fromValuesORIG=" + fromValue);
						logger.debug("toValuesORIG=" + toValue);
					}

					insertQueryFrom.append(fromRowUpdateValues.get("" + i) + ", ");
				}

				insertQueryTo.setLength(insertQueryTo.length() - 2);
				insertQueryTo.append(")");
				insertQueryFrom.setLength(insertQueryFrom.length() - 2);
				insertQueryFrom.append(")");

				if (logger.isDebugEnabled()) {
					logger.debug("INSERT QUERY TO:" + insertQueryTo);
					logger.debug("DELETE QUERY FROM:" + deleteQueryFrom);
					logger.debug("INSERT QUERY FROM:" + insertQueryFrom);
				}

				PreparedStatement pstInsertTo = con.prepareStatement(insertQueryTo
						.toString());
				updateCount += pstInsertTo.executeUpdate();
				PreparedStatement pstDeleteFrom = con
						.prepareStatement(deleteQueryFrom.toString());
				updateCount += pstDeleteFrom.executeUpdate();
				PreparedStatement pstInsertFrom = con
						.prepareStatement(insertQueryFrom.toString());
				updateCount += pstInsertFrom.executeUpdate();

				// Fails only while the accumulated updateCount is below 1.
				if (updateCount < 1) {
					transferOk = false;
					if (logger.isDebugEnabled())
						logger.debug("SOMETHING WENT WRONG DURING DELETE/INSERT: updateCount="
								+ updateCount);
					break;
				}
				transferOk = true;
			}
		}

		return transferOk;
	}

	/**
	 * True when the cashier table has a row for this cashier number.
	 */
	boolean cashierEntryExits(String empnmbr, Connection con)
			throws SQLException {
		boolean exists;
		if (con.prepareStatement("select key from cashier where key=" + numericValue(empnmbr))
				.executeQuery().next())
			exists = true;
		else
			exists = false;

		return exists;
	}

	/**
	 * Normalises a number for use as a SQL literal: " 007 " becomes "7", null passes through, and
	 * non-numeric text throws NumberFormatException.
	 */
	private static String numericValue(String value) {
		if (value == null)
			return null;
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * Highest period of the cashier in table, which is concatenated into the SQL as a
	 * table name. max() returns one row even when nothing matches, and getInt reads its SQL NULL
	 * as 0.
	 */
	static int getLastPeriod(String table, String empnmbr, Connection con)
			throws SQLException {
		int period = 0;
		ResultSet rsPeriod = con.prepareStatement(
				"select max(period) from " + table + " where key=" + numericValue(empnmbr))
				.executeQuery();

		if (rsPeriod.next()) {
			period = rsPeriod.getInt(1);
		} else {
			logger.debug("no entry exists yet");
			period = 1;
		}

		logger.debug("lastPeriod:" + period);
		
		return period;
	}

	/**
	 * Runs a complete statement and reports whether it affected a row.
	 */
	boolean updateCshofJrnl(String stmt, Connection con) throws SQLException {
		boolean cshofUpdateOk = false;
		int cshofUpdateCount = con.prepareStatement(stmt).executeUpdate();

		if (cshofUpdateCount > 0)
			cshofUpdateOk = true;

		logger.debug("updateCount:" + cshofUpdateCount
				+ " and updateOK:" + cshofUpdateOk);

		return cshofUpdateOk;
	}

	/**
	 * Binds the shared templates, writing to cshof_jrnl first and to cshof_jrnl_cdbtemp only if
	 * that affected a row. The templates must hold exactly four placeholders, as those built in
	 * updateUserEntries do.
	 */
	boolean updateCshofJrnl(String amount, String basis, String subtype,
			String dialogType, Connection con) throws SQLException {
		boolean cshofUpdateOk = false;
		StringBuffer updateQueryCshofJrnl = this.updateQueryCshofJrnl;
		StringBuffer updateQueryCshofJrnlCDB = this.updateQueryCshofJrnlCDB;

		cshofUpdateOk = updateCshofJrnl(updateQueryCshofJrnl.toString(),
				amount, basis, subtype, dialogType, con);
		if (cshofUpdateOk)
			cshofUpdateOk = updateCshofJrnl(updateQueryCshofJrnlCDB.toString(),
					amount, basis, subtype, dialogType, con);
		return cshofUpdateOk;
	}

	/**
	 * Timestamp variant for the five-placeholder templates built in moveRowsFromTables.
	 */
	boolean updateCshofJrnl(String amount, String basis, String subtype,
			String dialogType, long timeStamp, Connection con) throws SQLException {
		boolean cshofUpdateOk = false;
		StringBuffer updateQueryCshofJrnl = this.updateQueryCshofJrnl;
		StringBuffer updateQueryCshofJrnlCDB = this.updateQueryCshofJrnlCDB;

		cshofUpdateOk = updateCshofJrnl(updateQueryCshofJrnl.toString(),
				amount, basis, subtype, dialogType, timeStamp, con);
		if (cshofUpdateOk)
			cshofUpdateOk = updateCshofJrnl(updateQueryCshofJrnlCDB.toString(),
					amount, basis, subtype, dialogType, timeStamp, con);
		return cshofUpdateOk;
	}

	/**
	 * Placeholder order is 1 type, 2 subtype, 3 basis and 4 amount; each string must parse as a
	 * number.
	 */
	boolean updateCshofJrnl(String sStmt, String amount, String basis,
			String subtype, String dialogType, Connection con)
			throws SQLException {

		boolean cshofUpdateOk = false;
		PreparedStatement psUpdateCshof = con.prepareStatement(sStmt);
		int type = Integer.parseInt(dialogType);
		psUpdateCshof.setInt(1, type);
		int nConstype = Integer.parseInt(subtype);
		psUpdateCshof.setInt(2, nConstype);
		long nBasis = Long.parseLong(basis);
		psUpdateCshof.setLong(3, nBasis);
		long nAmount = Long.parseLong(amount);
		psUpdateCshof.setLong(4, nAmount);

		int cshofUpdateCount = psUpdateCshof.executeUpdate();

		if (cshofUpdateCount > 0)
			cshofUpdateOk = true;

		logger.debug("updateCount:" + cshofUpdateCount + " and updateOK:"
				+ cshofUpdateOk);

		return cshofUpdateOk;
	}

	/**
	 * As above, with the timestamp bound as placeholder 5.
	 */
	boolean updateCshofJrnl(String sStmt, String amount, String basis,
			String subtype, String dialogType,
			long timeStamp, Connection con)
			throws SQLException {

		boolean cshofUpdateOk = false;
		PreparedStatement psUpdateCshof = con.prepareStatement(sStmt);
		int type = Integer.parseInt(dialogType);
		psUpdateCshof.setInt(1, type);
		int nConstype = Integer.parseInt(subtype);
		psUpdateCshof.setInt(2, nConstype);
		long nBasis = Long.parseLong(basis);
		psUpdateCshof.setLong(3, nBasis);
		long nAmount = Long.parseLong(amount);
		psUpdateCshof.setLong(4, nAmount);
		psUpdateCshof.setLong(5, timeStamp);

		int cshofUpdateCount = psUpdateCshof.executeUpdate();

		if (cshofUpdateCount > 0)
			cshofUpdateOk = true;

		logger.debug("updateCount:" + cshofUpdateCount + " and updateOK:"
				+ cshofUpdateOk);

		return cshofUpdateOk;
	}

	/***************************************************************************
	 * 
	 * float / pickup transaction for a cashier: updates the cashier and
	 * cashier_remain tables for each entered media, returns boolean
	 * 
	 **************************************************************************/
	boolean updateTransaction4Cashiers(Connection con,
			CRequest httpRequest, NumberFormat format,
			int iTransactionType) throws Exception {

		String loginName = (String) httpRequest.getSession().getAttribute("empnmbr");

		// replacefloatpickup 1 replaces the amount booked so far for a media; otherwise new
		// amounts accumulate.
		int iReplaceFloatPick = 0;
		ResultSet rsConfig = con.prepareStatement(
				"select configvalue from configtpl where configkey like 'replacefloatpickup' and subapp like 'banking'")
				.executeQuery();
		if (rsConfig.next())
			iReplaceFloatPick = Integer.parseInt(rsConfig.getString(1));

		logger.debug("replace float and pickup is:" + iReplaceFloatPick);

		boolean transactionUpdateOk = false;
		int updatedRowsCount = 0;

		// The defaults describe a float: debitmedia columns, add counters in cashier, and amounts
		// added to mediaamnt. A pickup switches to pickupmedia columns and reduce counters and
		// subtracts from mediaamnt. operator3 has the opposite sign and undoes the previous
		// booking in replace mode.
		String enteredValuesLabel = "debitmedia";
		String action = "add";
		String operator = "+";
		String operator2 = "+";
		String operator3 = "-";
		String transactionType = "float";
		int paymentstype = 3;
		int nFuncCode = CASHIER_FLOAT;

		if (iTransactionType == PICKUP) {
			transactionType = "pickup";
			enteredValuesLabel = "pickupmedia";
			action = "reduce";
			nFuncCode = CASHIER_PICKUP;
			operator2 = "-";
			operator3 = "+";
			paymentstype = 2;
		}

		if (iTransactionType == PICKUP)
			logger.debug("we have a pickup transaction");
		else
			logger.debug("we have a float transaction");

		float drateExchg = 1;
		int mediaCurrFlag = 1;
		
		String enteredKey = httpRequest.getParameter("empnmbr");
		int transactionCount = 0;
		Media baseMedia = new Media(0, con);

		// disable autocommit
		con.setAutoCommit(false);

		// Medias 1 to 32 are tried; a missing or unparsable amount field makes format.parse throw,
		// and that media is skipped.
		for (int mediaCounted = 0; mediaCounted < 32; mediaCounted++) {

			int mediaNumber = mediaCounted + 1;
			double tmpValue;
			try {

				tmpValue = format.parse(
						httpRequest.getParameter(transactionType + "_"
								+ mediaNumber)).doubleValue();
				logger.debug("tmpValue" + tmpValue);
			} catch (Exception e) { // in case parameter isn't set
				logger.error("tmpValue is not set ... went wrong with exception:" + e);
				continue;
			}

			
			// "useme_<n>" "t" (its check box checked) selects that media. Zero amounts are skipped
			// and not counted.
			if ("t".equals(httpRequest.getParameter("useme_" + mediaNumber)) && tmpValue != 0) {

					// Counts selected medias; the final check needs exactly as many updated
					// cashier_remain rows.
					transactionCount++;

					String transactionValue = httpRequest.getParameter(transactionType + "_" + mediaNumber);
					logger.debug("mediaValue:" + transactionValue);
					String strNewMediaDecpos = null;

					// determine dec pos, drate exchg , rounding method
					Media mediaEntry = new Media(mediaNumber, con);

					logger.debug(mediaEntry.getMediaNumbr()	+ " :: " + mediaNumber);

					if (mediaEntry.getMediaNumbr() == mediaNumber) {
						strNewMediaDecpos = ":num" + mediaEntry.getDecPos();
						drateExchg = mediaEntry.getDrateExchg();
						roundMethod = mediaEntry.getRoundMethod();
						mediaCurrFlag = mediaEntry.getMedcurrFlag();
					}

					// The basis starts from the text parsed at media 0's places and the amount
					// from the text parsed at the media's own; the basis is then multiplied by the
					// rate and rounded.
					String strBasisValue = BASE.parseNum(":num" + baseMedia.getDecPos(), format, transactionValue);
					String strNewMediaAmnt = BASE.parseNum(strNewMediaDecpos, format, transactionValue);
					logger.debug("parsed mediaValue:" + strNewMediaAmnt + " :: " + strBasisValue);

					double mediaValueBasis = Double.parseDouble(strBasisValue) * drateExchg;
					
					if (logger.isDebugEnabled())
						logger.debug("UPDATE: mediaValueBasis (unrounded):"
								+ mediaValueBasis);

					if (roundMethod != NO_ROUNDING) {
						if (roundMethod == ROUND_UP) {
							mediaValueBasis = Math.ceil(mediaValueBasis);
						} else if (roundMethod == ROUND_DOWN) {
							mediaValueBasis = Math.floor(mediaValueBasis);
						} else if (roundMethod == ARITHMETIC_ROUNDING) {
							mediaValueBasis = Math.rint(mediaValueBasis);
						}
					}
				
					String strNewMediaBasis = Long.toString(new Double(mediaValueBasis)
							.longValue()); // we need a number without
											// fractions in cshof_jrnl
					logger.debug("mediaValueBasis:" + strNewMediaBasis);

					try {

						String key = numericValue(enteredKey);

						StringBuffer updateQuery2CashierTable = new StringBuffer();

						// In replace mode, the basis stored so far for this media in cashier_remain
						// is taken off, and operator adds the new one.
						if (iReplaceFloatPick == 1) {

							// update of cashier table, replacing the former value
							updateQuery2CashierTable.append("update cashier set ");
							// Example float in replace mode for cashier 7, counter 0 and new basis
							// 1500: update cashier set addbankfunccnt=addbankfunccnt+1,
							// addbankfuncamnt=addbankfuncamnt-(select debitmediabasis from
							// cashier_remain where key =7 and counter=0)+(1500) where key=7.
							updateQuery2CashierTable.append(action)
									.append("bankfunccnt=")
									.append(action)
									.append("bankfunccnt+1");

							updateQuery2CashierTable.append(", ");

							updateQuery2CashierTable.append(action)
									.append("bankfuncamnt=").append(action).append(
											"bankfuncamnt");
							updateQuery2CashierTable.append("-");
							updateQuery2CashierTable
									.append("(select ")
									.append(enteredValuesLabel)
									.append(
											"basis from cashier_remain where key =")
									.append(key).append(" and counter=").append(
											mediaCounted).append(")");
							updateQuery2CashierTable.append(operator);
							updateQuery2CashierTable.append("(").append(
									strNewMediaBasis).append(")");
							updateQuery2CashierTable.append(" where key=").append(
									key);
						} else {
							updateQuery2CashierTable.append("update cashier set ");
							updateQuery2CashierTable.append(action)
									.append("bankfunccnt=")
									.append(action)
									.append("bankfunccnt+1");

							updateQuery2CashierTable.append(", ");

							updateQuery2CashierTable.append(action)
									.append("bankfuncamnt=").append(action).append(
											"bankfuncamnt");
							updateQuery2CashierTable.append(operator);
							updateQuery2CashierTable.append("(").append(
									strNewMediaBasis).append(")");
							updateQuery2CashierTable.append(" where key=").append(
									key);
						}

						logger.debug("updateQuery:"	+ updateQuery2CashierTable.toString());

						int updateCountCashier = con.prepareStatement(
								updateQuery2CashierTable.toString())
								.executeUpdate();

						// cashier_remain is touched only when the cashier row was updated, so a
						// missing cashier row leaves this media uncounted.
						if (updateCountCashier > 0) {

							// update of cashier_remain table

							StringBuffer updateQuery2CashierRemainTable = new StringBuffer();

							if (iReplaceFloatPick == 1) {

								// In SQL the right-hand sides read the values from before the
								// update, so mediaamnt moves by the difference. For example,
								// stored 2000, previous float 500 and new float 800 give
								// 2000+800-500 = 2300; a pickup uses the opposite signs.
								updateQuery2CashierRemainTable
										.append("update cashier_remain set ");
								updateQuery2CashierRemainTable.append(
										enteredValuesLabel).append("cnt = ")
										.append(enteredValuesLabel).append(
												"cnt+1, ");

								updateQuery2CashierRemainTable.append(
										enteredValuesLabel).append("amnt=")
										.append(strNewMediaAmnt).append(", ");

								updateQuery2CashierRemainTable.append(
										enteredValuesLabel).append("basis=")
										.append(strNewMediaBasis);

								updateQuery2CashierRemainTable
										.append(", mediacnt=mediacnt+1")
										.append(", mediaamnt=mediaamnt").append(operator2)
										.append("(").append(strNewMediaAmnt)
										.append(")").append(operator3).append(
												"(").append(enteredValuesLabel)
										.append("amnt").append(")");

								updateQuery2CashierRemainTable
										.append(", mediabasis=mediabasis")
										.append(operator2).append("(").append(
												strNewMediaBasis).append(")")
										.append(operator3).append("(").append(
												enteredValuesLabel).append(
												"basis").append(")");

								updateQuery2CashierRemainTable
										.append(" where key=").append(key).append(
												" and counter=").append(mediaCounted);

							} else {

								// Add mode accumulates into the debitmedia or pickupmedia columns
								// and moves mediaamnt and mediabasis by the new amount.
								updateQuery2CashierRemainTable
										.append("update cashier_remain set ");
								updateQuery2CashierRemainTable.append(
										enteredValuesLabel).append("cnt = ")
										.append(enteredValuesLabel).append(
												"cnt+1, ");

								updateQuery2CashierRemainTable.append(
										enteredValuesLabel).append("amnt=")
										.append(enteredValuesLabel).append("amnt+")
										.append("(").append(
												strNewMediaAmnt).append(")").append(
												", ");

								updateQuery2CashierRemainTable.append(
										enteredValuesLabel).append("basis=")
										.append(enteredValuesLabel).append("basis+")
										.append("(").append(
												strNewMediaBasis).append(")");

								updateQuery2CashierRemainTable
										.append(", mediacnt=mediacnt+1")
										.append(", mediaamnt=mediaamnt").append(operator2)
										.append("(").append(strNewMediaAmnt)
										.append(")");

								updateQuery2CashierRemainTable
										.append(", mediabasis=mediabasis")
										.append(operator2).append("(").append(
												strNewMediaBasis).append(")");

								updateQuery2CashierRemainTable
										.append(" where key=").append(key).append(
												" and counter=").append(mediaCounted);

							}
							logger.debug("updateQuery:"	+ updateQuery2CashierRemainTable.toString());
							int remainRowsCount = con.prepareStatement(
									updateQuery2CashierRemainTable.toString())
									.executeUpdate();
							updatedRowsCount += remainRowsCount;

							// Payments and cshof_jrnl rows follow only a successful cashier_remain
							// update. The cshof_jrnl rows carry the media number and the current
							// second and microseconds.
							if (remainRowsCount > 0) {

								long currentTimeMillis = System.currentTimeMillis();
								long timeStamp = currentTimeMillis;
								long seconds = currentTimeMillis / 1000;
								long micros = (currentTimeMillis - seconds * 1000) * 1000;

								logger.debug("update cashier_remain OK ... trying payment updates");

								UpdatePaymentTable(paymentstype, SVR__DIALOG_BANKFUNC, con,
										key, "C", mediaCounted + "",
										strNewMediaAmnt, strNewMediaBasis, timeStamp, loginName);

								logger.debug("update ok ... trying cshof updates");

								StringBuffer updateQueryCshof = new StringBuffer("insert into cshof_jrnl "
												+ "values ((select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
												+ SVR__DIALOG_BANKFUNC + ",0,"
												+ key
												+ "," + seconds + "," + nFuncCode
												+ "," + (mediaCounted + 1) + ","
												+ mediaCurrFlag + "," + drateExchg
												+ "," + strNewMediaBasis + ","
												+ strNewMediaAmnt
												+ ",'Open',0,-1," + seconds + ","
												+ micros + ",0,'')");

								StringBuffer updateQueryCshofCdb = new StringBuffer(
										"insert into cshof_jrnl_cdbtemp "
												+ "values ('0',"
												+ "(select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0,"
												+ SVR__DIALOG_BANKFUNC + ",0,"
												+ key
												+ "," + seconds + "," + nFuncCode
												+ "," + (mediaCounted + 1) + ","
												+ mediaCurrFlag + "," + drateExchg
												+ "," + strNewMediaBasis + ","
												+ strNewMediaAmnt
												+ ",'Open',0,-1," + seconds + ","
												+ micros + ",0,'')");

								logger.debug("updateQuery:" + updateQuery2CashierRemainTable.toString());

								int updateCountCshofCashier = con
										.prepareStatement(updateQueryCshof.toString())
										.executeUpdate();
								int updateCountCshofCashierCDB = con
										.prepareStatement(updateQueryCshofCdb.toString())
										.executeUpdate();

								logger.debug("updateCountCshof:"	+ updateCountCshofCashier);
								logger.debug("updateCountCshofCDB:"	+ updateCountCshofCashierCDB);

								// Only a failure of both cshof_jrnl inserts rolls back this
								// media's updates.
								if (updateCountCshofCashier == 0
										&& updateCountCshofCashierCDB == 0) {
									con.rollback();
									logger
											.error("updates for cshof or cshofcdb failed!");
								}

							} else {
								con.rollback();
								logger
										.error("update failed:"
												+ updateQuery2CashierRemainTable
														.toString());
							}
						}

						// Each media is committed on its own, so medias booked before a later
						// exception stay committed when false is returned.
						con.commit();
					}
					catch (Exception eUpdateCashierRemain) {
						con.rollback();
						logger.error(eUpdateCashierRemain);
						return false;
					}
				}

		}

		// Success needs one updated cashier_remain row per selected media. With no media selected
		// both counts are 0 and the result is true.
		con.commit();

		// all entered medias must have been updated
		if (updatedRowsCount == transactionCount)
			transactionUpdateOk = true;

		return transactionUpdateOk;

	}

	/**
	 * Float and pickup variant. It updates the payments row for this media in the table that
	 * BASE.getBdateTableName derives from getBusinessDate(), inserting the row first when the
	 * update hits nothing, then adds a detail row. The constype filter is 'C' or 'T' depending on
	 * BankFuncSetting, and keyRemain4Media is the counter, one below the media number.
	 */
	private void UpdatePaymentTable(int bankFuncType, int recType,
			Connection con, String key, String conType,
			String keyRemain4Media, String transferAmount,
			String transferBasis, long timeMillies, String loginName) throws Exception {

		BankFuncSetting bfs = new BankFuncSetting();

		BankFunc bankFunc = new BankFunc(bankFuncType,
			recType,
			Long.parseLong(key),
			timeMillies, loginName, con);

		String sPaymentUpdate = bankFunc.preparePaymentUpdateQuery(transferBasis, transferAmount);

		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(BASE.getBdateTableName("payments", ""+ bankFunc.getBusinessDate())).append(" set ");
		sb.append(sPaymentUpdate);
		sb.append(" where typenumber=");
		sb.append(key);

		if (bfs.getBankFuncBase() == 0)
			sb.append(" and constype = 'C'");
		else
			sb.append(" and constype = 'T'");

		sb.append(" and medcurrnmbr = ");
		sb.append(Integer.parseInt(keyRemain4Media) + 1 + "");

		PreparedStatement pstPaymentsUpdate = con.prepareStatement(sb.toString());
		int updateCount = pstPaymentsUpdate.executeUpdate();

		// A missing payments row is inserted by the cashier or terminal variant and the update
		// retried; a second miss throws UpdatePaymentFailedException.
		if (updateCount <= 0) {
			// insert
			if (bfs.getBankFuncBase() == 0) {
				CashierBankFunc cshBankFunc = new CashierBankFunc(
						bankFuncType,
						recType,						
						Long.parseLong(key),
						timeMillies,loginName, con);
				cshBankFunc.insertPaymentTable(Integer.parseInt(keyRemain4Media) + 1);
			} else {
				TerminalBankFunc termBankFunc = new TerminalBankFunc(
						bankFuncType, recType,
						Long.parseLong(key),
						timeMillies, loginName, con);
				termBankFunc.insertPaymentTable(Integer.parseInt(keyRemain4Media) + 1);
			}

			updateCount = con.prepareStatement(sb.toString()).executeUpdate();
			if (updateCount <= 0) {
				throw new UpdatePaymentFailedException();
			}

		}

		// Detail failures are rethrown wrapped in a plain Exception.
		try {
			bankFunc.insertPaymentsDetailTable(Integer.parseInt(keyRemain4Media) + 1,
					transferBasis, transferAmount);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}

	}

	/**
	 * Declaration and correction variant carrying media and float values. The cashier or terminal
	 * object supplies the SET clause, business date and constype, and is also used for the insert
	 * and detail calls.
	 */
	public void UpdatePaymentTable(int bankFuncType, int recType,
			Connection con, String empNumber, String constType,
			String counter, String periodValue, String period,
			String baseMediaAmnt, String baseMediaBasis, String baseFloatAmnt,
			String baseFloatBasis, String transferAmount,
			String transferBasis, long datetime, String loginName)
			throws Exception {

		// Balancing types 5 and 9 book into periodValue when one is given. moveRowsFromTables
		// passes a non-zero periodValue only for cashbal_remain sources, which get type 9, so
		// balancing from cashier_remain books into the new period.
		if ((bankFuncType == 5 || bankFuncType == 9) && !periodValue.equals("0"))
			period = periodValue;

		BankFuncSetting bfs = new BankFuncSetting();

		CashierBankFunc cbf = null;
		TerminalBankFunc tbf = null;

		String sql;
		String constTypeDB;
		long businessDate;

		if (bfs.getBankFuncBase() == 0) {

			cbf = new CashierBankFunc(bankFuncType, recType,
					Long.parseLong(empNumber), datetime, Integer
							.parseInt(period), loginName, con);

			sql = cbf
					.preparePaymentUpdateQuery(Integer.parseInt(counter) + 1,
							baseMediaBasis, baseMediaAmnt, transferBasis,
							transferAmount);

			businessDate = cbf.getBusinessDate();
			constTypeDB = cbf.getConstType();
		} else {
			tbf = new TerminalBankFunc(bankFuncType, recType,
					Long.parseLong(empNumber), datetime, Integer
							.parseInt(period), loginName, con);
			sql = tbf
					.preparePaymentUpdateQuery(Integer.parseInt(counter) + 1,
							baseMediaBasis, baseMediaAmnt, transferBasis,
							transferAmount);

			businessDate = tbf.getBusinessDate();
			constTypeDB = tbf.getConstType();
		}

		StringBuffer sb = new StringBuffer();
		sb.append("update " + BASE.getBdateTableName("payments", ""+ businessDate) + " set ");
		sb.append(sql);
		sb.append(" where typenumber=");
		sb.append(empNumber);
		sb.append(" and constype = '" + constTypeDB + "'");
		sb.append(" and medcurrnmbr = ");
		sb.append(Integer.parseInt(counter) + 1 + "");

		PreparedStatement pstPaymentsUpdate = con.prepareStatement(sb.toString());
		int updateCount = pstPaymentsUpdate.executeUpdate();

		// A missing payments row is inserted and the update retried once; a second miss throws
		// UpdatePaymentFailedException.
		if (updateCount <= 0) {
			// insert
			if (bfs.getBankFuncBase() == 0)
				cbf.insertPaymentTable(Integer.parseInt(counter) + 1);
			else
				tbf.insertPaymentTable(Integer.parseInt(counter) + 1);

			updateCount = con.prepareStatement(sb.toString()).executeUpdate();
			if (updateCount <= 0) {
				throw new UpdatePaymentFailedException();
			}

		}

		try {
			if (bfs.getBankFuncBase() == 0)
				cbf.insertPaymentsDetailTable(Integer.parseInt(counter) + 1,
						baseMediaBasis, baseMediaAmnt, baseFloatBasis,
						baseFloatAmnt, transferBasis, transferAmount);
			else
				tbf.insertPaymentsDetailTable(Integer.parseInt(counter) + 1,
						baseMediaBasis, baseMediaAmnt, baseFloatBasis,
						baseFloatAmnt, transferBasis, transferAmount);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}

	}

	/**
	 * Rescales an integer amount between ":numN" formats, where N is a single digit. It divides by
	 * 10 to the external N, multiplies by 10 to the internal N and rounds with Math.round.
	 * Example: "1250" from ":num2" to ":num3" gives 12500, and "1500" from ":num2" to ":num0"
	 * gives 15. An unreadable external digit falls back to 3 places, and an unreadable internal
	 * digit keeps the external count. decPosExternal must not be null.
	 */
	public String parseNum(String decPosInternal, String decPosExternal,
			String value) throws ParseException {

		int decPos = 3;

		int cnt = decPosExternal.indexOf(":num") + ":num".length();

		try {
			decPos = Integer.parseInt(decPosExternal.substring(cnt, cnt + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		double dValue = Double.parseDouble(value);

		dValue = (dValue) / (Math.pow(10, decPos));

		int cntI = decPosInternal.indexOf(":num") + ":num".length();

		try {
			decPos = Integer
					.parseInt(decPosInternal.substring(cntI, cntI + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "" + Math.round(dValue * Math.pow(10, decPos));

	}

}

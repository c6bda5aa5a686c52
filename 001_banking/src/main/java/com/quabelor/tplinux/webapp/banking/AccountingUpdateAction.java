/*
 * Handles four cash office operations (balancing, correction, payin and payout) for a Cocoon
 * request and returns the link the caller should show next, under key "1" of the result map. act
 * picks the operation from the request URI suffix. Corrections, payins and payouts go through
 * doTransaction, which writes one row per media into cshof_jrnl and a mirror row into
 * cshof_jrnl_cdbtemp. Balancing goes through doBalance, which moves the media's rows to a new
 * journal period and, when saving, moves closed rows to the history tables and adds carry-forward
 * rows. The static fields of FlowControlCashoffice (period, medias2balance, showreportco) are
 * shared state read and written here, and act must set the instance field nf before either
 * calculate method runs. The static helpers lock and unlock every cashier through
 * employee.activepos.
 */
package com.quabelor.tplinux.webapp.banking;

import com.quabelor.tplinux.webapp.banking.model.Media;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * AccountingUpdateAction.java
 *
 * Writes balancing, corrections, payins and payouts of the cash office
 * into the cash office journal (cshof_jrnl and its cdbtemp table).
 *
 */
public class AccountingUpdateAction {
	// version string
	static String SVNid = "SVN$Id: AccountingUpdateAction.java 8892 2008-07-16 12:11:43Z devuser $";
	private final static Logger logger = Logger.getLogger(AccountingUpdateAction.class);

    // own NumberFormat object
    private NumberFormat nf = null;


	/**
	 * Log4j configuration file name; the constructor joins it to PREFIXLOG and loads it, so every
	 * new instance reconfigures logging from that fixed path.
	 */
	final static String FILE="log4j.conf";
	final static String PREFIXLOG="/home/tplinux/webapp/WEB-INF/";

	// 0: no rounding
	// 1: round up
	// 2: round down
	// 3: arithmetic rounding
	final static int NO_ROUNDING = 0;
	/**
	 * Rounding codes compared against roundMethod in calculateForeignAmnt and calculateBaseAmnt;
	 * any other value of roundMethod leaves amounts unrounded, like NO_ROUNDING.
	 */
	final static int ROUND_UP = 1;
	final static int ROUND_DOWN = 2;
	final static int ARITHMETIC_ROUNDING = 3;

	// period number of the current (not yet balanced) period
	final static String CURRENT_PERIOD="0";

	/**
	 * Bank function type of correction rows; it is also the only type for which doTransaction
	 * looks at the addontop request parameter.
	 */
	final static int CORRECTION = 35;
	/**
	 * Bank function type of the carry-forward rows that doBalance inserts for media that are not
	 * auto declare media.
	 */
	final static int CO_CARRYFORWARD = 37;

	/**
	 * Bank function types that doTransaction writes into the bankfunctype column for payins and
	 * payouts.
	 */
	final static int PAYIN = 3;
	final static int PAYOUT = 2;

    // record types
    final static int SVR__DIALOG_BANKFUNC = 85;
    /**
     * Holds the same value as the rectype literal written into carry-forward rows by doBalance.
     */
    final static int SVR__DIALOG_BALANCINGFUNC = 86;
	
	/**
	 * Static, so one rounding mode applies to every instance and every media. The default
	 * ARITHMETIC_ROUNDING uses Math.rint, which rounds halves to the even neighbour: 2.5 becomes
	 * 2.0 and 3.5 becomes 4.0.
	 */
	static int roundMethod = ARITHMETIC_ROUNDING;

    /**
     * Written by doBalance with the period the balanced rows were moved to, and read back by act
     * to build the report link; it only holds a meaningful value after doBalance has run on this
     * instance.
     */
    int newPeriod4BalanceNosave;

	/**
	 * Reloads the log4j configuration on every construction, so changes to the file take effect
	 * with the next instance.
	 */
	public AccountingUpdateAction() {
        PropertyConfigurator.configure(PREFIXLOG+FILE);
	}


	/**
	 * Handles the cash office updates (balance, correction, payin, payout).
	 *
	 * @param redirector Cocoon redirect support
	 * @param resolver the Cocoon source resolver
	 * @param objectModel a Map of environment-specific objects
	 * @param source the -source argument from the map declaration
	 * @param param the "param" child of map:act
	 * @param conn a database connection
	 */
	public Map<String,String> act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters param, Connection conn) throws Exception {
		
		// resultMap for returning data
		Map<String,String> resultMap = new HashMap<String,String>();
		
		// parse httpRequest
		Request httpRequest = ObjectModelHelper.getRequest(objectModel);
		// CRequest wraps the request and supplies both the parameters and the URI used to choose
		// the operation.
		CRequest req = new CRequest(httpRequest);
		
		// get http session
		Session sess = httpRequest.getSession(false);
		
		// linkObj collects the query of the returned link; each branch overwrites its title and
		// forwardURL, first with failure values and then with success values once the operation
		// succeeds.
		String linkStub = httpRequest.getContextPath()+"/banking/main.html";
		CRequest linkObj = new CRequest(linkStub+"?");

        // number format of the session locale
        nf = NumberFormat.getInstance((Locale)BASE.getLocales(conn,sess,param)[0]);

        // nf, set just above from the first locale of the session, is what BASE.parseNum uses
        // later in calculateForeignAmnt and calculateBaseAmnt, so it has to be set before
        // doTransaction runs.
        logger.debug("entered with httpRequest:"+req);

		// At most one flag becomes true because of the else-if chain; if the URI matches none of
		// the four suffixes, nothing is set and the returned link carries no title or forwardURL.
		boolean isBalance=false;
		boolean isCorrection=false;
		boolean isPayin=false;
		boolean isPayout=false;
		boolean gotoReports=false;
		// Default error key; each branch swaps in its own success key, and it reaches the link
		// only when that branch's operation succeeds.
		String mess="i18n:error_in_transaction";
		String goBackTo="/banking/main.html?";
		
		// When the static showreportco is 1, a successful operation forwards to a report page
		// instead of back to its input form.
		if (FlowControlCashoffice.showreportco==1) gotoReports=true;

        // Read before any branch overwrites FlowControlCashoffice.period; only the balance branch
        // uses it, and a null or empty value becomes period "0".
        String reportPeriod=FlowControlCashoffice.period;
        logger.debug("reportPeriod:"+reportPeriod);
        if (reportPeriod==null || reportPeriod.length()==0) reportPeriod=CURRENT_PERIOD;

		// Each branch first writes a failure title and a forwardURL back to its input form; these
		// stay in the link unless the operation below succeeds.
		if (req.getRequestURI().endsWith("balanceUpdate.html")) {
			logger.info("we want to balance the cashoffice");
			linkObj.replaceParameter("title","i18n:no_balance");
			linkObj.replaceParameter("forwardURL","/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccBalance1");
			mess="i18n:balance_ok";
			isBalance=true;
		}
        else if  (req.getRequestURI().endsWith("correctUpdate.html")) {
            logger.info("we want to correct the cashoffice");
            linkObj.replaceParameter("title","i18n:no_correction");
            linkObj.replaceParameter("forwardURL","/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccCorrect1");
            mess="i18n:correction_ok";
            isCorrection=true;
        }
        else if  (req.getRequestURI().endsWith("payinUpdate.html")) {
            logger.info("we want to payin to the cashoffice");
            linkObj.replaceParameter("title","i18n:no_payin");
            linkObj.replaceParameter("forwardURL","/banking/CBankCOAccPayin1.html?redirectClass=com.%2B.FlowControlCashoffice");
            mess="i18n:payin_ok";
            isPayin=true;
        }
        else if  (req.getRequestURI().endsWith("payoutUpdate.html")) {
            logger.info("we want to payout from the cashoffice");
            linkObj.replaceParameter("title","i18n:no_payout");
            linkObj.replaceParameter("forwardURL","/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayout1");
            mess="i18n:payout_ok";
            isPayout=true;
        }

        // The journal period comes from the journal_period parameter and is stored in the static
        // FlowControlCashoffice.period, so it also replaces the value later requests read at the
        // top of act.
        if (isCorrection) {
            // set the global values in com.+.FlowControlCashoffice
            FlowControlCashoffice.period = req.getParameter("journal_period");
               // The null test short-circuits the && so doTransaction never runs without a period;
               // if the insert count does not match, the failure title set above stays.
               if (FlowControlCashoffice.period!=null && doTransaction(req,conn,CORRECTION,SVR__DIALOG_BANKFUNC,FlowControlCashoffice.period)) {
                String forwardURL=null;

                if (gotoReports) {
                    // if showreports is set, forward to the corrections report of the selected period
                    forwardURL="/banking/CBankCOreportsDetailCorrection.html?journal_period_ge="+FlowControlCashoffice.period+"&journal_period_le="+FlowControlCashoffice.period+"&redirectClass=com.%2B.report.Redirector";
                }
                else {
                    // get back to the page for correction
                    forwardURL="/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccCorrect1";
                }

                // The success title replaces the no_correction title written when the URI was
                // matched.
                linkObj.replaceParameter("title",mess);
                linkObj.replaceParameter("forwardURL",forwardURL);
            }
            // FlowControlCashoffice.period is null when no journal_period was sent
            if (FlowControlCashoffice.period!= null && FlowControlCashoffice.period.equals(CURRENT_PERIOD))
            {
                // cleanup runs only when the correction targeted the current period "0", and it
                // runs whether or not the insert succeeded.
                FlowControlCashoffice.cleanup(conn);
            }
        }

        // Same flow as a correction, but any failure (missing period or an insert count mismatch)
        // shows the no_journal_period_specified title with a back button.
        if (isPayout) {
            // set the global values in com.+.FlowControlCashoffice
            FlowControlCashoffice.period = req.getParameter("journal_period");
            // PAYOUT never uses the addontop difference logic in doTransaction; the entered
            // amounts are booked as they are.
            if (FlowControlCashoffice.period!=null && doTransaction(req,conn,PAYOUT,SVR__DIALOG_BANKFUNC,FlowControlCashoffice.period)) {
                String forwardURL=null;

                if (gotoReports) {
                    // if showreports is set, forward to report
                    forwardURL="/banking/CBankCOreportsDetailPayout.html?journal_status_eq=&journal_period_ge="+FlowControlCashoffice.period+"&journal_period_le="+FlowControlCashoffice.period+"&redirectClass=com.%2B.report.Redirector";
                }
                else {
                    // get back to the page for payout
                    forwardURL="/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayout1";
                }

                linkObj.replaceParameter("title",mess);
                linkObj.replaceParameter("forwardURL",forwardURL);
            }
            else
            {
                // Removing forwardURL and adding backbutton makes the result page offer a way back
                // instead of forwarding on.
                linkObj.replaceParameter("title", "i18n:no_journal_period_specified");
                linkObj.addParameter("backbutton", "i18n:go-back");
                linkObj.deleteParameter("forwardURL");
            }
        }

        // Mirrors the payout branch with PAYIN as the bank function type and its own report and
        // form targets.
        if (isPayin) {
            // set the global values in com.+.FlowControlCashoffice
            FlowControlCashoffice.period = req.getParameter("journal_period");
            // A missing journal_period skips doTransaction and falls to the else branch below.
            if (FlowControlCashoffice.period != null && doTransaction(req, conn, PAYIN, SVR__DIALOG_BANKFUNC, FlowControlCashoffice.period)) {
                String forwardURL = null;

                if (gotoReports) {
                    // if showreports is set, forward to report
                    forwardURL = "/banking/CBankCOreportsDetailPayin.html?journal_status_eq=&journal_period_ge=" + FlowControlCashoffice.period + "&journal_period_le=" + FlowControlCashoffice.period + "&redirectClass=com.%2B.report.Redirector";
                } else {
                    // get back to the page for payin
                    forwardURL = "/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayin1";
                }

                linkObj.replaceParameter("title", mess);
                linkObj.replaceParameter("forwardURL", forwardURL);
            }
            else
            {
                // Same failure handling as payout: error title, back button, no forward target.
                linkObj.replaceParameter("title", "i18n:no_journal_period_specified");
                linkObj.addParameter("backbutton", "i18n:go-back");
                linkObj.deleteParameter("forwardURL");
            }
        }


		// Balancing uses reportPeriod captured at the start of act, not the journal_period
		// parameter.
		if (isBalance){

            // doBalance returns true whenever it finishes; a database or parse failure leaves it
            // as an exception thrown out of act.
            if (doBalance(conn,req,reportPeriod)){
                String forwardURL=null;

                if (gotoReports) {
                    // if showreports is set, forward to the report of the period calculated in doBalance
                    String newPeriod2show=""+newPeriod4BalanceNosave;
                    logger.debug("balance!newPeriod2show in report:"+newPeriod2show);
                    forwardURL="/banking/CBankCOreportsMedia.html?journal_period_ge="+newPeriod2show+"&journal_period_le="+newPeriod2show+"&redirectClass=com.%2B.report.Redirector";
                }
                else {
                    // get back to the page for balancing
                    logger.debug("DO NOT SHOW REPORTS");
                    forwardURL="/banking/formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccBalance1";
                }
                linkObj.replaceParameter("title",mess);
                linkObj.replaceParameter("forwardURL",forwardURL);

            }
            // Reached after every balance that does not throw, whatever the outcome of doBalance.
            FlowControlCashoffice.cleanup(conn);
		}
		
		
		// return the resulting link
		resultMap.put("1", linkObj.toString());
		// The map has one entry, key "1", holding the link built in linkObj.
		return resultMap;
		
	}// end of act method


    /**
     * <p>lock cashiers for CDBT
     *
     * the column activepos is used for locking
     *
     * @param  conn database connection
     * @return boolean if locking was successful
     * @throws Exception
     *
     *
     **/
    protected static boolean lockAllCashiers(Connection conn) throws Exception {
        // Becomes true only when every employee row has activepos 0. With 5 employees of which one
        // has activepos 3, the counts are 4 and 5 and nothing is locked. An empty table gives 0 =
        // 0 and counts as lockable, and a row with NULL activepos counts only on the right side,
        // so it blocks locking.
        boolean returnValue=false;

        // lock only when no cashier is active
        String iSql="select CASE WHEN (select count(activepos) from employee where activepos=0)"
                   +"= (select count(*) from employee) THEN 'true' ELSE 'false' END";
        PreparedStatement pst = conn.prepareStatement(iSql);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            // The CASE expression yields the text 'true' or 'false', which is compared as a string
            // here.
            if (rs.getString(1).equals("true")) {
                returnValue=true;
            }
        }
        rs.close();
        pst.close();

        PreparedStatement uPst=null;
        PreparedStatement uPst2=null;
        Runtime r=null;
        Process p=null;
        if (returnValue) {
            int iNumber=0;

            String serverNum=null;
            // Runs an external script and takes the first line of its output as the server number;
            // waitFor finishes before the output is read.
            r = Runtime.getRuntime();
            p = r.exec("/home/tplinux/webapp/bin/getServerNum.sh");
            p.waitFor();
            BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
            serverNum=b.readLine();
            b.close();
            // Releases all three pipes of the finished process.
            closeStreams(p);
            // No output line means no server number, and the method fails before any employee row
            // is touched.
            if (serverNum==null)
                throw new Exception("getServerNum.sh returns nothing!");
            // On any server other than "1", every employee row is copied into employee_cdbtemp
            // with a leading 0 column and the backfill script is run for the employee table before
            // the lock update.
            if (!serverNum.equals("1"))
            {
                String backFillSQL = "insert into employee_cdbtemp select 0, * from employee";
                uPst = conn.prepareStatement(backFillSQL);
                iNumber=uPst.executeUpdate();
                uPst.close();
                // starting the backfill process
                p = new ProcessBuilder("/home/tplinux/postgresql/bin/backfill.sh", "employee").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                // The backfill script gets no input: stdin is closed at once, its output is
                // discarded with stderr merged in, and the call waits until the script ends.
                p.getOutputStream().close();
                p.waitFor();
            }

            // 32767 marks every cashier as locked
            iSql="update employee set activepos=32767";
            // After this update every activepos is nonzero, so another call to this method finds
            // the check above false and returns false without locking again.
            uPst=conn.prepareStatement(iSql);
            // The lock update runs between BASE.skipBackfill and BASE.enableBackfill on the same
            // connection.
            BASE.skipBackfill(conn);
            iNumber=uPst.executeUpdate();
            BASE.enableBackfill(conn);
            uPst.close();
            // Logged at warn level so the number of locked cashiers is visible without debug
            // logging.
            logger.warn("locked "+iNumber+" cashiers");
        }
        return returnValue;
    }

    /**
     * <p>unlock cashiers for CDBT
     *
     * the column activepos is used for locking
     *
     * @param  conn database connection
     * @return boolean if unlocking was successful
     * @throws Exception
     *
     *
     **/
    protected static boolean unlockAllCashiers(Connection conn) throws Exception {
        // Unlike lockAllCashiers there is no precondition check: every employee row gets activepos
        // 0 whatever its current value.
        boolean returnValue=false;
        int iNumber=0;

        String serverNum=null;
        PreparedStatement uPst=null;
        PreparedStatement uPst2=null;
        Runtime r=null;
        Process p=null;

        r = Runtime.getRuntime();
        // Same server number lookup as in lockAllCashiers; no output line aborts the unlock with
        // an exception.
        p = r.exec("/home/tplinux/webapp/bin/getServerNum.sh");
        p.waitFor();
        BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
        serverNum=b.readLine();
        b.close();
        closeStreams(p);
        if (serverNum==null)
            throw new Exception("getServerNum.sh returns nothing!");
        // On servers other than "1", employee rows are again copied to employee_cdbtemp and
        // backfilled before the update.
        if (!serverNum.equals("1"))
        {
            String backFillSQL = "insert into employee_cdbtemp select 0, * from employee";
            uPst = conn.prepareStatement(backFillSQL);
            iNumber=uPst.executeUpdate();
            uPst.close();
            // starting the backfill process
            p = new ProcessBuilder("/home/tplinux/postgresql/bin/backfill.sh", "employee").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            p.waitFor();
        }

        String iSql="update employee set activepos=0";
        uPst=conn.prepareStatement(iSql);
        // The unlock update is bracketed by skipBackfill and enableBackfill, as the lock update
        // is.
        BASE.skipBackfill(conn);
        iNumber=uPst.executeUpdate();
        BASE.enableBackfill(conn);
        uPst.close();

        // Success means at least one row was updated, so an empty employee table reports failure.
        if (iNumber > 0){
            logger.debug("unlocked "+iNumber+" cashiers");
            returnValue = true;
        }
        else {
            logger.debug("unlocking cashiers failed");
        }

        return returnValue;
    }

    /**
     * <p>flag COentries for Balance
     *
     *
     * @param  conn database connection
     * @param  ma  media array
     * @param  period
     * @param  newFlag that will be set in cshof_jrnl table
     * @return boolean if flagging was successful
     * @throws Exception
     *
     *
     **/
    protected static boolean flagCOentry4Balance(Connection conn, String[] ma, String period, String newFlag) throws Exception {
        // success is never set to false, so the method returns true or throws.
        boolean success=true;

        int iNumber=0;
        int vCurr=0;

        String journalPeriod = period;
        // A null or empty period falls back to the current period "0", which setIntOrNull turns
        // into the integer 0.
        if (journalPeriod==null || journalPeriod.length()==0) journalPeriod=CURRENT_PERIOD;
        // newFlag is both the value written and the LIKE pattern excluded, so rows that already
        // carry the flag are not counted again; closed rows are skipped as well. Any % or _ inside
        // newFlag acts as a wildcard in the pattern.
        String iSql="update cshof_jrnl set journal_status=?"
                   +" where medcurrnmbr=? and journal_status not like ?"
                   +" and journal_status not like 'closed'"
                   +" and journal_period =?";
        PreparedStatement flag=conn.prepareStatement(iSql);
        flag.setString(1,newFlag);
        flag.setString(3,newFlag);
        // Parameters 1, 3 and 4 stay the same for every media, so only parameter 2 is rebound in
        // the loop.
        setIntOrNull(flag,4,journalPeriod);

        // Null entries of ma are skipped; a non-numeric entry throws NumberFormatException partway
        // through, after earlier media were already flagged.
        for (int i=0; i<ma.length; i++) {
            if (ma[i]!=null) {
                vCurr=Integer.parseInt(ma[i]);
                flag.setInt(2,vCurr);
                logger.debug("setting flag for medcurrnmbr:"+ma[i]);
                // increase affected rows
                logger.debug("setting flag for medcurrnmbr:"+ma[i]);
                // The summed row count is only logged; it has no effect on the return value.
                iNumber=iNumber+flag.executeUpdate();
                logger.debug("flagCount:"+iNumber);
                logger.debug("flagCount:"+iNumber);
            }
        }

        return success;
    }

    /**
     * Closes the stdin, stdout and stderr pipes of a finished process so no handles stay open.
     */
    private static void closeStreams(Process proc) throws IOException {
        proc.getInputStream().close();
        proc.getErrorStream().close();
        proc.getOutputStream().close();
    }

    /**
     * A null value binds SQL NULL of type INTEGER; any other value is trimmed and parsed, so " 12
     * " binds 12, while an empty or non-numeric string throws NumberFormatException.
     */
    private static void setIntOrNull(PreparedStatement pst, int index, String value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.INTEGER);
        } else {
            pst.setInt(index, Integer.parseInt(value.trim()));
        }
    }

    /**
     * Returns true when cshof_jrnl received exactly one row per non-null media in
     * FlowControlCashoffice.medias2balance; the same rows also go into cshof_jrnl_cdbtemp.
     */
    private boolean doTransaction(CRequest req, Connection conn, int bankFuncType, int recType, String period) throws Exception {
        boolean addontop = true;
        // addontop becomes false only for a correction with addontop=1; then the entered amount
        // replaces the stored total and only the difference between the two is booked.
        if (bankFuncType == CORRECTION && req.getParameter("addontop")!=null && req.getParameter("addontop").equals("1")) addontop = false;

        logger.debug("addOnTop is:" + addontop);

        boolean status = false;

        int iNumber = 0;
        int iNumber_cdbTemp = 0;

        int expectedNumbers = 0;

        // Splits the clock into whole seconds and a microsecond part taken from the milliseconds,
        // e.g. 1234567 ms gives 1234 seconds and 567000 microseconds.
        long millis = System.currentTimeMillis();
        long seconds = (millis / 1000);
        long micro = (millis - seconds * 1000) * 1000;
        if (logger.isDebugEnabled()) {
            logger.debug("" + "micros:" + micro);
            logger.debug("" + "millis:" + (millis - seconds * 1000));
            logger.debug("" + "seconds:" + seconds);
        }

        // requestPeriod (parameter "period", default "0") fills the period column, while
        // journalPeriod fills journal_period.
        String requestPeriod = CURRENT_PERIOD;
        if (req.getParameter("period") != null) requestPeriod = req.getParameter("period");
        String journalPeriod = period;
        if (journalPeriod == null || journalPeriod.length() == 0) journalPeriod = CURRENT_PERIOD;
        // Parameter positions: 1 cshrnmbr, 2 medcurrnmbr, 3 medcurrflag, 4 drateexchg, 5 baseamt,
        // 6 mediaamt, 7 period, 8 reasoncodeid, 9 journal_period, 10 reasoncodedesc. Store id,
        // record type, times and bank function type are fixed in the SQL text, and every row
        // starts as 'Open'.
        String iSql = "insert into cshof_jrnl (rtlstoreid, termnmbr, transnmbr, linenmbr, rectype,"
                + " posgrpnmbr, cshrnmbr, datetime, bankfunctype, medcurrnmbr, medcurrflag, drateexchg,"
                + " baseamt, mediaamt, journal_status, period, reasoncodeid,"
                + "creationdatetimeseconds,  creationdatetimemicroseconds, journal_period , reasoncodedesc"
                + ") values "
                + "((select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0," + recType
                + ",0,?"
                + ", " + seconds + ", " +
                bankFuncType + ", " +
                "?, ?, ?, ?, ?" +
                ", 'Open', ?"
                + ", ?, " + seconds + ", " + micro + ", ?, ?)";

        // the same entry for cshof_jrnl_cdbtemp, with del flag '0'
        String iSql_cdbTemp = "insert into cshof_jrnl_cdbtemp (del,rtlstoreid, termnmbr, transnmbr, linenmbr, rectype,"
                + " posgrpnmbr, cshrnmbr, datetime, bankfunctype, medcurrnmbr, medcurrflag, drateexchg,"
                + " baseamt, mediaamt, journal_status, period, reasoncodeid,"
                + "creationdatetimeseconds,  creationdatetimemicroseconds, journal_period , reasoncodedesc"
                + ") values "
                + "('0',(select to_number(value,'99999') from storedata where index=1 limit 1),0,0,0," + recType
                + ",0,?"
                + ", " + seconds + ", " +
                bankFuncType + ", " +
                "?, ?, ?, ?, ?" +
                ", 'Open', ?"
                + ", ?, " + seconds + ", " + micro + ", ?, ?)";

        // Both statements use the same parameter numbering because the cdbtemp text only adds the
        // leading del value '0'.
        PreparedStatement pst = conn.prepareStatement(iSql);
        PreparedStatement pst_cdbTemp = conn.prepareStatement(iSql_cdbTemp);
        try {

        // Cashier and both periods are the same for every media, so they are bound once before the
        // loop.
        setIntOrNull(pst, 1, req.getParameter("empnmbr"));
        setIntOrNull(pst, 7, requestPeriod);
        setIntOrNull(pst, 9, journalPeriod);
        setIntOrNull(pst_cdbTemp, 1, req.getParameter("empnmbr"));
        setIntOrNull(pst_cdbTemp, 7, requestPeriod);
        setIntOrNull(pst_cdbTemp, 9, journalPeriod);

        String xRate = null;
        double xRateDouble;
        double baseAmntDouble;
        double mediaValueEnteredDouble;
        double baseAmntDouble_totalStore;
        double mediaValueEnteredDouble_totalStore;
        String numberFormat;
        int decpos = 0;
        int rounding = 0;
        String purpose = null;
        // Each non-null media number in the static medias2balance array selects request parameters
        // with the suffix _<number>; if one is missing, Integer.parseInt(null) throws
        // NumberFormatException and Double.parseDouble(null) throws NullPointerException, ending
        // the loop.
        for (int i = 0; i < FlowControlCashoffice.medias2balance.length; i++) {
            // Both totals are reset for every media, so with addontop true they stay 0 and nothing
            // is subtracted.
            baseAmntDouble_totalStore=0;
            mediaValueEnteredDouble_totalStore=0;
            if (FlowControlCashoffice.medias2balance[i] != null) {

                purpose = req.getParameter("reasoncodenew_" + FlowControlCashoffice.medias2balance[i]);

                logger.debug("inserting medcurrnmbr:" + FlowControlCashoffice.medias2balance[i]);
                pst.setInt(2, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                pst.setInt(3, Integer.parseInt(req.getParameter("medcurrflag_" + FlowControlCashoffice.medias2balance[i])));

                pst_cdbTemp.setInt(2, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                pst_cdbTemp.setInt(3, Integer.parseInt(req.getParameter("medcurrflag_" + FlowControlCashoffice.medias2balance[i])));

                xRate = req.getParameter("drateexchg_" + FlowControlCashoffice.medias2balance[i]);
                xRateDouble = Double.parseDouble(xRate);

                pst.setDouble(4, xRateDouble);
                pst_cdbTemp.setDouble(4, xRateDouble);

                decpos = Integer.parseInt(req.getParameter("DECPOS_" + FlowControlCashoffice.medias2balance[i]));
                // The media's decimal places become the parseNum format key, e.g. DECPOS 2 gives
                // ":num2".
                numberFormat = ":num" + decpos;

                // The per-media roundmethod is only logged; both calculate methods round by the
                // static roundMethod.
                rounding  = Integer.parseInt(req.getParameter("roundmethod_" + FlowControlCashoffice.medias2balance[i]));
                if (logger.isDebugEnabled()) logger.debug("decpos:" + decpos + " and roundmethod:" + rounding + " and currentXrate:" + xRateDouble + " for enteredamnt(unparsed):" + req.getParameter("enteredmediaamnt_" + FlowControlCashoffice.medias2balance[i]));

                // Example: if the entered amount converts to 120 and the stored total to 100, the
                // baseamt booked is 20; each side is rounded before the subtraction.
                if (!addontop){
                    // the entered amount replaces the stored total, so only the difference is booked
                    String totalMediaAmnt = req.getParameter("totalmediaamnt_" + FlowControlCashoffice.medias2balance[i] + "_store");
                    logger.debug("totalMediaAmnt:" + totalMediaAmnt);
                    baseAmntDouble_totalStore = calculateBaseAmnt(xRateDouble, numberFormat, totalMediaAmnt, conn);
                }
                // The entered amount converted into the base currency with the exchange rate;
                // baseamt for this media.
                baseAmntDouble = calculateBaseAmnt(xRateDouble, numberFormat, req.getParameter("enteredmediaamnt_" + FlowControlCashoffice.medias2balance[i]), conn);
                if (!addontop){
                    baseAmntDouble = baseAmntDouble - baseAmntDouble_totalStore;
                    logger.debug("addOnTop is false ... calculated value is:"+baseAmntDouble);
                }

                // baseamt is bound to both statements so each table receives the same value.
                pst.setDouble(5, baseAmntDouble);
                pst_cdbTemp.setDouble(5, baseAmntDouble);

                // The stored total for the media amount is parsed without exchange rate
                // conversion, matching how the entered amount is handled on the next line.
                if (!addontop){
                    mediaValueEnteredDouble_totalStore = calculateForeignAmnt(numberFormat, req.getParameter("totalmediaamnt_" + FlowControlCashoffice.medias2balance[i] + "_store"));
                }
                // mediaamt is the entered amount in the media's own currency, rounded but not
                // converted.
                mediaValueEnteredDouble = calculateForeignAmnt(numberFormat, req.getParameter("enteredmediaamnt_" + FlowControlCashoffice.medias2balance[i]));
                if (!addontop){
                    mediaValueEnteredDouble = mediaValueEnteredDouble - mediaValueEnteredDouble_totalStore;
                    logger.debug("addOnTop is false ... calculated value is:"+mediaValueEnteredDouble);
                }

                pst.setDouble(6, mediaValueEnteredDouble);
                // reasoncode is parsed as an int and bound with setLong.
                pst.setLong(8, Integer.parseInt(req.getParameter("reasoncode_" + FlowControlCashoffice.medias2balance[i])));

                pst_cdbTemp.setDouble(6, mediaValueEnteredDouble);
                pst_cdbTemp.setLong(8, Integer.parseInt(req.getParameter("reasoncode_" + FlowControlCashoffice.medias2balance[i])));

                logger.debug("update cshof with user entered reasoncode!!!" + req.getParameter("reasoncodenew_" + FlowControlCashoffice.medias2balance[i]));
                // The free text reason from reasoncodenew_<number> becomes reasoncodedesc.
                pst.setString(10, purpose);
                pst_cdbTemp.setString(10, purpose);
                logger.debug("pstFlagEntry:" + pst);
                logger.debug("pstFlagEntryCDB:" + pst_cdbTemp);

                // increase affected rows
                iNumber = iNumber + pst.executeUpdate();
                iNumber_cdbTemp = iNumber_cdbTemp + pst_cdbTemp.executeUpdate();
                // expectedNumbers counts the non-null media that were processed.
                expectedNumbers++;

                logger.debug("insertCount:" + iNumber);
                logger.debug("insertCountCDB:" + iNumber_cdbTemp);
            }
        }

        // Only the cshof_jrnl count decides the result; the cdbtemp count is logged. If
        // medias2balance holds no non-null entry, 0 equals 0 and the result is true with nothing
        // inserted.
        if (iNumber == expectedNumbers) {
            // one entry was inserted for every media
            status = true;
        } else {
            logger.error("something went wrong for insert in cshof_jrnl");
        }
        return status;
        } finally {
            pst.close();
            pst_cdbTemp.close();
        }
    }

    /**
     * Parses the entered text with BASE.parseNum and the session number format nf that act set,
     * then rounds to a whole number by roundMethod: ROUND_UP turns 12.1 into 13.0, ROUND_DOWN
     * turns -12.1 into -13.0, and the default turns 12.5 into 12.0.
     */
    private double calculateForeignAmnt(String numberFormat, String enteredMediaAmnt_formatted) throws ParseException {
        double mediaValueEnteredDouble;
        String mediaValueEntered;
        mediaValueEntered = BASE.parseNum(numberFormat, nf, enteredMediaAmnt_formatted);
        mediaValueEnteredDouble = Double.parseDouble(mediaValueEntered);
        if (logger.isDebugEnabled()) logger.debug("UPDATE: mediaValueEnteredDouble (unrounded):" + mediaValueEnteredDouble);

        // rounding.... if rounding=0 no rounding, if rounding 1 round up, if rounding 2 round down, if rounding 3 arithmentic rounding
        // rounding-methods defined in static field of this class
        if (roundMethod != NO_ROUNDING) {
            if (roundMethod == ROUND_UP) {
                mediaValueEnteredDouble = Math.ceil(mediaValueEnteredDouble);
            } else if (roundMethod == ROUND_DOWN) {
                mediaValueEnteredDouble = Math.floor(mediaValueEnteredDouble);
            } else if (roundMethod == ARITHMETIC_ROUNDING) {
                mediaValueEnteredDouble = Math.rint(mediaValueEnteredDouble);
            }
        }
        if (logger.isDebugEnabled()) logger.debug("UPDATE: mediaValueEnteredDouble (rounded):" + mediaValueEnteredDouble);
        return mediaValueEnteredDouble;
    }

    /**
     * Parses the entered text, multiplies it by the exchange rate and rounds by roundMethod. With
     * the default mode, 3 × 0.85 = 2.55 becomes 3.0 and 10.5 × 2.0 = 21.0 stays 21.0.
     */
    private double calculateBaseAmnt(double xRateDouble, String numberFormat, String enteredMediaAmnt_formatted, Connection conn) throws Exception {
        double baseAmntDouble;
        String baseAmnt_parsed;

        // Media number 0 is loaded from the database on every call, so each media in the loop
        // costs another lookup.
        Media ourMedia = new Media(0, conn);

        // use the decpos of the Media object (media 0) when it differs from the given number format
        String numberFormat_alt;
        numberFormat_alt = ":num" + ourMedia.getDecPos();
        // The given format is replaced whenever it differs from that of media 0, so the parse uses
        // the decimal places of media 0 in every case.
        if (!numberFormat_alt.equals(numberFormat)){
            numberFormat = numberFormat_alt;
        }

        baseAmnt_parsed = BASE.parseNum(numberFormat, nf, enteredMediaAmnt_formatted);
        if (logger.isDebugEnabled()) logger.debug(" BaseAmnt parsed:" + baseAmnt_parsed);
        // The rate is applied after parsing and before rounding, so rounding works on the
        // converted value.
        baseAmntDouble = Double.parseDouble(baseAmnt_parsed) * xRateDouble;
        if (logger.isDebugEnabled()) logger.debug("UPDATE: mediaValueBaseDouble (unrounded but converted with xrate):" + baseAmntDouble);

        if (roundMethod != NO_ROUNDING) {
            if (roundMethod == ROUND_UP) {
                baseAmntDouble = Math.ceil(baseAmntDouble);
            } else if (roundMethod == ROUND_DOWN) {
                baseAmntDouble = Math.floor(baseAmntDouble);
            } else if (roundMethod == ARITHMETIC_ROUNDING) {
                baseAmntDouble = Math.rint(baseAmntDouble);
            }
        }
        if (logger.isDebugEnabled()) logger.debug("UPDATE: mediaValueBaseDouble (rounded):" + baseAmntDouble);
        return baseAmntDouble;
    }


    /**
     * addon for handling balancing
     *
     * @param conn
     * @param req
     * @param period
     * @throws Exception
     *
     */

    private boolean doBalance(Connection conn, CRequest req, String period) throws Exception {
        // nosave is true only for the exact parameter value "true"; the rows are then marked
        // 'balanced' and moved to the new period, and nothing is copied to the history tables,
        // deleted or carried forward.
        boolean nosave = req.getParameter("nosave")!=null && req.getParameter("nosave").equals("true");
        String empnmbr = req.getParameter("empnmbr");
        int batchstatus = 0;
        int iNumber=0;
        String period2update=period;
        String status2update="closed";

        PreparedStatement pst = null;
        PreparedStatement pst0 = null;
        PreparedStatement pst1 = null;
        PreparedStatement pst2 = null;
        PreparedStatement pst3 = null;
        PreparedStatement pst4 = null;
        PreparedStatement pst5 = null;
        PreparedStatement pst6 = null;

        int balancedMedias = 0;

        int newPeriod;
        String newstatus;

        // The period to balance must be numeric, otherwise parseInt throws before anything is
        // written.
        newPeriod = Integer.parseInt(period2update);
        newstatus = status2update;

        if (nosave){ // without write back the status is changed to balanced
            newstatus = "balanced";
        }

        // For the current period the new period is one past the highest journal_period in either
        // cshof_jrnl or its history, whichever is larger. If both tables are empty, max is NULL,
        // getInt returns 0 and the rows stay in period 0.
        if (newPeriod == 0) { // we have to calculate the new period manually
            int periodCshof = 0;
            int periodHistory = 0;
            PreparedStatement pstCshof = conn.prepareStatement("select max(journal_period)+1 from cshof_jrnl");
            ResultSet rs = pstCshof.executeQuery();
            if (rs.next()) periodCshof = rs.getInt(1);
            pstCshof.close();

            // the history table may contain a higher period
            PreparedStatement pstHistory = conn.prepareStatement("select max(journal_period)+1 from cshof_jrnl_history");
            rs = pstHistory.executeQuery();
            if (rs.next()) periodHistory = rs.getInt(1);
            pstHistory.close();

            if (periodHistory > periodCshof){
                newPeriod = periodHistory;
            }
            else
            {
                newPeriod = periodCshof;
            }
        }
        // Saved for act, which builds the report link from it.
        newPeriod4BalanceNosave = newPeriod;
        logger.debug("setting newPeriod4BalanceNosave:" + newPeriod4BalanceNosave);

        String ixSQL=null;
        String update_spec="";

        // Every row of the media in the old period is updated, whatever its current status, and
        // gets the new status and new period.
        ixSQL = "update cshof_jrnl set journal_status='" + newstatus + "', journal_period=" + newPeriod + " where " +
                "medcurrnmbr=? " + update_spec + " and journal_period=" + period2update;
        pst = conn.prepareStatement(ixSQL);
        // pst0 selects by the new period, so it has to run after pst to copy the just-moved rows
        // into cshof_jrnl_cdbtemp with del '0'.
        pst0 = conn.prepareStatement("insert into cshof_jrnl_cdbtemp (select '0', * from cshof_jrnl where medcurrnmbr=? " + update_spec + " and journal_period=" + newPeriod + ")");

        // The history, delete and carry-forward statements exist only when saving; otherwise they
        // stay null and the loop does not use them.
        if (!nosave) {

            // pst1 and pst5 copy the closed rows of the new period into the history table and its
            // cdbtemp table, each with the current epoch seconds added as an extra last column.
            pst1 = conn.prepareStatement("insert INTO cshof_jrnl_history (select *,(select extract(epoch from now())::int8) from cshof_jrnl where medcurrnmbr=? and journal_status = 'closed' and journal_period="+newPeriod+")");
            pst5 = conn.prepareStatement("insert INTO cshof_jrnl_history_cdbtemp (select '0',*,(select extract(epoch from now())::int8) from cshof_jrnl where medcurrnmbr=? and journal_status = 'closed' and journal_period="+newPeriod+")");
            // pst2 deletes those rows, so pst1, pst5 and pst4 have to run before it while the rows
            // still exist.
            pst2 = conn.prepareStatement("delete from cshof_jrnl where medcurrnmbr=? and journal_status = 'closed' "+ " and journal_period="+newPeriod);
            // pst4 records the rows that are about to be deleted in cshof_jrnl_cdbtemp with del
            // '1'.
            pst4 = conn.prepareStatement("insert into cshof_jrnl_cdbtemp (select '1',* from cshof_jrnl where medcurrnmbr=? and journal_status = 'closed' "+ " and journal_period="+newPeriod+")");
            // Carry-forward row: fixed -1 ids, record type 86, bank function type CO_CARRYFORWARD,
            // status 'Open', period set to the new period and journal_period 0, so the carried
            // amount opens the current period. Parameters: 1 cshrnmbr, 2 medcurrnmbr, 3
            // medcurrflag, 4 drateexchg, 5 baseamt, 6 mediaamt.
            pst3 = conn.prepareStatement("insert into cshof_jrnl (rtlstoreid, termnmbr, transnmbr, linenmbr, rectype,"
                    + " posgrpnmbr,cshrnmbr, datetime, bankfunctype, medcurrnmbr, medcurrflag, drateexchg,"
                    + "baseamt, mediaamt, journal_status, period, reasoncodeid,creationdatetimeseconds, creationdatetimemicroseconds, journal_period)"
                    + " values ((select to_number(value,'99999') from storedata where index=1 limit 1),-1,-1,-1,86,-1,?,(select extract(epoch from now())::int8),"
                    + CO_CARRYFORWARD + ",?,?,?," + "?,?,'Open'," + newPeriod + ",-1," + "(select extract(epoch from now())::int8),000000,0)");
            // pst6 inserts the same carry-forward row into cshof_jrnl_cdbtemp with del '0'.
            pst6 = conn.prepareStatement("insert into cshof_jrnl_cdbtemp (del,rtlstoreid, termnmbr, transnmbr, linenmbr, rectype,"
                    + " posgrpnmbr,cshrnmbr, datetime, bankfunctype, medcurrnmbr, medcurrflag, drateexchg,"
                    + "baseamt, mediaamt, journal_status, period, reasoncodeid,creationdatetimeseconds, creationdatetimemicroseconds, journal_period)"
                    + " values ('0',(select to_number(value,'99999') from storedata where index=1 limit 1),-1,-1,-1,86,-1,?,(select extract(epoch from now())::int8),"
                    + CO_CARRYFORWARD + ",?,?,?," + "?,?,'Open'," + newPeriod + ",-1," + "(select extract(epoch from now())::int8),000000,0)");
            // The cashier number is the same for every media and is bound once.
            setIntOrNull(pst3, 1, empnmbr);
            setIntOrNull(pst6, 1, empnmbr);
        }

        // for automatic declaration
        PreparedStatement pstCheckAutoDeclare=null;

        // the third character of currflags marks auto declare media
        String iSql = "select true from media where medcurrnmbr=? and substring(currflags from 3 for 1)::int in (1)";
        // The third character of currflags is cast to int and compared with 1, so currflags "001"
        // marks an auto declare media; a non-digit in that position makes the cast fail and the
        // query throw.
        pstCheckAutoDeclare = conn.prepareStatement(iSql);
        boolean autodeclare=false;
        for (int i = 0; i < FlowControlCashoffice.medias2balance.length; i++) {
            autodeclare = false;
            if (FlowControlCashoffice.medias2balance[i] != null) {
                // first check if actual media is autodeclare media
                pstCheckAutoDeclare.setInt(1, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                ResultSet autoDeclareRS = pstCheckAutoDeclare.executeQuery();
                // A media without a matching row counts as not auto declare.
                if (autoDeclareRS.next()){
                    autodeclare = autoDeclareRS.getBoolean(1);
                }
                logger.debug("Media:"+FlowControlCashoffice.medias2balance[i]+" isAutoDeclare:"+autodeclare);

                logger.debug("balancing medcurrnmbr:" + FlowControlCashoffice.medias2balance[i]);
                // Both statements take the media number as their only parameter.
                pst.setInt(1, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                pst0.setInt(1, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));

                logger.debug("balancing medcurrnmbr:" + FlowControlCashoffice.medias2balance[i]);
                logger.debug("pstFlagEntry:" + pst);
                logger.debug("pstFlagEntryCDB:" + pst0);
                // increase affected rows

                iNumber = iNumber + pst.executeUpdate();
                int iNumber0 = pst0.executeUpdate();
                logger.debug("cdbUpdate:" + iNumber0);

                // When nosave is set, the balancing stops at the status and period update above
                // for this media.
                if (!nosave) {                                                             // no write back means no data insert
                    logger.debug("transfering data to history table");
                    pst1.setInt(1, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                    pst5.setInt(1,Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                    // SQLUpdateCount==0 means there are no records that could be moved
                    if (pst1.executeUpdate() > 0) {
                        pst5.executeUpdate();
                        logger.debug("deleting data from cshofCDB table");
                        pst4.setInt(1,Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                        if (pst4.executeUpdate() > 0){
                        }
                        logger.debug("deleting data from cshof table");
                        pst2.setInt(1,Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                        // A carry-forward row is only added when closed rows were actually deleted
                        // and the media is not auto declare.
                        if (pst2.executeUpdate() > 0){
                            // media not autodeclare media; therefore create carry forward entry
                            if (!autodeclare){
                                logger.debug("handling mediano:" + FlowControlCashoffice.medias2balance[i]);
                                // amounts are cut at the decimal point
                                long realMediaAmnt_localCurr=0;
                                long realMediaAmnt_baseCurr=0;
                                // The cast drops the fraction toward zero, e.g. "123.99" gives 123
                                // and "-4.7" gives -4; the base value goes to baseamt and the
                                // local value to mediaamt.
                                realMediaAmnt_localCurr = (long)Double.parseDouble(req.getParameter("realmediaamntlocal_"+FlowControlCashoffice.medias2balance[i]));
                                realMediaAmnt_baseCurr = (long)Double.parseDouble(req.getParameter("realmediaamntbase_"+FlowControlCashoffice.medias2balance[i]));
                                pst3.setInt(2, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                                pst3.setInt(3, Integer.parseInt(req.getParameter("medcurrflag_" + FlowControlCashoffice.medias2balance[i])));
                                pst3.setDouble(4, Double.parseDouble(req.getParameter("drateexchg_" + FlowControlCashoffice.medias2balance[i])));
                                pst3.setLong(5, realMediaAmnt_baseCurr);
                                pst3.setLong(6, realMediaAmnt_localCurr);

                                // The carry-forward row is written to cshof_jrnl first and then
                                // mirrored by pst6.
                                pst3.executeUpdate();

                                pst6.setInt(2, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                                pst6.setInt(3, Integer.parseInt(req.getParameter("medcurrflag_" + FlowControlCashoffice.medias2balance[i])));
                                pst6.setDouble(4, Double.parseDouble(req.getParameter("drateexchg_" + FlowControlCashoffice.medias2balance[i])));
                                pst6.setLong(5, realMediaAmnt_baseCurr);
                                pst6.setLong(6, realMediaAmnt_localCurr);
                                pst6.executeUpdate();
                            }
                        }
                    }

                    // also fill the history cdbtemp table
                    if (pst5.executeUpdate() > 0) {
                        logger.debug("deleting data from cshof table");
                        // SQLUpdateCount==0 means there are no records that do exist
                        pst2.setInt(1,Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                        // The delete count again decides whether a carry-forward row is written.
                        if (pst2.executeUpdate() > 0){
                            // media not autodeclare media; therefore create carry forward entry
                            if (!autodeclare){
                                // amounts are cut at the decimal point
                                long realMediaAmnt_localCurr=0;
                                long realMediaAmnt_baseCurr=0;
                                // Takes the text before the first "." as the whole number, so
                                // "123.99" gives 123; the value must contain a decimal point, or
                                // substring gets -1 and throws.
                                realMediaAmnt_localCurr = Long.parseLong(req.getParameter("realmediaamntlocal_"+FlowControlCashoffice.medias2balance[i]).substring(0,req.getParameter("realmediaamntlocal_"+FlowControlCashoffice.medias2balance[i]).indexOf(".")));
                                realMediaAmnt_baseCurr = Long.parseLong(req.getParameter("realmediaamntbase_"+FlowControlCashoffice.medias2balance[i]).substring(0,req.getParameter("realmediaamntbase_"+FlowControlCashoffice.medias2balance[i]).indexOf(".")));
                                pst3.setInt(2, Integer.parseInt(FlowControlCashoffice.medias2balance[i]));
                                pst3.setInt(3, Integer.parseInt(req.getParameter("medcurrflag_" + FlowControlCashoffice.medias2balance[i])));
                                pst3.setDouble(4, Double.parseDouble(req.getParameter("drateexchg_" + FlowControlCashoffice.medias2balance[i])));
                                pst3.setLong(5, realMediaAmnt_baseCurr);
                                pst3.setLong(6, realMediaAmnt_localCurr);
                                pst3.executeUpdate();
                            }
                        }
                    }
                }

                // Counts the non-null media handled in this call.
                balancedMedias++;
                logger.debug("updateCount:" + iNumber);
            }
        }

        // pst1 to pst6 are closed only when they were prepared, which is the saving case.
        pst.close();
        pst0.close();
        pstCheckAutoDeclare.close();
        if (pst1 != null) { pst1.close(); pst2.close(); pst3.close(); pst4.close(); pst5.close(); pst6.close(); }
        // Reached whenever no statement threw; act uses this result only to choose the success
        // link.
        return true;
        }

}

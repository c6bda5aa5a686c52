/*
 * Decides, for each banking page request, whether the requested cashier declaration, correction,
 * float or pickup step may go ahead, and rewrites the request to a message page when it may not.
 * redirect first runs an external production check and detects back-button resubmits by comparing
 * a page timestamp. It then reads the user's profile rights and picks or forces the cashier
 * number. Cashiers are locked and unlocked by setting employee.activepos to 32767 or 0, through
 * initCashierIsActive and setCashierLocked. All state lives in static fields, so every request
 * handled by the class shares it and it carries over between calls.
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

import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 *
 * decides what actions are allowed and what not and redirects to appropriate pages
 * 
 */

public class FlowControlBank {
  static String SVNid = "SVN$Id: FlowControlBank.java 7944 2008-04-15 20:39:38Z me $";
  private static final Logger logger = Logger.getLogger(FlowControlBank.class);
  /**
   * Joined with FILE to give the log4j configuration that redirect reloads on every call.
   */
  static final String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
  static final String FILE = "log4j.conf";

  static String empnmbrLocked = null; /* id of previous/actual locked cashier */
  static String empnmbrLocked2 = null; /* id of second previous locked cashier */
  /**
   * Recomputed by each forward request from the page id, and read by initCashier to decide whether
   * the cashier's activepos is read at all.
   */
  static boolean correctionMode = false;
  /**
   * True only when the request carries addontop equal to "0"; otherwise reset to false on each
   * forward request.
   */
  static boolean addOnTop = false;
  /**
   * Set when the employee table has no row for the cashier being checked; initCashierIsActive
   * resets it, and so does each redirect call.
   */
  static boolean corruptEmployeeData = false;
  /**
   * Reflects the result of the most recent production check in redirect.
   */
  static boolean notInProduction = false;
  /**
   * Last flagtime accepted as a forward step; a page that posts the same value again is treated as
   * a back-button resubmit.
   */
  static String oldTimeStamp = "";

  /**
   * Cached state of the cashier most recently read or locked, updated by initCashierIsActive,
   * setCashierLocked and the setters below.
   */
  private static boolean cashierIsActive;
  private static int cashierActivePOS;

  private static boolean cashierNeedsBalancing;
  private static boolean cashierOkForDeclaration;
  /**
   * Mirrors the last lock or unlock request and the last activepos read; it is written here but
   * not read by the shown methods.
   */
  private static boolean cashierLocked;

  public static CRequest redirect(CRequest httpRequest, Connection con) throws Exception {
    /* check if system is in production mode */
    Process uppd = Runtime.getRuntime().exec("/home/tplinux/bin/test_uppd 11000");
    uppd.waitFor();
    uppd.getInputStream().close();
    uppd.getOutputStream().close();
    uppd.getErrorStream().close();
    if (uppd.exitValue() != 0) {
      httpRequest = new CRequest("/" + httpRequest.getSubApp() + "/main.html");
      httpRequest.addParameter("title", "i18n:system_not_in_production");
      notInProduction = true;
      logger.warn("SYSTEM IS NOT IN PRODUCTION ... banking functions are not allowed!");
    } else {
      notInProduction = false;

    boolean notAllowBack = false;
    /* check if flowcontrol is back or forward */
    if (httpRequest.getParameter("flagtime") != null) {
      logger.debug("old timestamp from page:" + httpRequest.getParameter("flagtime"));
      logger.debug("current server timestamp:" + oldTimeStamp);
      if (httpRequest.getParameter("flagtime").equals(oldTimeStamp)) {
        logger.warn("DO NOT ALLOW THIS ACTION ... user pressed back button!");
        notAllowBack = true;
      }
      /*
       * if we don't just quit ...
       * and it is a forward (a.k.a. post)
       */
      if (httpRequest.getParameter("callField") == null) {
        oldTimeStamp = httpRequest.getParameter("flagtime");
      } else if (httpRequest.getParameter("callField").length() == 0) {
        oldTimeStamp = httpRequest.getParameter("flagtime");
      }
    }
    logger.debug("httpRequest.getRequestURI()" + httpRequest.getRequestURI());
    // After a save page the stored timestamp is cleared, so the next submit is not mistaken for a
    // back step.
    if (httpRequest.getRequestURI().indexOf("Declr1save") != -1 || httpRequest.getRequestURI().indexOf("Corr1save") != -1) {
      notAllowBack = false;
      oldTimeStamp = "";
    }

    corruptEmployeeData = false;
    // Delete pages pass through unchanged after the timestamp bookkeeping, before any rights
    // check, database access or lock change.
    if (httpRequest.getPageInSubApp().endsWith("Delete.html") == true) {
      return httpRequest;
    }

    boolean bankFuncDeclrFullAccess = false;

    PropertyConfigurator.configure(PREFIXLOG + FILE);

    boolean nothing2Declare = false;
    ResultSet rs = null;
    // May be null here; the branches below fill it from the database or the session, or take it
    // from the request.
    String empnmbr = httpRequest.getParameter("empnmbr"); /* Cashier, must be a string! */

    httpRequest.printAlphabetic(true);
    String contextPath = httpRequest.getRequest().getContextPath();

    /* only those directions we get back to when hitting next/forward */
    if (!httpRequest.getRequestURI().endsWith("Quitsave.html") && notAllowBack == false) {
      // The id parameter is dereferenced without a null check, so every forward request must carry
      // it. Example: id "BankCshrFuncCorr1" turns correction mode on.
      if (httpRequest.getParameter("id").indexOf("Corr") != -1 || httpRequest.getRequestURI().endsWith("CorrCashBalUpdate.html") == true) {
        correctionMode = true;
      } else {
        correctionMode = false;
      }
      if (httpRequest.getParameter("addontop") != null && httpRequest.getParameter("addontop").equals("0")) {
        addOnTop = true;
      } else {
        addOnTop = false;
      }
      logger.debug("addOnTop: " + addOnTop);
      /*
       * flowcontrol is forward, allowed
       */
      logger.debug("banking with id: " + httpRequest.getParameter("id") + " correction is :" + correctionMode);
      PreparedStatement ps = null;
      String sql;
      Session httpSession = httpRequest.getSession();
      // A seven-character flag string from the user's profile, or "0000000" when the profile has
      // no row.
      String rights = getExtraAccessRights(httpRequest, con);
      /*
       * Redirect for both DECLARE and CORRECT
       */
      if (httpRequest.getParameter("id").startsWith("BankCshrFuncDeclr1") == true || httpRequest.getParameter("id").startsWith("BankCshrFuncCorr1") == true || httpRequest.getParameter("id").startsWith("BankCshrFuncTransferOfflineValues1") == true || httpRequest.getParameter("id").startsWith("BankCshrFuncDeclrStart") == true) {
        logger.debug("banking with empnmbr: " + empnmbr);
        // Only the second character counts: "0100000" grants the right to declare for other
        // cashiers. A non-digit there throws NumberFormatException.
        if (Integer.parseInt(rights.substring(1, 2)) == 1) {
          bankFuncDeclrFullAccess = true;
        } else {
          bankFuncDeclrFullAccess = false;
        }
        logger.debug("cashier is locked at:" + FlowControlBank.getCashierActivePOS());
        // The cached POS decides whether the previously locked cashiers are released. It is 32767
        // when the last lock here or the last activepos read showed a locked cashier.
        if (empnmbrLocked != null && FlowControlBank.getCashierActivePOS() == 32767) {
          /*
           *  if we had an (previous) locked cashier, do those actions anyway! */

          logger.debug("previous cashier to unlock:" + empnmbrLocked);
          FlowControlBank.setCashierLocked(false, con, empnmbrLocked);
          if (empnmbrLocked2 != null && FlowControlBank.getCashierActivePOS() == 32767) {
            logger.debug("second previous cashier to unlock:" + empnmbrLocked2);
            FlowControlBank.setCashierLocked(false, con, empnmbrLocked2);
          }
        } else {
          logger.debug("no previous cashier to unlock");
        }
        if (bankFuncDeclrFullAccess == true) {
          logger.debug("also allowed to declare others:" + httpSession.getAttribute("empnmbr"));
          // With full rights and no cashier named, the first cashier that still has a non-zero
          // remaining amount and an employee activepos of '0' is picked.
          if ( httpRequest.getParameter("empnmbr") == null ) {
            logger.debug("trying to init cashier object");
            ps = null;
            String table;
            if (correctionMode == true) {
              table = "cashbal_remain";
            } else {
              table = "cashier_remain";
            }
            String idClause = "";
            // The remain table depends on the mode (cashbal_remain for corrections, cashier_remain
            // otherwise). limit 1 makes the database choose a single cashier.
            sql = "select distinct t1.key from " + table + " t1, employee t2 where (t2.activepos = '0') and t2.empnmbr=t1.key " + idClause + " and t1.mediaamnt!=0 limit 1";

            /* exception offline */
            if (httpRequest.getParameter("id").startsWith("BankCshrFuncTransferOfflineValues1") == true) {
              // Offline cashiers are the keys 10001 to 10254. This query has no activepos filter
              // and no limit, and only its first row is used.
              sql = "select key from cashier_remain where key>10000 and key<10255 and mediaamnt!=0";
            }
            logger.debug("query for cashier:" + sql);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            if (rs.next() == true) {
              logger.debug("creating cashier object with empnmbr:" + rs.getInt(1));
              empnmbr = rs.getInt(1) + "";
              // The chosen number is written back into the request so that later pages and the
              // lock step use the same cashier.
              httpRequest.addParameter("empnmbr", empnmbr);
              initCashier(rs.getInt(1), con);
              nothing2Declare = false;
              rs.close();
              ps.close();
            } else {
              boolean allCashiersActive = false;
              rs.close();
              ps.close();
              // This tells "no values anywhere" from "values held by busy cashiers". Any employee
              // with a non-zero activepos counts, so one active or locked employee produces the
              // all-cashiers-active message (except for offline transfer).
              ps = con.prepareStatement("select count(*) from employee where activepos!=0");
              rs = ps.executeQuery();
              if (rs.next() == true) {
                if (rs.getInt(1) == 0) {
                  logger.debug("No Values to declare (in " + table + ") for cashier");
                } else {
                  logger.debug("Values to declare (in " + table + ") for cashier but is ACTIVE!");
                  if (!httpRequest.getParameter("id").startsWith("BankCshrFuncTransferOfflineValues1")) {
                    allCashiersActive = true;
                  }
                }
              }
              rs.close();
              ps.close();
              // From here nothing2Declare is true, which skips the lock decision below and changes
              // the correction query further down.
              nothing2Declare = true;
              if (allCashiersActive == true) {
                if (correctionMode == true) {
                  httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:all_cashiers_active");
                } else if (httpRequest.getParameter("id").startsWith("BankCshrFuncTransferOfflineValues1")) {
                  httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:all_cashiers_active");
                } else {
                  httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:all_cashiers_active");
                }

              } else {
                if (correctionMode == true) {
                  httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:nothing_to_correct_for_any_empnmbr");
                } else if (httpRequest.getParameter("id").startsWith("BankCshrFuncTransferOfflineValues1")) {
                  httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:nothing_to_declare_for_offline_cashier");
                } else {
                  httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:nothing_to_declare_for_any_empnmbr");
                }
              }
            }
          } else {
            logger.debug("creating cashier object with empnmbr:" + httpRequest.getParameter("empnmbr"));
            // An explicit empnmbr must parse as an integer, or the request fails with
            // NumberFormatException.
            initCashier(Integer.parseInt(httpRequest.getParameter("empnmbr")), con);
          }

        } else {
          logger.debug("only allowed to declare ourselfs:" + httpSession.getAttribute("empnmbr"));
          // Without the full right, the session's own employee number replaces any posted empnmbr,
          // so users can only declare for themselves.
          httpRequest.replaceParameter("empnmbr", (String) httpSession.getAttribute("empnmbr"));
          initCashier(Integer.parseInt( (String) httpSession.getAttribute("empnmbr")), con);
           String table = "cashier";
          if (correctionMode == true) {
            table = "cashbal";
          }
          // Zero rows for the user in cashier (or cashbal when correcting) means there is nothing
          // to declare.
          ps = con.prepareStatement("select count(*) from " + table + " where key=" + httpSession.getAttribute("empnmbr"));
          rs = ps.executeQuery();
          if (rs.next() == true) {
            if (rs.getInt(1) == 0) {
              nothing2Declare = true;
              logger.debug("may only declare ourselves but we do not have any entries to declare");
            }
          }
          rs.close();
          ps.close();
        }

        logger.debug("CASHIER nothing2Declare:" + nothing2Declare);
        if (nothing2Declare == false) {
          /* clicked on BankCashDeclrStart (MaxSipCtrl/cashier) */
          if (correctionMode == false && isCashierOkForDeclaration() == true) {
            if (httpRequest.getParameter("id").endsWith("Start")) {
              /* don't lock */
              logger.debug("... only on start page, no locking required");
            } else {
              setCashierLocked(true, con, empnmbr);
              logger.debug("... user wants to declare for real ... locking required");
            }

          } else if ( correctionMode == true && cashierIsActive == false && FlowControlBank.getCashierActivePOS() != 32767 ) {
            logger.debug("Correction ... do not lock!");
          } else if ( correctionMode == false && cashierIsActive == false && FlowControlBank.getCashierActivePOS() != 32767 ) {
            logger.debug("??? what case is this???" );
          } else if ( corruptEmployeeData == true ) {
            logger.error("corrupt employee data");
            httpRequest = new CRequest(contextPath + "/banking/main.html?" +
                                       "title=i18n:cashier_no:i18n:" + empnmbr +
                                       ":i18n:cashier_is_probably_locked:i18n:" +
                                       FlowControlBank.getCashierActivePOS());
          } else {
            logger.debug("cashier is not ok for declaration ... ");
            httpRequest = new CRequest(contextPath + "/banking/main.html?" +
                                       "title=i18n:cashier_no:i18n:" + empnmbr +
                                       ":i18n:cashier_is_probably_locked:i18n:" +
                                       FlowControlBank.getCashierActivePOS());
          }
        }
      }

      httpRequest.printAlphabetic(true);
      if (httpRequest.getParameter("id") != null) {
        /* diff/nodiff page: nothing to check here */
        if (httpRequest.getParameter("id").startsWith("BankCshrFuncDeclrDiff") || httpRequest.getParameter("id").startsWith("BankCshrFuncDeclrNoDiff")) {
          logger.debug("flowcontrolbank : page diff/nodiff ... UPDATE CALLED");
        } /* start pages: check if values exist */
        else if (httpRequest.getParameter("id").endsWith("Start") == true && httpRequest.getParameter("id").equals("BankCshrFuncFloatStart") != true && httpRequest.getParameter("id").equals("BankCshrFuncPickupStart") != true || httpRequest.getParameter("id").startsWith("BankCshrFuncCorr1") == true) {
          ps = null;
          // When the user has nothing in cashier to correct, only the user's own cashbal rows are
          // checked. Otherwise any cashier with remaining values in either remain table satisfies
          // the check.
          if (nothing2Declare == true && httpRequest.getParameter("id").startsWith("BankCshrFuncCorr1") == true) {
            sql = "select distinct key from cashbal where key=" + httpSession.getAttribute("empnmbr");
          } else {
            sql = "select distinct t1.key from cashier_remain t1 where mediaamnt!=0 UNION select distinct t2.key from cashbal_remain t2 where mediaamnt!=0";
          }

          logger.debug("flowcontrolbank : anything to declare for any cashier?:" + sql);
          ps = con.prepareStatement(sql);
          rs = ps.executeQuery();
          if (rs.next() == false) {
            httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:nothing_to_declare_for_any_empnmbr");
          }
          rs.close();
          ps.close();

        } else if (httpRequest.getParameter("id").startsWith("BankCshrFuncFloat1") == true || httpRequest.getParameter("id").startsWith("BankCshrFuncPickup1") == true) {
          logger.debug("float or pickup requested");
          /*
           * unlock previous cashier
           */
          if (empnmbrLocked != null && FlowControlBank.getCashierActivePOS() == 32767) {
            logger.debug("previous cashier to unlock:" + empnmbrLocked);
            FlowControlBank.setCashierLocked(false, con, empnmbrLocked);
            if (empnmbrLocked2 != null && FlowControlBank.getCashierActivePOS() == 32767) {
              logger.debug("second previous cashier to unlock:" + empnmbrLocked2);
              FlowControlBank.setCashierLocked(false, con, empnmbrLocked2);
            }
          } else {
            logger.debug("no previous cashier to unlock");
          }
          // Float and pickup read activepos fresh even in correction mode, so empnmbr must be
          // present and numeric here.
          FlowControlBank.initCashierIsActive(Integer.parseInt(empnmbr), con); /* read activepos */
          logger.debug("getCashierActivePOS():" + FlowControlBank.getCashierActivePOS());
          // Only an idle cashier (activepos 0) is locked for the change; a cashier on a POS or
          // already at 32767 gets the message page.
          if (FlowControlBank.getCashierActivePOS() == 0) {
            /* not currently declaring but allowed to change float/pickup for ANY cashier */

            FlowControlBank.setCashierLocked(true, con, empnmbr); /* change values only if cashier NOT declaring at the moment! */

          } else {
            logger.debug("cashier probably locked, redirect to show message");
            httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:cashier_no:i18n:" + empnmbr + ":i18n:cashier_is_probably_locked:i18n:" + FlowControlBank.getCashierActivePOS());
          }
        }
        // Offline transfer needs the full declaration right; without it the request is replaced by
        // the nothing-to-declare page.
        if ( httpRequest.getParameter("id")!=null && httpRequest.getParameter("id").equals("BankCshrFuncTransferOfflineValues1") == true && bankFuncDeclrFullAccess != true) {
          logger.debug("Transfer for offline is not allowed when we only may declare ourselves");
          httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:nothing_to_declare_for_any_empnmbr");
        }

      }
    } else {
      /* unlock/end */
      String parTransferTo = httpRequest.getParameter("transferto");
      if (parTransferTo!=null) {
        logger.debug(" QUIT AND UNLOCK CASHIER (transferto): "+parTransferTo);
        FlowControlBank.setCashierLocked(false, con, parTransferTo);
      } else {
        parTransferTo = "";
      }
      logger.debug("QUIT AND UNLOCK CASHIER: " + empnmbr);
      String urlContinue; /* back to start page of declaration function (e.g. Declare) */

      // lastId is dereferenced without a null check and chooses where the Continue link leads: the
      // declaration start, the correction page, or the banking menu.
      if (httpRequest.getParameter("lastId").indexOf("Declr") != -1) {
        urlContinue = "/banking/formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncDeclrStart";
      } else if (httpRequest.getParameter("lastId").indexOf("Corr") != -1) {
        urlContinue = "/banking/formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncCorr1";
      } else {
        urlContinue = "/banking/main.html?title=i18n:banking__appl__";
      }
      // A back step gets its own message but still unlocks empnmbr below, just as a normal quit
      // does.
      if (notAllowBack != false) {
        httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:goback_is_not_allowed");
      } else {
        httpRequest = new CRequest(contextPath + "/banking/main.html?title=i18n:quit_and_unlock_cashier:i18n:" + empnmbr + " "+parTransferTo);
      }

      httpRequest.addParameter("forwardURL", urlContinue);

      // The unlock happens after the redirect target is built. setCashierLocked skips it when the
      // cached POS shows a cashier active on a real POS.
      FlowControlBank.setCashierLocked(false, con, empnmbr);
    }
    }
    // Logs the final request parameters before it is returned.
    httpRequest.printAlphabetic(true);
    return httpRequest;
  }

  /**
   * Looks up the user's profile row and returns its first seven characters as a rights string,
   * defaulting to all zeros when no row matches.
   */
  protected static String getExtraAccessRights(CRequest httpRequest, Connection con) throws SQLException {
    Session session = httpRequest.getSession();
    String rights = "0000000"; /* a profile without a row has none of the extra rights */
    String userprofile = (String) session.getAttribute("empprofile");
    // The session profile is left-padded with zeros to eight characters and matched against
    // menu_level under the fixed prog_name; for example profile "12" matches "00000012".
    String sqlProfile = "select substring(cr_txt from 1 for 7) from profil_sec where prog_name='99999999' and menu_level like lpad(?,8,'0')";
    logger.debug("flowcontrolbank :SELECT:getProfile " + sqlProfile);
    PreparedStatement psProfile = con.prepareStatement(sqlProfile);
    psProfile.setString(1, String.valueOf(userprofile));
    ResultSet rsProfile = psProfile.executeQuery();
    if (rsProfile.next()) {
      rights = rsProfile.getString(1);
    }
    psProfile.close();
    return rights;
  }
  /**
   * Loads the cashier's activepos into the static state, except in correction mode, where the
   * cached state from earlier requests is kept so another cashier may be worked on.
   */
  public static void initCashier(int empnmbr, Connection con) throws SQLException {
    logger.debug("CASHIER INITIALIZING empnmbr:" + empnmbr);
    /* in correction mode: allowed to lock another cashier */
    if ( correctionMode == true ) {
      logger.debug("correction ... cashier is ok to be locked elsewhere");
    } else {
    initCashierIsActive(empnmbr, con);
    }
  }

  /*
   * Check cashier activation
   */
  public static void initCashierIsActive(int empnmbr, Connection con) throws SQLException {
    corruptEmployeeData = false;
    // empnmbr is an int, so only digits reach the quoted literal.
    String sql = "select activepos from employee where empnmbr='" + empnmbr + "'";
    ResultSet rs = null;
    PreparedStatement ps = con.prepareStatement(sql);
    rs = ps.executeQuery();
    if (rs.next() != false) {
      // The flag is cleared before the POS is stored because the POS setter only ever sets it to
      // true, never to false.
      if (rs.getInt(1) == 0) {
        logger.debug("CASHIER: is not Active");
        setCashierIsActive(false);
        cashierLocked = false;
        setCashierActivePOS(rs.getInt(1));
      } else if (rs.getInt(1) == 32767) {
        logger.debug("CASHIER is currently locked: activepos=" + rs.getInt(1));
        cashierLocked = true;
        setCashierActivePOS(rs.getInt(1));
      } else {
        logger.debug("CASHIER: is Active on POS:" + rs.getInt(1));
        setCashierActivePOS(rs.getInt(1));
        setCashierIsActive(true);
      }
    } else {
      // With no row, the cached POS and active flag keep the values of the previous cashier, and
      // only corruptEmployeeData records the problem.
      corruptEmployeeData = true;
      logger.warn("query did not return any rows:" + sql + " , probably the cashier is not existent in employee table!");
    }
    ps.close();
  }

  /**
   * Writes activepos 32767 (lock) or 0 (unlock) for the given employee and updates the cached
   * state to match. The parameter empnmbrLocked shadows the static field of the same name.
   */
  public static void setCashierLocked(boolean cashierLocked, Connection con, String empnmbrLocked) throws Exception {
    // The static flag takes the requested value even when the employee number is empty and nothing
    // is written.
    FlowControlBank.cashierLocked = cashierLocked;
    if (FlowControlBank.cashierLocked == true) {
      if ( empnmbrLocked!=null && !empnmbrLocked.equals("") ) {
        logger.debug("CASHIER: locking");
        String sql;
        PreparedStatement ps = null;
        Runtime r = Runtime.getRuntime();
        // The first output line of the server-number script decides the path; a missing line
        // aborts with an exception, and "1" skips the temp-table copy.
        Process server = r.exec("/home/tplinux/webapp/bin/getServerNum.sh");
        server.waitFor();
        BufferedReader  stdInput = new  BufferedReader (new InputStreamReader(server.getInputStream()));
        String getServerResult =  stdInput .readLine();
        stdInput.close();
        server.getErrorStream().close();
        server.getOutputStream().close();
        if ( getServerResult == null) {
          throw new Exception("getServerNum.sh returns nothing!");
        }
        if ( !getServerResult.equals("1") ) {
          // On other servers the employee row is first copied into employee_cdbtemp with a leading
          // 0 column and changed there. The backfill script then runs for the employee table, and
          // the code waits for it with its output discarded.
          sql = "insert into employee_cdbtemp select 0, * from employee where empnmbr=?";
          ps = con.prepareStatement(sql);
          ps.setInt(1, Integer.parseInt(empnmbrLocked));
          ps.executeUpdate();
          sql = "update employee_cdbtemp set activepos=32767 where empnmbr=?";
          ps = con.prepareStatement(sql);
          ps.setInt(1, Integer.parseInt(empnmbrLocked));
          ps.executeUpdate();
          Process backfill = new ProcessBuilder("/home/tplinux/postgresql/bin/backfill.sh", "employee").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
          backfill.getOutputStream().close();
          backfill.waitFor();
        }
        sql = "update employee set activepos=32767 where empnmbr=?";
        ps = con.prepareStatement(sql);
        ps.setInt(1, Integer.parseInt(empnmbrLocked));
		// The direct update on employee is bracketed by skipBackfill and enableBackfill on the
		// same connection.
		BASE.skipBackfill(con);
        int lockedrow = ps.executeUpdate();
		BASE.enableBackfill(con);
        logger.debug("locked cashier:" + lockedrow);
        // Remembers this employee so that a later declaration, float or pickup request can release
        // it.
        FlowControlBank.empnmbrLocked = empnmbrLocked; /* previous locked cashier */
        // 32767 is greater than 0, so this also marks the cached cashier active.
        setCashierActivePOS(32767);

      } else
        logger.debug("CASHIER: locking ... BUT empnmbr is:"+empnmbrLocked);
    } else {
      // The guard tests the cached POS of the last cashier read, not the employee being unlocked.
      // Example: a cached POS of 5 leaves the row untouched.
      if ( FlowControlBank.getCashierActivePOS()!=32767 && FlowControlBank.getCashierActivePOS()!=0 ) {
        logger.debug("CASHIER: is locked on active pos: " + FlowControlBank.getCashierActivePOS());
      } else if ( empnmbrLocked!=null && !empnmbrLocked.equals("") ) {
        logger.debug("CASHIER: " + empnmbrLocked + " unlocking ...");
        String sql;
        PreparedStatement ps = null;
        Runtime r = Runtime.getRuntime();
        Process server = r.exec("/home/tplinux/webapp/bin/getServerNum.sh");
        server.waitFor();
        BufferedReader  stdInput = new  BufferedReader (new InputStreamReader(server.getInputStream()));
        String getServerResult =  stdInput .readLine();
        stdInput.close();
        server.getErrorStream().close();
        server.getOutputStream().close();
        if ( getServerResult == null) {
          throw new Exception("getServerNum.sh returns nothing!");
        }
        if ( !getServerResult.equals("1") ) {
          sql = "insert into employee_cdbtemp select 0, * from employee where empnmbr=?";
          ps = con.prepareStatement(sql);
          ps.setInt(1, Integer.parseInt(empnmbrLocked));
          ps.executeUpdate();
          sql = "update employee_cdbtemp set activepos=0 where empnmbr=?";
          ps = con.prepareStatement(sql);
          ps.setInt(1, Integer.parseInt(empnmbrLocked));
          ps.executeUpdate();
          Process backfill = new ProcessBuilder("/home/tplinux/postgresql/bin/backfill.sh", "employee").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
          backfill.getOutputStream().close();
          backfill.waitFor();
        }

        sql = "update employee set activepos=0 where empnmbr=?";
        ps = con.prepareStatement(sql);
        ps.setInt(1, Integer.parseInt(empnmbrLocked));
		BASE.skipBackfill(con);
        int lockedrow = ps.executeUpdate();
	    BASE.enableBackfill(con);
        logger.debug("unlocked cashier:" + lockedrow);
        // Resets the cache explicitly, because a POS of 0 does not clear the active flag by
        // itself.
        setCashierActivePOS(0);
        setCashierIsActive(false);
      } else {
        logger.debug("CASHIER: unlocking ... BUT empnmbr is:"+empnmbrLocked);
      }

    }

  }

  /*
   * @return boolean
   * use this ONLY for locking a cashier for declaration!
   */
  public static boolean isCashierOkForDeclaration() {
    // Returns true only when both flags are false, and stores the result in
    // cashierOkForDeclaration.
    if (cashierIsActive == false && cashierNeedsBalancing == false) {
      cashierOkForDeclaration = true;
    } else {
      logger.debug("cashierIsActive:" + cashierIsActive);
      logger.debug("cashierNeedsBalancing:" + cashierNeedsBalancing);
      cashierOkForDeclaration = false;
    }
    logger.debug("cashierOkForDeclaration:" + cashierOkForDeclaration);
    return cashierOkForDeclaration;
  }



  public static int getCashierActivePOS() {
    return cashierActivePOS;
  }

  /**
   * @param cashierActivePOS
   * Also marks the cashier as active if the POS is greater than 0
   */
  private static void setCashierActivePOS(int cashierActivePOS) {
    FlowControlBank.cashierActivePOS = cashierActivePOS;
    logger.debug("CASHIER: active POS set to: "+ FlowControlBank.cashierActivePOS);
    // A POS of 0 or below leaves the active flag unchanged, so callers that need it cleared call
    // setCashierIsActive(false) themselves.
    if ( FlowControlBank.cashierActivePOS > 0) {
      setCashierIsActive(true);
    }
  }

  public static boolean getCashierIsActive() {
    return cashierIsActive;
  }

  private static void setCashierIsActive(boolean cashierIsActive) {
    /* use this instead of variable! */
    logger.debug("CASHIER: setting active Status : " + cashierIsActive);
    FlowControlBank.cashierIsActive = cashierIsActive;
  }

  public static boolean getCashierNeedsBalancing() {
    return cashierNeedsBalancing;
  }
}

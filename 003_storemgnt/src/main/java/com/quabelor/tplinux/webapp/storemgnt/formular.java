/*
 * Page-specific hooks for a generic form engine, chosen by the page id parameter ("id") or by the
 * page name inside the sub-application. storeValue writes the extra columns a save needs, and
 * handleAudit adjusts the audit action and key before an entry is written. goOnDel picks the
 * record to show after a delete. redirect rewrites the request before a page is processed: it runs
 * reference checks before deletes, steps to the next or previous record, and switches pages.
 * getShow decides whether navigation buttons appear by running redirect on a copy of the request
 * and checking whether the key moved. getInputValue and getInputValues return SQL, HTML or URL
 * text for form fields; placeholders such as $locale$ or $umc$ in that text are not filled in
 * here.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.cocoon.environment.Session;

/**
 * Only static methods; the SVNid string is the only field, so no state is shared between calls
 * except through the CRequest and the Connection passed in.
 */
public class formular
{
static String SVNid="SVN$Id: formular.java 9057 2008-08-17 22:10:36Z devuser $";

// save cosmetic parameters
public static int storeValue(String dataId, String value, String translationsLocale, CRequest request, Connection conn)
    throws Exception
{
    // Chooses a branch by page name and dataId and returns the number of rows changed, summed
    // where a branch can run more than one statement. Unknown pages return 0 without touching the
    // database. The caller can invoke this once per form field, so some branches guard themselves
    // against running twice in one request.
    int rows = 0;

    String id = request.getPageInSubApp();
    PreparedStatement ps = null;
    // locale of the session, used for the posgrp rows
    String locale = (String)BASE.getLocales(conn, request.getSession(), null)[1];

    // POS group pages: thousandsep writes one packed character value; every other dataId leads
    // into the one-time flag write below.
    if ( id.equals("SMPSposGroupSave.html") || id.equals("SMPSposGroupSaveAs.html") )
    {
        if (dataId.equals("thousandsep"))
        {
            // thousandsep must be a parseable number, or parseLong throws out of this method;
            // charvals, the packed value as loaded, silently stays 0 when missing or malformed.
            long tSep = Long.parseLong(request.getParameter("thousandsep"));
            long tSep_new = tSep;
            long charval = 0;
            try { charval = Long.parseLong (request.getParameter ("charvals")); } catch (Exception exc) {}

            // The int literal 0xFFFFFF00 is negative and sign-extends to a long mask that clears
            // only the lowest byte. Example: charval 0x2E2E (11822) and tSep 0x2C (44) give 0x2E2C
            // (11820). tSep is expected to fit in one byte, because a larger value is ORed into
            // the upper bytes as well.
            tSep_new = (charval & 0xFFFFFF00) | tSep;      // replace the lowest byte, keep the upper bytes unchanged
            // Nothing is written when the packed value is unchanged, so an untouched form returns
            // 0 rows for this field.
            if (tSep_new != charval)
            {
                // The row is selected by a fixed type and number pair, the session locale and the
                // POS group id taken from the posGroup parameter.
                ps = conn.prepareStatement("update posgrp set htbpnum2=? where htbptype=111 and htbpnum1=10 and locale=? and htbpid=?");
                ps.setLong(1, tSep_new);
                ps.setString(2, locale);
                ps.setString(3, request.getParameter("posGroup"));

                rows += ps.executeUpdate();
            }
        }
        else if (request.getParameter("flagssaved") == null)        // the flags are stored only once per request
        {
	        // The marker is set before anything else, so every later dataId of the same request
	        // skips this branch even if the write below fails.
	        request.addParameter("flagssaved");
            // flagvals holds one '0' or '1' character per flag position. A non-empty value needs
            // at least nine characters, because positions 0 to 8 are set below.
            StringBuffer sbOld = new StringBuffer (request.getParameter ("flagvals"));
            StringBuffer sbNew = new StringBuffer();
            sbNew.append (sbOld);       // mutable copy of the old flags
            // With no stored flags, sixteen zeros give setCharAt the positions it needs.
            if (sbNew.length() == 0)
            {
                String resetFlags = "0000000000000000";                 // 16 flags of 0
                sbNew.append (resetFlags);
            }
            // Fixed character positions of the nine checkboxes in the flag string; positions 9 and
            // above keep their stored characters.
            final int reprocess = 0;
            final int negativeleft = 1;
            final int returnmdisp = 2;
            final int nolinkbeep = 3;
            final int longttime = 4;
            final int subcntpsv = 5;
            final int subretref = 6;
            final int clearscreen = 7;
            final int printlinedisc = 8;

            // A checkbox is treated as checked when its parameter is present at all. Example:
            // starting from sixteen zeros with only reprocess and clearscreen present, the result
            // is "1000000100000000".
            if (request.getParameter("reprocess") != null)
                sbNew.setCharAt(reprocess, '1');
            else
                sbNew.setCharAt(reprocess, '0');
            if (request.getParameter("negativeleft") != null)
                sbNew.setCharAt(negativeleft, '1');
            else
                sbNew.setCharAt(negativeleft, '0');
            if (request.getParameter("returnmdisp") != null)
                sbNew.setCharAt(returnmdisp, '1');
            else
                sbNew.setCharAt(returnmdisp, '0');
            if (request.getParameter("nolinkbeep") != null)
                sbNew.setCharAt(nolinkbeep, '1');
            else
                sbNew.setCharAt(nolinkbeep, '0');
            if (request.getParameter("longttime") != null)
            sbNew.setCharAt(longttime, '1');
            else
            sbNew.setCharAt(longttime, '0');
            if (request.getParameter("subcntpsv") != null)
            sbNew.setCharAt(subcntpsv, '1');
            else
            sbNew.setCharAt(subcntpsv, '0');
            if (request.getParameter("subretref") != null)
            sbNew.setCharAt(subretref, '1');
            else
            sbNew.setCharAt(subretref, '0');
            if (request.getParameter("clearscreen") != null)
            sbNew.setCharAt(clearscreen, '1');
            else
            sbNew.setCharAt(clearscreen, '0');
            if (request.getParameter("printlinedisc") != null)
            sbNew.setCharAt(printlinedisc, '1');
            else
            sbNew.setCharAt(printlinedisc, '0');
            // When flagvals was empty, sbOld is "" and sbNew has sixteen characters, so that case
            // always writes.
            if (! sbNew.toString().equals(sbOld.toString()))
            {
                // The request then carries the flag string that was actually written.
                request.replaceParameter("flagvals", sbNew.toString());
                // The flag string goes through the database function stib before it reaches
                // htbpnum2, in the row with the second fixed type and number pair.
                ps = conn.prepareStatement(
                    "update posgrp set htbpnum2=stib(?)" +
                    " where htbptype=111" +
                    " and htbpnum1=11" +
                    " and locale=?" +
                    " and htbpid=?");
                ps.setString(1, sbNew.toString());
                ps.setString(2, locale);
                ps.setString(3, request.getParameter("posGroup"));
                rows += ps.executeUpdate();
            }
        }
    }
    else if ( id.equals("MEemp_f1Save.html")||id.equals("MEemp_f1SaveAs.html"))
    {
        // The forcepin checkbox resets the employee's PIN to a fixed value. rows is assigned here,
        // not added to.
        if ( dataId.equals("forcepin") )
        {
            if ( request.getParameter("forcepin") != null )
            {
                ps = conn.prepareStatement( "update employee set emppin='000000000' where empnmbr=?" );
                ps.setString(1, request.getParameter("empnmbr") );
                rows = ps.executeUpdate();
            }
        }
        else if ( dataId.equals("emppin") )
        {
            // emppin_store holds the PIN as the form was loaded. Comparing against it keeps an
            // unchanged submit from rotating the PIN history.
            String newpin = request.getParameter("emppin");
            // old pins are shifted only if the pin was changed
            if ( ! newpin.equals(request.getParameter("emppin_store")) )
            {
                StringBuffer update = new StringBuffer();
                // All right-hand sides of one UPDATE see the row as it was before the update. So
                // oldpin2 receives the previous oldpin1 and oldpin1 the previous PIN, with no
                // cascade. The new PIN goes through tpencrypt, and the wrong-PIN counter restarts
                // at 0.
                update.append( "update employee set oldpin2=oldpin1, oldpin1=emppin, numwrongpin=0, emppin=tpencrypt(?)" );
                String ts = request.getParameter("pinchangedate");
                String ts_store = request.getParameter("pinchangedate_store");
                // The change date is set on the server only when the user left the date field as
                // loaded. A hand-edited date is saved by the generic form save instead.
                if (ts.equals(ts_store))
                {
                    //timestamp was not touched by user, so we can update it here to show user that store op was successful
                    update.append(", pinchangedate=?");
                }
                update.append( " where empnmbr=?" );

                // Placeholder positions depend on whether the date clause was appended: three
                // parameters with it, two without. The clause above and the binding below must use
                // the same condition.
                ps = conn.prepareStatement(update.toString());
                ps.setString(1, newpin);
                if (ts.equals(ts_store))
                {
                    //timestamp was not touched by user, so we can update it here to show user that store op was successful
                    ps.setLong(2, System.currentTimeMillis()/1000);
                    ps.setString(3, request.getParameter("empnmbr") );
                }
                else
                {
                    ps.setString(2, request.getParameter("empnmbr") );
                }
                rows = ps.executeUpdate();
            }
        }
        else if ( dataId.equals("forcepassword") )
        {
            // nothing is stored for the password reset flag
        }
        else if ( dataId.equals("emploginpasswd") )
        {
            // Same scheme as the PIN: the history is shifted only when the password differs from
            // emploginpasswd_store, and the wrong-password counter is reset.
            String newpass = request.getParameter("emploginpasswd");

            // old passwords are shifted only if the password was changed
            if (! newpass.equals(request.getParameter("emploginpasswd_store")) )
            {
                StringBuffer update = new StringBuffer();
                update.append( "update employee set oldpasswd2=oldpasswd1, oldpasswd1=emploginpasswd, numwrongpwd=0, emploginpasswd=tpencrypt(?)" );
                String ts = request.getParameter("passwdchangedate");
                String ts_store = request.getParameter("passwdchangedate_store");
                if (ts.equals(ts_store))
                {
                    //timestamp was not touched by user, so we can update it here to show user that store op was successful
                    update.append(", passwdchangedate=?");
                }
                update.append( " where empnmbr=?" );

                ps = conn.prepareStatement(update.toString());
                ps.setString(1, newpass);
                // Same rule as for the PIN: with the date clause the employee number is the third
                // parameter, otherwise the second.
                if (ts.equals(ts_store))
                {
                    //timestamp was not touched by user, so we can update it here to show user that store op was successful
                    ps.setLong(2, System.currentTimeMillis()/1000);
                    ps.setString(3, request.getParameter("empnmbr") );
                }
                else
                {
                    ps.setString(2, request.getParameter("empnmbr") );
                }
                rows = ps.executeUpdate();
            }
        }
    }
    else if (id.startsWith("MEcoupprintSave.html")) //coupons & payments
    {
        // number is the line count the print layout should have. The rows of disc_pl for the
        // layout are grown or shrunk to match, so the sequence numbers stay 1 to number. Any
        // dataId on this page runs the same adjustment, which has nothing left to do after the
        // first call.
        int reqnum     = Integer.parseInt(request.getParameter("number"));
        String reqplid = request.getParameter("printlayout");

        int seqnumber  =0;

        PreparedStatement psSelect = conn.prepareStatement("select * from disc_pl where printlayout_id=? order by sequencenumber desc limit 1");
        psSelect.setString(1, reqplid);
        ResultSet rr = psSelect.executeQuery();
        if (rr.next())
        seqnumber  = rr.getInt("sequencenumber");
        // Shrinking: every line above the requested count is deleted. Example: existing 1 to 5,
        // number 3, deletes 4 and 5.
        if(seqnumber>reqnum)
        {
        PreparedStatement PSdel_seq    = conn.prepareStatement("delete from disc_pl where printlayout_id=? and sequencenumber>?");
        PSdel_seq.setString(1, reqplid);
        PSdel_seq.setInt(2, reqnum);
        rows = PSdel_seq.executeUpdate();

    }
        else if(seqnumber<reqnum)
        {
        // the layout has its number of lines: the missing ones are added
        PreparedStatement PSins_seq    = conn.prepareStatement("insert into disc_pl (printlayout_id, sequencenumber) select ?, generate_series(?, ?)");
        PSins_seq.setString(1, reqplid);
        PSins_seq.setInt(2, seqnumber + 1);
        PSins_seq.setInt(3, reqnum);
        rows = PSins_seq.executeUpdate();
        }


    }
    //Barcode Template save

    else if (id.equals("MEcoupBctempSave.html") && dataId.startsWith("field"))
    {
        // the type or index of field n: its row of disc_bc (a field the template has not is posted empty); the supplier
        // templates (types 4 and 5) keep the fixed fields they were created with, which the audit then finds unchanged
        if (request.getParameter("bctemptypeno").equals("4") || request.getParameter("bctemptypeno").equals("5"))
            request.replaceParameter(dataId + "_store", value);
        else if (value.length() > 0)
        {
            // The column depends on the prefix: fieldtype_n sets bctempfieldtype, and any other
            // field prefix sets fieldposition. The field number is the text after the first
            // underscore, so "fieldindex_3" updates bctemp_field 3. An empty value writes nothing.
            ps = conn.prepareStatement("update disc_bc set " + (dataId.startsWith("fieldtype_") ? "bctempfieldtype" : "fieldposition") + "=? where bctemp_id=? and bctemp_field=?");
            ps.setInt(1, Integer.parseInt(value));
            ps.setInt(2, Integer.parseInt(request.getParameter("bctempid")));
            ps.setInt(3, Integer.parseInt(dataId.substring(dataId.indexOf('_') + 1)));
            rows = ps.executeUpdate();
        }
    }
    else if (id.equals("MEcoupBctempSave.html"))
    {
        // number is the requested field count of the barcode template. This branch only removes
        // fields numbered above it; when the template has fewer fields, nothing is inserted here.
        int reqFields   = Integer.parseInt(request.getParameter("number"));
        String reqTmplId = request.getParameter("bctempid");

        int bcFields = 0;


        // The highest field number present. With no rows, bcFields stays 0 and nothing is deleted.
        PreparedStatement psRead = conn.prepareStatement("select * from disc_bc where bctemp_id=? order by bctemp_field desc limit 1");
        psRead.setString(1, reqTmplId);
        ResultSet rr = psRead.executeQuery();
        if (rr.next())
        {
            bcFields = rr.getInt("bctemp_field");
        }
        if (bcFields>reqFields)
        {
            PreparedStatement PSdel_field    = conn.prepareStatement("delete from disc_bc where bctemp_id=? and bctemp_field>?");
            PSdel_field.setString(1, reqTmplId);
            PSdel_field.setInt(2, reqFields);
            rows = PSdel_field.executeUpdate();
        }
    }
    else
        return 0;

    // Sum or last count of the statements that ran. It is 0 when a branch found nothing to change.
    return rows;
}

// audit changes
public static Boolean handleAudit(Audit handle, CRequest request, Connection conn)
{
    // Returns true in every path; the method only rewrites the audit handle. An insert becomes an
    // update when the record already had a description, and a missing key is derived from the page
    // id.
    boolean save = true;
    String id = request.getParameter("id");


    // A non-empty pldescription_store means the layout was loaded from the database. A save of it
    // is then logged as an update even though the engine reported an insert.
    if (id.equals("MEcoupprint1") || id.equals("MEcoupprint2"))
    {
        String dbName = request.getParameter("pldescription_store");
        if (dbName != null && dbName.length() > 0
            && handle.getAction().equals("i18n:insert"))
        {
            handle.setAction("i18n:update");
        }
    }
    else if (id.equals("MEcoupBctemp"))
    {
        String dbName = request.getParameter("bctempdesc_store");
        if (dbName != null && dbName.length() > 0
            && handle.getAction().equals("i18n:insert"))
        {
            handle.setAction("i18n:update");
        }
    }
    // A key is chosen only when none is set yet. The checks are startsWith prefixes tried in
    // order, so the first matching prefix wins. SMGSselectiveAccAdjParam is excluded explicitly
    // from the selective accumulator prefix.
    if (handle.keys.size() == 0)
    {
        String keyName  = null;
        String keyTitle = null;
        if (id.startsWith("SMPSposTerminalMap"))
        {
            keyName = "termnmbr";
        }
        else if (id.startsWith("SMMMmediahandMedia"))
        {
            keyName = "medcurrnmbr";
        }
        else if (id.startsWith("SMMMmediahandGroups"))
        {
            keyName = "mediagrpid";
        }
        else if ( id.startsWith("SMPSsmHeader") )
        {
            keyName = "smHeader";
            keyTitle = "i18n:SMPSsalesModeHeader";
        }
        else if ( id.startsWith("SMPStmHeader") )
        {
            keyName = "tmHeader";
            keyTitle = "i18n:SMPStrainingModeHeader";
        }
        else if ( id.startsWith("SMPSsmTrailer"))
        {
            keyName = "smTrailer";
            keyTitle = "i18n:SMPSsalesModeTrailer";
        }
        else if ( id.startsWith("SMPStmTrailer"))
        {
            keyName = "tmTrailer";
            keyTitle = "i18n:SMPStrainingModeTrailer";
        }
        else if ( id.startsWith("SMPSpromoBanner"))
        {
            keyName = "promoBanner";
            keyTitle = "i18n:SMPSpromoBanner";
        }
        else if ( id.startsWith("SMPSposGroup") )
        {
            keyName = "posGroup";
            keyTitle = "i18n:SMPSposGroup";
        }
        else if ( id.startsWith("SMGStaxRatesTables") )
        {
            keyName = "taxid";
            keyTitle = "i18n:SMPPtaxrate";
        }
        else if ( id.startsWith("SMPSuserDefinedMgrCmds") )
        {
            keyName = "umc";
            keyTitle = "i18n:SMPSuserDefinedManagerCommands";
        }
        else if ( id.startsWith("SMPSposMacros") )
        {
            keyName = "macro";
            keyTitle = "i18n:SMPSposMacros";
        }
        else if ( id.startsWith("SMPSeftMFCmds") )
        {
            keyName = "eftMFCmds";
            keyTitle = "i18n:SMPSeftMFCommands";
        }
        else if ( id.startsWith("SMPSsalesAssistantCmds") )
        {
            keyName = "sac";
            keyTitle = "i18n:SMPSsalesAssistantCommands";
        }
        else if ( id.startsWith("SMPSposMaintenanceCmds") )
        {
            keyName = "misc";
            keyTitle = "i18n:SMPPposmaintCMD";
        }
        else if ( id.startsWith("SMPSposPrintCmds") )
        {
            keyName = "ppc";
            keyTitle = "i18n:SMPPposmgrcmdPPC";
        }
        else if ( id.startsWith("SMPSposTermModeCmds") )
        {
            keyName = "ptm";
            keyTitle = "i18n:SMPSposTerminalModeCommands";
        }
        else if ( id.startsWith("SMGSselectiveAcc") && !id.equals("SMGSselectiveAccAdjParam") )
        {
            keyName = "selaccu";
        }
        else if ( id.startsWith("SMPSvalidation") )
        {
            keyName = "validation";
            keyTitle = "i18n:SMPPvalid";
        }
        else if ( id.startsWith("SMGSrestrictedSales") )
        {
            keyName = "restrictid";
            keyTitle = "i18n:SMPPrestsalesgrp";
        }
        else if ( id.startsWith("SMGSdataEntrySequence") )
        {
            keyName = "dataentseq";
            keyTitle = "i18n:SMPPdes";
        }
        else if ( id.startsWith("SMGShaloLALO") )
        {
            keyName = "halolalo";
            keyTitle = "i18n:SMPPhalolalo";
        }
        else if (id.startsWith("SMPSbarCodeTemplates"))
        {
            keyName = "bctempid";
            keyTitle = "i18n:SMPPbarcode";
        }
        else if (id.startsWith("SMPSmsrTemplates"))
        {
            keyName = "msrtempid";
            keyTitle = "i18n:SMPPmsr";
        }
        // Pages without their own title use "i18n:" plus the key name; for example
        // SMPSposTerminalMap gets "i18n:termnmbr". For ids that matched no prefix, keyName is null
        // and the check below skips setting a key.
        if (keyTitle == null)
        {
            keyTitle = "i18n:" + keyName;
        }
        if (keyName != null)
        {
            // The key value is the request parameter with the same name as the key. Example:
            // posGroup=2 sets key posGroup with title "i18n:SMPSposGroup" and value "2".
            handle.setKey(keyName, keyTitle, "", null,
                request.getParameter(keyName));
        }
    }
    return new Boolean(save);
}

/**
 * NAME:
 *      goOnDel
 *
 * PARAMETER:
 *      request         request, containing form data
 *      conn            database connection
 *
 * RETURN-Value:
 *      a new CRequest pointing to the dataset to show after a delete
 */
public static CRequest goOnDel (CRequest request, Connection conn)
throws Exception
{
    // Every result targets formular.html. Record pages use one rule: the first key at or above the
    // deleted one, otherwise the last key at or below it, otherwise the list page. Example:
    // employees 3, 7 and 9; deleting 7 shows 9, deleting 9 shows 7, and deleting the last one
    // shows MEemp.
    CRequest r = new CRequest("formular.html?");
    String id = request.getParameter("id");
    String subApp = request.getSubApp();

    // An extension page returns to its PLU when that PLU still exists, and to the PLU list
    // otherwise.
    if ( id.startsWith("MEpluext_f") )
    {
        // the plu of the deleted extension may be gone as well
        String plunmbr = request.getParameter("plunmbr");
        String nsql = "select plunmbr from plu where plunmbr=?";
        PreparedStatement ps = conn.prepareStatement(nsql);
        ps.setString(1, plunmbr);
        ResultSet rs = ps.executeQuery();
        // plu still exists: show it, otherwise go to the plu list
        if (rs.next() == true) {
            r.addParameter("id", "MEplu_f1");
            r.addParameter("plunmbr", plunmbr);
        }
        else
        {
            r.addParameter("id", "MEplu");
        }
        return r;
    }

    if ( id.startsWith("MEemp_f") )
    {
        // BASE.getDataTypeCond builds the comparison from column, operator and the deleted key. No
        // parameter is bound afterward, so the value is carried inside that condition text.
        PreparedStatement ps= conn.prepareStatement(
            "select empnmbr from employee" +
            " where " + BASE.getDataTypeCond(subApp, conn, "empnmbr", ">=", request.getParameter("empnmbr") )  +
            " order by empnmbr limit 1");
        ResultSet rs=ps.executeQuery();
        if (rs.next() == true)
        {
            r.addParameter("id", id);
            r.addParameter("empnmbr", rs.getString(1));
        }
        else
        {
            ps= conn.prepareStatement(
                "select empnmbr from employee" +
                " where " + BASE.getDataTypeCond( request.getSubApp(), conn, "empnmbr", "<=", request.getParameter("empnmbr") )  +
                " order by empnmbr desc limit 1");
            rs=ps.executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("id", id);
                r.addParameter("empnmbr", rs.getString(1));
            }
            else
                r.addParameter("id", "MEemp");
        }

        return r;
    }

    if ( id.startsWith("MEcust_f") )
    {
        // Same next-then-previous search as for employees, on the customer table.
        PreparedStatement ps= conn.prepareStatement(
            "select custnmbr from customer" +
            " where " + BASE.getDataTypeCond(subApp, conn, "custnmbr", ">=", request.getParameter("custnmbr") )  +
            " order by custnmbr limit 1");
        ResultSet rs=ps.executeQuery();
        if (rs.next() == true)
        {
            r.addParameter("id", id);
            r.addParameter("custnmbr", rs.getString(1));
        }
        else
        {
            ps= conn.prepareStatement(
                "select custnmbr from customer" +
                " where " + BASE.getDataTypeCond( request.getSubApp(), conn, "custnmbr", "<=", request.getParameter("custnmbr") )  +
                " order by custnmbr desc limit 1");
            rs=ps.executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("id", id);
                r.addParameter("custnmbr", rs.getString(1));
            }
            else
                r.addParameter("id", "MEcust");
        }

        return r;
    }

    if ( id.startsWith("MEplu_f") || id.startsWith("ShvMain") )
    {
        // PLU form pages and shelf label pages share the search; the table comes from the id
        // prefix, and the fallback list page matches the table.
        String table;
        if (id.startsWith("MEplu_f"))
            table = "plu";
        else
            table = "shelflabel";
            //check if requested record really exists or was deleted at another workstation
            //if it was deleted continue with next/previous record
        String sql = "select plunmbr from " + table;
        ResultSet rs=conn.prepareStatement(sql+ " where " + BASE.getDataTypeCond(subApp, conn, "plunmbr", ">=", request.getParameter("plunmbr") ) + " order by plunmbr limit 1").executeQuery();
        if (rs.next() == true)
        {
            r.addParameter("id", id);
            r.addParameter("plunmbr", rs.getString(1));
        }
        else
        {
            rs=conn.prepareStatement(sql + " where " + BASE.getDataTypeCond(request.getSubApp(), conn, "plunmbr", "<=", request.getParameter("plunmbr") ) + " order by plunmbr desc limit 1").executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("id", id);
                r.addParameter("plunmbr", rs.getString(1));
            }
            else
                if (id.startsWith("MEplu_f"))
                    r.addParameter("id", "MEplu");
                else
                    r.addParameter("id", "ShvMain");
        }
        return r;
    }

    if ( id.startsWith("MEdept_f") || id.equals("MEhier") )
    {
        // Departments are searched only within the level of the deleted record. Level is a bound
        // parameter, and the number comparison comes from getDataTypeCond.
        PreparedStatement ps= conn.prepareStatement(
            "select deptnmbr from dept" +
            " where level=? and " + BASE.getDataTypeCond(subApp, conn, "deptnmbr", ">=", request.getParameter("deptnmbr") ) +
            " order by deptnmbr limit 1");
        ps.setString(1, request.getParameter("level"));
        ResultSet rs=ps.executeQuery();
        if (rs.next() == true)
        {
            r.addParameter("id", id);
            r.addParameter("deptnmbr", rs.getString(1));
        }
        else
        {
            ps= conn.prepareStatement(
                "select deptnmbr from dept" +
                " where level=? and " + BASE.getDataTypeCond(request.getSubApp(), conn, "deptnmbr", "<=", request.getParameter("deptnmbr") ) +
                " order by deptnmbr desc limit 1");
            ps.setString(1, request.getParameter("level"));
            rs=ps.executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("id", id);
                r.addParameter("deptnmbr", rs.getString(1));
            }
            else
            {
                r.addParameter("id", "MEdept");
                r.addParameter("level", request.getParameter("level"));
            }
        }
        r.addParameter("level", request.getParameter("level"));
        return r;
    }

    if ( id.startsWith("MEsku_f") )
    {
        // Same next-then-previous search on the sku table.
        PreparedStatement ps= conn.prepareStatement(
            "select skunmbr from sku" +
            " where " + BASE.getDataTypeCond(subApp, conn, "skunmbr", ">=", request.getParameter("skunmbr") ) +
            " order by skunmbr limit 1");
        ResultSet rs=ps.executeQuery();
        if (rs.next() == true)
        {
            r.addParameter("id", id);
            r.addParameter("skunmbr", rs.getString(1));
        }
        else
        {
            ps= conn.prepareStatement(
                "select skunmbr from sku" +
                " where " + BASE.getDataTypeCond(request.getSubApp(), conn, "skunmbr", "<=", request.getParameter("skunmbr") ) +
                " order by skunmbr desc limit 1");
            rs=ps.executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("id", id);
                r.addParameter("skunmbr", rs.getString(1));
            }
            else
                r.addParameter("id", "MEsku");
        }
        return r;
    }

    if ( id.startsWith("MEaccount_f") )
    {
        // Same next-then-previous search on the account table.
        PreparedStatement ps= conn.prepareStatement(
            "select accountnmbr from account" +
            " where " + BASE.getDataTypeCond(subApp, conn, "accountnmbr", ">=", request.getParameter("accountnmbr") ) +
            " order by accountnmbr limit 1");
        ResultSet rs=ps.executeQuery();
        if (rs.next() == true)
        {
            r.addParameter("id", id);
            r.addParameter("accountnmbr", rs.getString(1));
        }
        else
        {
            ps= conn.prepareStatement(
                "select accountnmbr from account" +
                " where " + BASE.getDataTypeCond(request.getSubApp(), conn, "accountnmbr", "<=", request.getParameter("accountnmbr") ) +
                " order by accountnmbr desc limit 1");
            rs=ps.executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("id", id);
                r.addParameter("accountnmbr", rs.getString(1));
            }
            else
                r.addParameter("id", "MEaccount");
        }

        return r;
    }

    // prev/next for coupons/payments

    if ( id.startsWith("MEcoupprint") )
    {
        // The forward search compares printlayout_id after conversion with the three-digit mask
        // '999', while the fallback compares the column directly. id is set before the search, so
        // when no layout remains the page opens with no printlayout parameter.
        StringBuffer sbNxt = new StringBuffer();
        sbNxt.append("select printlayout_id from disc_plm")
            .append(" where to_number(printlayout_id::varchar,'999')>=?")
            .append(" order by printlayout_id limit 1");

        PreparedStatement ps = conn.prepareStatement(sbNxt.toString());
        ps.setString(1, request.getParameter("printlayout"));
        ResultSet rs = ps.executeQuery();
        r.addParameter("id", id);
        if (rs.next() == true)
        {
            r.addParameter("printlayout", rs.getString(1));
        }
        else
        {
            StringBuffer sbPrev = new StringBuffer();
            sbPrev.append("select printlayout_id from disc_plm")
                .append(" where printlayout_id<=?")
                .append(" order by printlayout_id desc limit 1");
            ps = conn.prepareStatement(sbPrev.toString());
            ps.setString(1, request.getParameter("printlayout"));
            rs=ps.executeQuery();
            if (rs.next() == true)
                r.addParameter("printlayout", rs.getString(1));
        }
    }


    // Barcode Template
    if (id.startsWith("MEcoupBctemp"))
    {
        // Same pattern for barcode templates. id is always kept, and bctempid is added only when a
        // template remains.
        StringBuffer sbNxt = new StringBuffer();
        sbNxt.append("select bctemp_id from disc_bcm")
        .append(" where bctemp_id>=? order by bctemp_id limit 1");

        PreparedStatement ps = conn.prepareStatement(sbNxt.toString());
        ps.setString(1, request.getParameter("bctempid") );
        ResultSet rs = ps.executeQuery();
        r.addParameter("id", id);
        if (rs.next() == true)
        {
            r.addParameter("bctempid", rs.getString(1));
        }
        else
        {
            StringBuffer sbPrev = new StringBuffer();
            sbPrev.append("select bctemp_id from disc_bcm")
            .append(" where bctemp_id<=? order by bctemp_id desc limit 1");

            ps = conn.prepareStatement(sbPrev.toString());
            ps.setString(1, request.getParameter("bctempid"));
            rs=ps.executeQuery();
            if (rs.next() == true)
            {
                r.addParameter("bctempid", rs.getString(1));
            }
        }
    }
    // Record ids are handled in the returns above. Ids matching none of the branches return a
    // request with only the page address and no parameters.
    return r;
}


// getShow: returns "hidden" if the queried field is to be hidden
public static String getShow(String fieldName, CRequest request, Connection conn)
throws Exception {
	// Returns "hidden" to hide a field, "1" to show it, or "" for an index field with a usable
	// type. Each record branch hides everything when the shown record no longer exists, always
	// shows "search", and shows an arrow only when a neighbour exists.
	String id = request.getParameter("id");
    PreparedStatement ps = null;

    String ret = "hidden";    // wenn keine Sonderregel greift, Feld ausblenden


    // ******************************************************************************
    // for employees: 2 users can delete an employee,
    //                there is a time window during which
    //                the button is shown and employee is not found
    //                even if user pressed the button delete would not be executed successfully
    // the same for all other pages (plu,dept,hier,sku,account)

    if (id.startsWith("MEemp_f"))
    {
        // The cast to text lets the string parameter be compared without knowing the column type.
        ps = conn.prepareStatement("select empnmbr from employee where empnmbr::text=?");
        ps.setString(1, request.getParameter("empnmbr"));
        ResultSet rs = ps.executeQuery();
        if (rs.next() == false)
        return ret;
        if (fieldName.equals("search"))
        {
            return "1";
        }
        // The arrow is tested by running redirect on r with the matching direction and reading the
        // key back from r. For a field other than picr or picl, the direction the request already
        // had is used.
        CRequest r = new CRequest(request);
        if (fieldName.equals("picr"))
            r.replaceParameter("direction", "next");
        else if (fieldName.equals("picl"))
            r.replaceParameter("direction", "prev");
        redirect( r , conn);

        // redirect replaces the key only when it found a neighbour. An unchanged key means no
        // neighbour in that direction. Example: employees 3, 7 and 9 while viewing 9; picr finds
        // nothing above 9, so the arrow is hidden.
        if (r.getParameter("empnmbr").equals(request.getParameter("empnmbr"))  )
            ret = "hidden";
        else
            ret = "1";
    }
    else if (id.startsWith("MEcust_f"))
    {
        ps = conn.prepareStatement("select custnmbr from customer where custnmbr=?");
        ps.setString(1, request.getParameter("custnmbr"));
        ResultSet rs = ps.executeQuery();
        if (rs.next() == false)
        return ret;
        if (fieldName.equals("search"))
        {
            return "1";
        }
        CRequest r = new CRequest(request);
        if (fieldName.equals("picr"))
            r.replaceParameter("direction", "next");
        else if (fieldName.equals("picl"))
            r.replaceParameter("direction", "prev");
        redirect( r , conn);

        if (r.getParameter("custnmbr").equals(request.getParameter("custnmbr"))  )
            ret = "hidden";
        else
            ret = "1";

    }
    else if (id.startsWith("MEplu_f") || id.startsWith("ShvMain"))
    {
        String table;
        if (id.startsWith("MEplu_f"))
            table = "plu";
        else
            table = "shelflabel";
        // The table is chosen exactly as in goOnDel and redirect, so the existence check and the
        // navigation look at the same table.
        ps = conn.prepareStatement("select plunmbr from " + table + " where plunmbr=?");
        ps.setString(1, request.getParameter("plunmbr"));
        ResultSet rs = ps.executeQuery();
        if (rs.next() == false)
        return ret;
        if (fieldName.equals("search"))
        {
            return "1";
        }
        CRequest r = new CRequest(request);
        if (fieldName.equals("picr"))
            r.replaceParameter("direction", "next");
        else if (fieldName.equals("picl"))
            r.replaceParameter("direction", "prev");
        redirect( r , conn);

        if (r.getParameter ("plunmbr").equals(request.getParameter("plunmbr")))
            ret = "hidden";
        else
            ret = "1";

    }
    else if (id.startsWith("MEdept_f") || id.equals("MEhier"))
    {
        // A department exists only as the pair of level and number, so both must match.
        ps = conn.prepareStatement("select deptnmbr from dept where level=? and deptnmbr::text=?");
        ps.setString(1, request.getParameter("level"));
        ps.setString(2, request.getParameter("deptnmbr"));
        ResultSet rs = ps.executeQuery();
        if (rs.next() == false)
        return ret;
        if (fieldName.equals("search"))
            return "1";
        CRequest r = new CRequest(request);
        if (fieldName.equals("picr"))
            r.replaceParameter("direction", "next");
        else if (fieldName.equals("picl"))
            r.replaceParameter("direction", "prev");
        redirect( r , conn);

        if (r.getParameter ("deptnmbr").equals(request.getParameter("deptnmbr")))
            ret = "hidden";
        else
            ret = "1";

    }

    else if (id.startsWith("MEsku_f"))
    {
        ps = conn.prepareStatement("select skunmbr from sku where skunmbr=?");
        ps.setString(1, request.getParameter("skunmbr"));
        ResultSet rs = ps.executeQuery();
        if (rs.next() == false)
        return ret;
        if (fieldName.equals("search"))
        {
            return "1";
        }
        CRequest r = new CRequest(request);
        if (fieldName.equals("picr"))
            r.replaceParameter("direction", "next");
        else if (fieldName.equals("picl"))
            r.replaceParameter("direction", "prev");
        redirect( r , conn);

        if (r.getParameter("skunmbr").equals(request.getParameter("skunmbr"))  )
            ret = "hidden";
        else
            ret = "1";

    }
    else if (id.startsWith("MEaccount_f"))
    {
        ps = conn.prepareStatement("select accountnmbr from account where accountnmbr=?");
        ps.setString(1, request.getParameter("accountnmbr"));
        ResultSet rs = ps.executeQuery();
        if (rs.next() == false)
        return ret;
        if (fieldName.equals("search"))
        {
            return "1";
        }
        CRequest r = new CRequest(request);
        if (fieldName.equals("picr"))
            r.replaceParameter("direction", "next");
        else if (fieldName.equals("picl"))
            r.replaceParameter("direction", "prev");
        redirect( r , conn);

        if (r.getParameter("accountnmbr").equals(request.getParameter("accountnmbr"))  )
            ret = "hidden";
        else
            ret = "1";
    }
    // ******************************************************************************

    else if (id.equals("MEcoupBctemp") && fieldName.startsWith("fieldindex"))
    {

        // Barcode template types 4 and up hide every index field. bctemptypeno must be present and
        // numeric, or parseInt throws.
        if (Integer.parseInt(request.getParameter("bctemptypeno")) >= 4)
        {
            ret="hidden";
        }

        else
        {
        //get fieldtype for the field numbered by index
        //  do not show number of paranoia positions when field is check or fraction
        String index = fieldName.substring("fieldindex_".length());
        // The field number after "fieldindex_" selects the matching type parameter. A type other
        // than 10 or 16 returns "" and the field is not hidden; a missing or empty type keeps it
        // hidden.
        String fieldtype = request.getParameter("fieldtype_" + index);
        if (fieldtype != null && fieldtype.length() > 0 && !fieldtype.equals("10") && !fieldtype.equals("16"))
            ret = "";
        }
    }

    return ret;
}


public static String getInputType(String dataId, CRequest request, Connection conn)
throws Exception
{
    // Returns the empty string for every field and page.
    return "";
}


/**
 * NAME:
 *     redirect
 *
 * PARAMETER:
 *     request   relevant request with leading direction setting of next/prev
 *     conn      database connection
 *
 * RETURN-Value:
 *     the (possibly changed) request
 */
public static CRequest redirect (CRequest request, Connection conn) throws Exception
{
    // Order of the else-if chain matters. Delete pages are matched by page name first, then ids in
    // sequence. An employee Save or SaveAs therefore never reaches the arrow navigation below it.
    // At the end, id is replaced only when a branch chose another page; the department branch can
    // return early.
    String id = request.getParameter("id");
    String redirect = id;
    String sql = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String page = request.getPageInSubApp ();

    // --------------------------------------------------------------------------
    if (page.endsWith("Delete.html") )
    {
        // Runs only on the first delete request, before deleteConfirmed is set.
        // getReturnPresentationDelete receives three parallel arrays: SQL per check, bound values
        // per check and a message label per check. Index i of all three belongs together.
        if (request.getParameter("deleteConfirmed") == null)    // check ref. integrity
        {
            if (page.startsWith("MEpluDelete"))
            {
                // check if plu is referenced by another table
                String plunmbr = request.getParameter("plunmbr");
                        // Five PLU checks: SKUs, PLUs linking to it, extensions, keyboard keys of
                        // types 17 and 85, and the movement table whose name comes from
                        // BASE.getBdateTableName.
                        String[]   sql_t     = new String[5];
                        String[]   keys_t    = new String[5];
                        String[][] values_t  = new String[5][];
                            values_t[0] = new String[1];
                            values_t[1] = new String[1];
                            values_t[2] = new String[1];
                            values_t[3] = new String[1];
                            values_t[4] = new String[1];
                    sql_t[0] = "select skunmbr from sku where plunmbr=? order by skunmbr";
                    values_t[0][0] = plunmbr;
                    keys_t[0] = "i18n:sku_referenced:i18n:: ";
                    sql_t[1] = "select plunmbr from plu where plulink=? order by plunmbr";
                    values_t[1][0] = plunmbr;
                    keys_t[1] = ":i18n:plulink_referenced:i18n:: ";
                    sql_t[2] = "select '' from pluext where plunmbr=? order by plunmbr";
                    values_t[2][0] = plunmbr;
                    keys_t[2] = ":i18n:pluext_referenced:i18n:";
                    sql_t[3] = "select keybnmbr || ': ' || keylit0 || ' ' || keylit1 " +
                         "from keys where keytype in (17, 85) and keydesc=? order by keybnmbr";
                    values_t[3][0] = plunmbr;
                    keys_t[3] = ":i18n:item_dept_kps_referenced:i18n: ";
                    sql_t[4] = "select '' from " + BASE.getBdateTableName("plumove", conn) + " where plunmbr=?";
                    values_t[4][0] = plunmbr;
                    keys_t[4] = ":i18n:plumove_referenced:i18n:";
                request = BASE.getReturnPresentationDelete(sql_t, values_t, keys_t, request, conn);
            }
            else if (page.startsWith("MEhierDelete"))
            {
                // check if hier is referenced by another table
                int level = Integer.parseInt(request.getParameter("level"));
                String deptnmbr = request.getParameter("deptnmbr");
                int     sql_c    = 1;
                String[]   sql_t     = new String[sql_c];
                String[]   keys_t    = new String[sql_c];
                String[][] values_t  = new String[sql_c][];
                    values_t[0] = new String[2];
                        sql_t[0] = "select deptnmbr " +
                                   "from dept " +
                                   "where level=? " +
                                   "and deptlink=? " +
                                   "order by deptnmbr";
                        // A hierarchy entry is referenced by entries one level below that link to
                        // it. Example: level 2 and deptnmbr 10 bind "1" and "10".
                        values_t[0][0] = "" + (level-1);
                        values_t[0][1] = deptnmbr;
                        keys_t[0] = "i18n:hier_referenced:i18n:: ";
                request = BASE.getReturnPresentationDelete(sql_t, values_t, keys_t, request, conn);
            }
            else if (page.startsWith("MEdeptDelete"))
            {
                // check if dept is referenced by another table
                String deptnmbr = request.getParameter("deptnmbr");
                // Four department checks: PLUs, terminals using it as offline department, keyboard
                // keys of types 23 and 24, and level 0 department movements.
                String[]   sql_t     = new String[4];
                String[]   keys_t    = new String[4];
                String[][] values_t  = new String[4][];
                    values_t[0] = new String[1];
                    values_t[1] = new String[1];
                    values_t[2] = new String[1];
                    values_t[3] = new String[1];
                        sql_t[0] = "select plunmbr from plu where deptnmbr=? order by plunmbr";
                        values_t[0][0] = deptnmbr;
                        keys_t[0] = "i18n:plu_referenced:i18n:: ";
                        sql_t[1] = "select termnmbr from tcf where offldeptnmbr=? order by termnmbr";
                        values_t[1][0] = deptnmbr;
                        keys_t[1] = ":i18n:offldeptnmbr_referenced:i18n: ";
                        sql_t[2] = "select keybnmbr || ': ' || keylit0 || ' ' || keylit1 " +
                               "from keys where keytype in (23, 24) and keydesc=? order by keybnmbr";
                        values_t[2][0] = deptnmbr;
                        keys_t[2] = ":i18n:item_dept_kps_referenced:i18n: ";
                        sql_t[3] = "select '' from " + BASE.getBdateTableName("dptmove", conn) + " where deptnmbr=? and level=0";
                        values_t[3][0] = deptnmbr;
                        keys_t[3] = ":i18n:dptmove_referenced:i18n:";
                request = BASE.getReturnPresentationDelete(sql_t, values_t, keys_t, request, conn);
            }
            else if (page.startsWith("MEemp_f1Delete"))
            {
                // check if the employee is referenced by another table
                String empnmbr = request.getParameter("empnmbr");
                // The third slot starts with no SQL and an empty value array, and gets SQL only
                // when an open balance is found below.
                String[]   sql_t    = new String[3];
                String[]   keys_t   = new String[3];
                String[][] values_t = new String[3][];
                values_t[0] = new String[1];
                values_t[1] = new String[1];
                values_t[2] = new String[0];
                sql_t[0] = "select '' from " + BASE.getBdateTableName("clkmove", conn) + " where cshrnmbr=?";
                values_t[0][0] = empnmbr;
                keys_t[0] = ":i18n:clkmove_referenced:i18n:";
                sql_t[1] = "select activepos from employee where empnmbr=? and activepos != 0";
                values_t[1][0] = empnmbr;
                keys_t[1]      = ":i18n:activepos:i18n: ";

                boolean refereced = false;
                // count(*) always yields one row, so next() needs no check here.
                PreparedStatement pCB= conn.prepareStatement("select count(*) from cashbal where empnmbr=?");
                pCB.setString(1, empnmbr);
                ResultSet rCB=pCB.executeQuery();
                rCB.next();
                if(rCB.getInt(1) > 0)
                    refereced=true;

                //now search in cashier tables:
                PreparedStatement pCR= conn.prepareStatement("select sum(abs(mediaamnt)) + sum(abs(cntmediaamnt)) + sum(abs(chgmediaamnt)) + sum(abs(pickupmediaamnt)) + sum(abs(debitmediaamnt)) from cashier_remain where key=?");
                pCR.setString(1, empnmbr);
                ResultSet rCR=pCR.executeQuery();
                if (rCR.next() && rCR.getInt(1)>0){refereced = true;}


                if(refereced){
                // Filled only when the employee has cash balances or amounts left. The empty value
                // array matches a statement with no placeholders.
                sql_t[2] = "select null"; //to get default null return value
                keys_t[2] = ":i18n:open_declaration:i18n:";
                }
                request = BASE.getReturnPresentationDelete(sql_t, values_t, keys_t, request, conn);
            }
        }
    } // end delete

    // --------------------------------------------------------------------------
    else if (id.startsWith ("remoteCommands"))      // remote commands 47 and 49 have their own page
    {
        // Any id starting with remoteCommands becomes plain remoteCommands, except that commands
        // 47 and 49 append their number. Example: remoteCommand=47 gives remoteCommands47.
        redirect = "remoteCommands";
        String rmc = request.getParameter("remoteCommand");
        if (rmc != null && (rmc.equals("47") || rmc.equals("49")))
        {
            redirect += rmc;
        }
    }
    // --------------------------------------------------------------------------
    else if (id.startsWith("SMPPitemdisc"))
    {
        // check disctype of the dataset and sets ID to
        // SMPPitemdisc1 (types 0, 1, 3) or SMPPitemdisc2 (all other types)
        String callField = request.getParameter ("callField");
        // With no callField, the discount type is read from the database for the disnine
        // parameter.
        if (callField == null || callField.length() == 0)
            callField = "disnine";

        // get the discount type
        String discounttype = null;
        String disnine = null;
        if (callField.equals("disnine"))
        {
            disnine = request.getParameter("disnine");
            StringBuffer sqlA = new StringBuffer();
            sqlA.append("select disninetype from disnine");
            // Without a disnine parameter, the first discount by number decides the page.
            if (disnine != null)
                sqlA.append(" where disnine=?");
            else
                sqlA.append(" order by disnine limit 1");           // default value, if no dataset was given
            ps = conn.prepareStatement(sqlA.toString());
            if (disnine != null)
                ps.setString(1, disnine);
            rs = ps.executeQuery();
            if (rs.next())
                discounttype = rs.getString(1);
            // A missing discount row or an empty type stops the request with an exception.
            if (discounttype == null || discounttype.length() == 0)
                throw new Exception("disnine " + disnine + " not found in DB table!");
        }
        else if (callField.equals("disninetype"))   //was edited on the page; restart with the same dataset
        {
            // The type the user just edited is used as sent, without reading the database.
            discounttype = request.getParameter("disninetype");
        }
        if (discounttype == null)
            throw new Exception ("Can not determine the discount type!");

        if (discounttype.equals ("0") || discounttype.equals ("1") || discounttype.equals ("3"))
            redirect = "SMPPitemdisc1";
            else
            redirect = "SMPPitemdisc2";
    }
    // --------------------------------------------------------------------------
    // end SMPPitemdisc


    else if ( id.startsWith("MEemp_f") && (page.equals("MEemp_f1Save.html") || page.equals("MEemp_f1SaveAs.html")) )
    {
        // On SaveAs the employee number comes from the field empnmbr_saveas. A PIN is generated at
        // most once per request, guarded by hadpin. Because && binds tighter than ||, generation
        // happens when pingensave is present, or when printbarcodesave is present and the PIN is
        // empty. Example: printbarcodesave=1 with emppin "1234" keeps 1234.
        String printbarcodesave = request.getParameter("printbarcodesave");
        String pingensave = request.getParameter("pingensave");
        String empField = "empnmbr";
        if (page.equals("MEemp_f1SaveAs.html"))
            empField += "_saveas";
        String empnmbr = request.getParameter(empField);
        String emppin = request.getParameter("emppin");
        if (request.getParameter("hadpin") == null &&
        (pingensave != null ||
        printbarcodesave != null && (emppin == null || emppin.length()==0)) )
        {
            // The marker is added before generation, so a repeated call in the same request does
            // not create a second PIN.
            request.addParameter("hadpin", "");
            // generate a pin if pin generation was requested,
            // or for barcode printing when the user entered no pin
            String pin = createPin (empnmbr, conn);
            if (pin == null || pin.length() == 0)
                throw new RuntimeException ("Can not set a pin!");
            else
                request.replaceParameter ("emppin", pin);
        }
    }
    // --------------------------------------------------------------------------
    // Change the request to move to next/prev dataset if the change was sumbitted via arrow
    else if (id.startsWith("MEemp_f"))
    {
        // Navigation happens only for direction next or prev; otherwise the request passes
        // unchanged. Example: employees 3, 7 and 9 at 7 with prev gives "< 7 order by empnmbr desc
        // limit 1", which finds 3.
        String direction = request.getParameter("direction");
        String empnmbr = request.getParameter("empnmbr");
        if (direction == null)
            direction = "";

        sql = "select * from employee " +
              "where ";
        if (direction.equals("next") || direction.equals("prev"))
        {
            String nextPreviousOperator = ">";
            String DirectionOfWhereClause = "";                           // next works with direction of the select clause
            if (direction.equals("prev"))                       // previous works with negative direction
            {
                nextPreviousOperator = "<";
                DirectionOfWhereClause = "desc";
            }
            sql += BASE.getDataTypeCond(request.getSubApp(), conn, "empnmbr", nextPreviousOperator, empnmbr);
            sql += " order by empnmbr ";
            sql += DirectionOfWhereClause;
            sql += " limit 1";

            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if (rs.next())
            {
                // These values are read before the cleanup below, which drops them. Only key,
                // redirectClass, id and the two print and PIN flags are put back.
                String redirectClass = request.getParameter("redirectClass");
                String pbs = request.getParameter("printbarcodesave");
                String pgs = request.getParameter("pingensave");
                request.deleteParameter ( request.getParameterNamesLike(null) );    // clean up request
                request.addParameter("empnmbr", rs.getString("empnmbr"));
                request.addParameter("redirectClass", redirectClass);   // required
                request.addParameter("id", id);
                if (pbs != null)
                    request.addParameter ("printbarcodesave", "1");
                if (pgs != null)
                    request.addParameter ("pingensave", "1");
            }
        }
    }
    // --------------------------------------------------------------------------
    else if ( id.startsWith("MEcust_f") )
    {
        String direction = request.getParameter("direction");
        String custnmbr = request.getParameter("custnmbr");
        if (direction == null)
            direction = "";

        // Unlike employees, the customer number is bound as a parameter after the operator is
        // appended.
        sql = "select * from customer " +
              "where custnmbr";
        if (direction.equals("next") || direction.equals("prev"))
        {
            String nextPreviousOperator = ">";
            String DirectionOfWhereClause = "";                           // next works with direction of the select clause
            if (direction.equals("prev"))                       // previous works with negative direction
            {
                nextPreviousOperator = "<";
                DirectionOfWhereClause = "desc";
            }
            sql += nextPreviousOperator + "?";
            sql += " order by custnmbr ";
            sql += DirectionOfWhereClause;
            sql += " limit 1";

            ps = conn.prepareStatement(sql);
            ps.setString(1, custnmbr);
            rs = ps.executeQuery();
            if (rs.next())
            {
                String redirectClass = request.getParameter("redirectClass");
                request.deleteParameter ( request.getParameterNamesLike(null) );    // clean up request
                request.addParameter("custnmbr", rs.getString("custnmbr"));
                request.addParameter("redirectClass", redirectClass);
                request.addParameter("id", id);
            }
        }
    }
    // --------------------------------------------------------------------------
    // Change the request to move to next/prev dataset if the change was sumbitted via arrow; a label's Save gets its SKU here too
    else if ((id.startsWith("MEplu_f") || id.startsWith("ShvMain")) && (page.equals("formular.html") || page.equals("ShelflabelSave.html")))
    {
        // Only on plain display or on the shelf label save. First-form ids reconcile SKU and PLU:
        // a known SKU with a matching or empty PLU adopts that PLU, and a mismatch sets
        // skunmbr_error and goes to a list page. An unknown SKU with an empty PLU opens the SKU
        // page.
        String plunmbr = request.getParameter("plunmbr");
        if ( id.equals("MEplu_f1") || id.equals("ShvMain1") )
        {
            String skunmbr = request.getParameter("skunmbr");
            if (skunmbr != null && skunmbr.length()!=0)
            {
                sql = "select plunmbr from sku where skunmbr=?";
                ps = conn.prepareStatement (sql);
                ps.setString(1, skunmbr);
                rs = ps.executeQuery();
                if (rs.next ())
                {
                    String pn = rs.getString ("plunmbr");
                    // plunmbr must be present here, because its length is read. Example: form
                    // plunmbr "" with skunmbr 123 whose sku row holds PLU 456 makes plunmbr 456.
                    if (pn.equals (plunmbr) || plunmbr.length() == 0)
                    {
                        request.replaceParameter ("plunmbr", pn);
                        if (!id.startsWith("ShvMain"))
                            request.deleteParameter ("skunmbr");            // delete the sku on plu page
                    }
                    else    // sku set on the form was present already but under different plu
                    {
                        // A shelf label accepts the mismatch when the SKU is already in the label
                        // list; only otherwise is the error reported.
                        if (id.equals("ShvMain1"))
                        {
                            sql = "select plunmbr from shelflabel where skunmbr=?"; // if the SKU is already in the label list keep it
                            ps = conn.prepareStatement (sql);
                            ps.setString(1, skunmbr);
                            rs = ps.executeQuery();
                            if (!rs.next())
                            { // SKU and PLU do not match at all
                                request.addParameter("skunmbr_error", "i18n:error_sku_plu_match");
                                redirect = "ShvMain";
                            }
                        }
                        else
                        {       // SKU and PLU do not match at all
                            request.addParameter("skunmbr_error", "i18n:error_sku_plu_match");
                            redirect = "MEplu";
                        }
                    }
                }
                else    // SKU has no PLU reference
                {
                    if (id.startsWith("ShvMain"))
                    {
                        sql = "select plunmbr from shelflabel where skunmbr=?"; // if the SKU is already in the label list it's ok, keep
                        ps = conn.prepareStatement (sql);
                        ps.setString(1, skunmbr);
                        rs = ps.executeQuery();
                        // A shelf label switches to the SKU page only when the SKU is neither in
                        // the label list nor given with a PLU.
                        if (!rs.next() && plunmbr.length() == 0)
                        {
                            redirect = "MEsku_f1";    // change id to SKU page and display the SKU dataset
                            request.deleteParameter("plunmbr");
                        }
                    }
                    else
                    {
                        if (plunmbr.length() == 0)  // means PLU field free
                        {
                            redirect = "MEsku_f1";    // change id to SKU page and display the SKU dataset
                            request.deleteParameter("plunmbr");
                        }
                        else    // unknown SKU but PLU was present: report the mismatch on the PLU page
                        {
                            redirect = "MEplu";
                            request.addParameter("skunmbr_error", "i18n:error_sku_plu_match");
                        }
                    }
                }
            }
            else if (plunmbr.length() > 0)
            {
                if (!id.startsWith("ShvMain"))
                    request.deleteParameter("skunmbr");             // no sku on the plu page
                else
                {
                    // A shelf label given only a PLU takes the lowest SKU of that PLU. If the PLU
                    // has none, the PLU number itself is used as the SKU.
                    sql = "select skunmbr from sku where plunmbr=? order by skunmbr limit 1";
                    ps = conn.prepareStatement (sql);
                    ps.setString(1, plunmbr);
                    rs = ps.executeQuery();
                    if (rs.next ())
                        request.replaceParameter ("skunmbr", rs.getString (1));
                    else
                        request.replaceParameter ("skunmbr", plunmbr);      // if there is no SKU for that PLU in table, use the PLU as SKU
                }
            }
        }
        plunmbr = request.getParameter("plunmbr");     // may have been replaced or removed above
        if (id.equals("ShvMain1"))
        {
            // The label's department is copied from its PLU, or "0" when the PLU row is not found.
            sql = "select deptnmbr from plu where plunmbr=?";
            ps = conn.prepareStatement (sql);
            ps.setString(1, plunmbr);
            rs = ps.executeQuery();
            if (rs.next ())
                request.replaceParameter ("deptnmbr", rs.getString (1));
            else
                request.replaceParameter ("deptnmbr", "0"); // unlikely but possible
        }
        String direction = request.getParameter("direction");
        if (direction == null)
            direction = "";

        String table;
        if (id.startsWith("MEplu_f"))
            table = "plu";
        else
            table = "shelflabel";
        // Navigation mirrors the customer branch, with the table chosen by id prefix and plunmbr
        // bound as a parameter.
        sql = "select * from " + table + " where plunmbr";
        if (direction.equals("next") || direction.equals("prev"))
        {
            String nextPreviousOperator = ">";
            String DirectionOfWhereClause = "";                           // next works with direction of the select clause
            if (direction.equals("prev"))                       // previous works with negative direction
            {
                nextPreviousOperator = "<";
                DirectionOfWhereClause = "desc";
            }
            sql += nextPreviousOperator + "?";
            sql += " order by plunmbr ";
            sql += DirectionOfWhereClause;
            sql += " limit 1";

            ps = conn.prepareStatement(sql);
            ps.setString(1, plunmbr);
            rs = ps.executeQuery();
            if (rs.next())
            {
                String redirectClass = request.getParameter("redirectClass");
                request.deleteParameter ( request.getParameterNamesLike(null) );    // clean up request
                request.addParameter("plunmbr", rs.getString("plunmbr"));
                request.addParameter("redirectClass", redirectClass);
                request.addParameter("id", id);
            }
        }
    }
    // --------------------------------------------------------------------------
    else if ( (  (id.startsWith("MEdept_f") || id.equals("MEhier")) ) && page.equals("formular.html") )
    {
        // A missing level defaults to "0" both locally and in the request.
        String level = request.getParameter("level");
        if (level == null)
        {
				level = "0";
			request.addParameter ("level", "0");
        }
        // A department page with a non-zero level is shown as the hierarchy page. Returning here
        // skips the navigation and the final id check.
        if (!level.equals("0") && id.startsWith("MEdept_f"))
        {
            request.replaceParameter("id", "MEhier");   // change ID to MEhier
            return request;
        }

        String deptnmbr = request.getParameter("deptnmbr");
        String direction = request.getParameter("direction");
        if (direction == null)
            direction = "";

        sql = "select * from dept " +
              "where level=? and ";

        if (direction.equals("next") || direction.equals("prev"))
        {
            String nextPreviousOperator = ">";
            String DirectionOfWhereClause = "";                           // next works with direction of the select clause
            if (direction.equals("prev"))                       // previous works with negative direction
            {
                nextPreviousOperator = "<";
                DirectionOfWhereClause = "desc";
            }
            sql += BASE.getDataTypeCond (request.getSubApp(), conn, "deptnmbr", nextPreviousOperator, deptnmbr);
            sql += " order by deptnmbr ";
            sql += DirectionOfWhereClause;
            sql += " limit 1";

            ps = conn.prepareStatement(sql);
            // Only level is a placeholder; the number comparison comes from getDataTypeCond.
            ps.setString(1, level);
            rs = ps.executeQuery();
            if (rs.next())
            {
                String redirectClass = request.getParameter("redirectClass");
                request.deleteParameter ( request.getParameterNamesLike(null) );    // clean up request
                request.addParameter("deptnmbr", rs.getString("deptnmbr"));
                // The level is copied from the found row, and redirectClass is put back only when
                // it was present.
                request.addParameter("level", rs.getString("level"));
                if (redirectClass != null)
                request.addParameter("redirectClass", redirectClass);
                request.addParameter("id", id);
            }
        }
    }
    // --------------------------------------------------------------------------
    else if ( id.startsWith("MEsku_f") )
    {
        // Same navigation pattern for SKUs, with skunmbr bound as a parameter.
        String skunmbr   = request.getParameter("skunmbr");
        String direction = request.getParameter("direction");
        if (direction == null)
            direction = "";

        sql = "select * from sku " +
              "where skunmbr";
        if (direction.equals("next") || direction.equals("prev"))
        {
            String nextPreviousOperator = ">";
            String DirectionOfWhereClause = "";                           // next works with direction of the select clause
            if (direction.equals("prev"))                       // previous works with negative direction
            {
                nextPreviousOperator = "<";
                DirectionOfWhereClause = "desc";
            }
            sql += nextPreviousOperator + "?";
            sql += " order by skunmbr ";
            sql += DirectionOfWhereClause;
            sql += " limit 1";

            ps = conn.prepareStatement(sql);
            ps.setString(1, skunmbr);
            rs = ps.executeQuery();
            if (rs.next())
            {
                String redirectClass = request.getParameter("redirectClass");
                request.deleteParameter ( request.getParameterNamesLike(null) );    // clean up request
                request.addParameter("skunmbr", rs.getString("skunmbr"));
                request.addParameter("redirectClass", redirectClass);
                request.addParameter("id", id);
            }
        }
    }
    // --------------------------------------------------------------------------
    else if ( id.startsWith("MEaccount_f") )
    {
        String accountnmbr = request.getParameter("accountnmbr");
        String direction = request.getParameter("direction");
        if (direction == null)
            direction = "";

        // Account navigation builds its comparison with getDataTypeCond, like employees, and binds
        // no parameter.
        sql = "select * from account where ";
        if (direction.equals("next") || direction.equals("prev"))
        {
            String nextPreviousOperator = ">";
            String DirectionOfWhereClause="";
            if (direction.equals("prev"))                       // previous works with negative direction
            {
                nextPreviousOperator     = "<";
                DirectionOfWhereClause = "desc" ;
            }
            sql += BASE.getDataTypeCond (request.getSubApp(), conn, "accountnmbr", nextPreviousOperator, accountnmbr);
            sql += " order by accountnmbr ";
            sql += DirectionOfWhereClause ;
            sql += " limit 1";

            ps = conn.prepareStatement (sql);
            rs = ps.executeQuery();
            if (rs.next ())
            {
                String redirectClass = request.getParameter ("redirectClass");
                request.deleteParameter ( request.getParameterNamesLike(null) );    // clean up request
                request.addParameter ("accountnmbr", rs.getString ("accountnmbr"));
                request.addParameter ("redirectClass", redirectClass);
                request.addParameter ("id", id);
            }
        }
    }
    // --------------------------------------------------------------------------


    if (!redirect.equals(id))
        request.replaceParameter("id", redirect);
    return request;
}


// runs the external pin generator and returns the first line of its output
public static String createPin (String empnmbr, Connection conn) throws Exception
{
    // Runs the external PIN generator, waits for it to exit, and returns the first line it
    // printed. The result is null when it printed nothing, which the employee save turns into an
    // exception.
    Process procPin = Runtime.getRuntime().exec("/home/tplinux/bin/generatepin webapp");
    procPin.waitFor();
    InputStream inpPin = procPin.getInputStream();
    LineNumberReader lnrPin = new LineNumberReader(new InputStreamReader(inpPin));
    String pin = lnrPin.readLine();
    lnrPin.close();
    return pin;
}


/** NAME:
 *      getInputValue
 *
 * PARAMETER:
 *      dataId something like "sgi" (SMPS group index)
 *      request contains form data
 *      conn database connection
 * RETURN-Value:
 *      a String with the SQL code, HTML code or an empty String
 */
public static String getInputValue(String dataId,
                                   CRequest request,
                                   Connection conn)
throws Exception
{
    // Returns text for one field. It is SQL starting with "select " by default; some branches
    // replace it with HTML, a number or a raw parameter. An id matched by no branch returns just
    // "select ".
    String id = request.getParameter("id");

    StringBuffer sql  = new StringBuffer("select ");
    String paramExt = null;
    // An underscore splits dataId into name and extension, and only the first two tokens are kept.
    // Example: "postext_3" gives dataId "postext" and paramExt "3".
    if (dataId.indexOf("_") != -1)
    {
        StringTokenizer st = new StringTokenizer(dataId, "_");
        dataId = st.nextToken();
        paramExt = st.nextToken();
    }
    if (id.equals("MEplu_f1") && dataId.equals("itmz"))
    {
        // The PLU accumulator field gets a complete HTML select list. conn must be a TPConnection
        // for this cast.
        sql = getSelAccuList(request, (TPConnection)conn);
    }
    else if (id.equals("ShvSetup") && dataId.equals("changedData"))
    {
        //selects a single string with the status of all columns in shelves_cols
        sql = new StringBuffer();
        // Builds a single literal from '0' followed by each status in seq order. Example: statuses
        // 1, 0 and 1 give "select '0101'".
        sql.append("select '0");
        ResultSet rs = null;
        String sqlAct = "select status from shelves_cols order by seq";
        rs = conn.prepareStatement(sqlAct).executeQuery();
        while (rs.next())
        {
            sql.append(rs.getString("status"));
        }
        sql.append("'");
    }
    else if ( (id.equals("bi") || id.equals("fcbi")) && dataId.equals("limit2"))
    {
        sql = new StringBuffer();
        // Returns the raw limit_eq parameter, or "" when it is absent.
        String limit_eq = request.getParameter("limit_eq");
        if (limit_eq != null)
            sql.append(limit_eq);
    }
    else if (id.startsWith("SMPPreceipt")
        ||   id.startsWith("SMPSvalid")) // number/position/bold/postext
    {
        // Example: id SMPPreceipthdrTrain with dataId "postext_2" gives "select postext from
        // postext where locale='$locale$' and type=1 and id=1 and seq=2". An unknown dataId
        // throws.
        if (dataId.equals("number"))
        {
            sql.append("count(*)");
        }
        else if (dataId.equals("position"))
        {
            sql.append(dataId);
        }
        else if (dataId.equals("bold"))
        {
            sql.append(dataId);
        }
        else if (dataId.equals("postext")
            ||   dataId.equals("validationtext"))
        {
            sql.append("postext");
        }
        else throw new Exception(dataId + ": unknown paramId in STOREMAN.getInputValues!");
        sql.append(" from postext where locale='$locale$'");
        sql.append(getPostextIdType(id, request));
        if (paramExt != null)
            sql.append(" and seq=").append(Integer.parseInt(paramExt.trim()));
    }
    else if (id.startsWith("SMPPposmgrcmd"))
    {
        // The column comes from dataId and the row filter from the exact id. Example:
        // SMPPposmgrcmdUMC with funcset0 gives "select auth_level from command where
        // locale='$locale$' and case_num=$umc$".
        if ( dataId.equals("commandtext") ) sql.append(dataId);
        else if ( dataId.equals("commandnmbr") ) sql.append(dataId);
        else if ( dataId.equals("funcset0") ) sql.append("auth_level");
        else if ( dataId.equals("dcf") ) sql.append(dataId);
        else if ( dataId.equals("fkey")) sql.append("cmd_attrib");
        sql.append(" from command where locale='$locale$' and ");
        if (id.equals("SMPPposmgrcmdMacros")) sql.append("id=$macro$");
        else if (id.equals("SMPPposmgrcmdUMC")) sql.append("case_num=$umc$");
        else if (id.equals("SMPPposmgrcmdMISC")) sql.append("case_num=$misc$");
        else if (id.equals("SMPPposmgrcmdSAC")) sql.append("case_num=$sac$");
        else if (id.equals("SMPPposmgrcmdPPC")) sql.append("case_num=$ppc$ and id>=7");
        else if (id.equals("SMPPposmgrcmdPTM")) sql.append("case_num=$ptm$");
    }
    else if ( id.startsWith("SMPPkeyboard") && dataId.equals("number") )
    {
        // The key count is cols times rows, for example 8 and 6 give "48". sql is emptied before
        // parsing, so a missing value returns "".
        int cols=-1, rows=-1;
        try
        {
            sql = new StringBuffer();
            cols = Integer.parseInt( request.getParameter("cols"));
            rows = Integer.parseInt( request.getParameter("rows"));
            sql.append( cols*rows );
        }
        catch ( Exception exc )
                { // Could not find number of keys
                    System.out.println( "can not find parameters for kps" );
                }
    }
    else if ( id.startsWith("SMPPkeyboard") && dataId.equals("magnify") )
    {
        // The default magnification of 50 is kept when the KPSmagnify store option is missing or
        // not numeric.
        int magnify = 50;
        try
        {
            magnify = Integer.parseInt( BASE.getStoreOption (conn,"KPSmagnify","storemgnt") );
        }
        catch ( Exception exc0 ) {}
        sql.append(magnify);
    }
    else if ( id.startsWith("SMPPkeyboardSVG") && dataId.equals("inline") )
    {
        // The size is cols times magnify by rows times magnify, for example 10, 6 and 50 give 500
        // by 300. All three are parsed in one try in order, so a bad magnify leaves cols and rows
        // at -1 and the size negative.
        int magnify=50;
        int cols=-1, rows=-1;
        try
        {
            magnify = Integer.parseInt( request.getParameter("magnify") );
            cols = Integer.parseInt( request.getParameter("cols"));
            rows = Integer.parseInt( request.getParameter("rows"));
        }
        catch ( Exception exc )
            { System.out.println("can not find parameters for kps"); }
        sql = new StringBuffer();
        sql.append("<embed src=\"keyboard.svg\" ");
        sql.append("type=\"image/svg+xml\" ");
        sql.append("width=\"").append(cols*magnify).append("\" ");
        sql.append("height=\"").append(rows*magnify).append("\" ");
        sql.append("codebase=\"formular.html?id=SVGView\" ");
        sql.append("pluginspage=\"http://www.adobe.com/svg/viewer/install/\" />");
    }
    else if ( id.startsWith("SMPPkeyboardJava") && dataId.equals("inline") )
    {
        // Magnify comes from the store option, not the request as in the SVG branch. The width is
        // fixed at 1000 and the height is (rows + 2) * magnify, for example rows 6 and magnify 50
        // give 400.
        int magnify=50;
        int cols=-1, rows=-1;
        try
        {
            magnify = Integer.parseInt( BASE.getStoreOption (conn,
                                                             "KPSmagnify",
                                                             "storemgnt") );
        }
        catch ( Exception exc0 ) {}
        try
        {
            cols = Integer.parseInt( request.getParameter("cols"));
            rows = Integer.parseInt( request.getParameter("rows"));
        }
        catch ( Exception exc )
            { System.out.println("can not find parameters for kps"); }
        sql = new StringBuffer();

        Session session = request.getSession();
        String jsessionid = session.getId();
        String pool   = (String) session.getAttribute("pool");
        String locale = (String) session.getAttribute("locale");
        String option = (String) session.getAttribute("option");
        // Request values pass through escapeAttr before entering attribute values. A missing value
        // stays null and is printed as "null", except keybnmbr, which becomes "".
        String keybnmbr = escapeAttr(request.getParameter("keybnmbr"));
        if ( keybnmbr == null )
            keybnmbr = "";
        String keyboardType = escapeAttr(request.getParameter("KPSkeybtype"));
        String description  = escapeAttr(request.getParameter("KPSDescription"));

        String save         = escapeAttr(request.getParameter ("KPSsave"));
        String saveAs       = escapeAttr(request.getParameter ("KPSsaveas"));
        String cancel       = escapeAttr(request.getParameter ("KPScancel"));
        String delete       = escapeAttr(request.getParameter ("KPSdelete"));

        String saveOk   = escapeAttr(request.getParameter ("KPSsave_ok"));
        String deleteOk = escapeAttr(request.getParameter ("KPSdelete_ok"));
        String saveAsProgress   = escapeAttr(request.getParameter ("KPSsave_as_progress"));
        String saveAsCancel     = escapeAttr(request.getParameter ("KPSsave_as_cancelled"));
        String giveDescription  = escapeAttr(request.getParameter ("KPSgive_description"));
        String keysIntegrity    = escapeAttr(request.getParameter ("KPSkpsintegrity_one"));
        String noSave           = escapeAttr(request.getParameter ("KPSno_save"));
        String description20    = escapeAttr(request.getParameter ("KPSdescription_20"));

        // The OBJECT form carries all settings as PARAM elements. The EMBED form inside COMMENT
        // repeats only size, code, archive and the pool, locale, option and keybnmbr values.
        sql.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" " +
                   "codebase=\"http://java.sun.com/products/plugin/autodl/jinstall-1_4-win.cab#Version=1,4,0,0\" "
                   );
        sql.append("width=\"1000\" ");
        sql.append("height=\"").append((rows+2)*magnify).append("\" ");
        sql.append("align=\"baseline\" ");
        sql.append("name=\"kpsapplet\" ");
        sql.append("id=\"kpsapplet\" ");
        sql.append (">");
        sql.append ("<PARAM NAME=\"code\" VALUE=\"com.quabelor.tplinux.webapp.storemgnt.kps.keyboard.class\"/>\n");
        sql.append ("<PARAM NAME=\"archive\" VALUE=\"postgresql-jdbc.jar, kps.jar\"/>\n");
        sql.append ("<PARAM NAME=\"codebase\" VALUE=\".\"/>\n");
        sql.append ("<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.4\"/>\n");
        sql.append ("<PARAM NAME=\"name\" VALUE=\"kpsapplet\"/>\n");
        sql.append ("<PARAM NAME=\"scriptable\" VALUE=\"true\"/>\n");
        sql.append ("<PARAM NAME=\"pool\" VALUE=\"" + pool + "\"/>\n");
        sql.append ("<PARAM NAME=\"locale\" VALUE=\"" + locale + "\"/>\n");
        sql.append ("<PARAM NAME=\"option\" VALUE=\"" + option + "\"/>\n");
        sql.append ("<PARAM NAME=\"keybnmbr\" VALUE=\"" + keybnmbr + "\"/>\n");
        sql.append ("<PARAM NAME=\"description\" VALUE=\"" + description + "\"/>\n");
        sql.append ("<PARAM NAME=\"keyboardType\" VALUE=\"" + keyboardType + "\"/>\n");
        sql.append ("<PARAM NAME=\"save\" VALUE=\"" + save + "\"/>\n");
        sql.append ("<PARAM NAME=\"saveas\" VALUE=\"" + saveAs + "\"/>\n");
        sql.append ("<PARAM NAME=\"cancel\" VALUE=\"" + cancel + "\"/>\n");
        sql.append ("<PARAM NAME=\"delete\" VALUE=\"" + delete + "\"/>\n");
        sql.append ("<PARAM NAME=\"saveOk\" VALUE=\"" + saveOk + "\"/>\n");
        sql.append ("<PARAM NAME=\"deleteOk\" VALUE=\"" + deleteOk + "\"/>\n");
        sql.append ("<PARAM NAME=\"saveAsProgress\" VALUE=\"" + saveAsProgress + "\"/>\n");
        sql.append ("<PARAM NAME=\"saveAsCancelled\" VALUE=\"" + saveAsCancel + "\"/>\n");
        sql.append ("<PARAM NAME=\"giveDescription\" VALUE=\"" + giveDescription + "\"/>\n");
        sql.append ("<PARAM NAME=\"kpsintegrity\" VALUE=\"" + keysIntegrity + "\"/>\n");
        sql.append ("<PARAM NAME=\"noSave\" VALUE=\"" + noSave + "\"/>\n");
        sql.append ("<PARAM NAME=\"description20\" VALUE=\"" + description20 + "\"/>\n");
        sql.append ("<PARAM NAME=\"mayscript\" VALUE=\"true\"/>\n");
        sql.append ("<COMMENT>");

        sql.append ("<EMBED type=\"application/x-java-applet;version=1.4\" ");
        sql.append("width=\"1000\" ");
        sql.append("height=\"").append((rows+2)*magnify).append("\" ");
        sql.append("align=\"baseline\" ");
        sql.append("name=\"kpsapplet\" id=\"kpsapplet\" ");
        sql.append("code=\"com.quabelor.tplinux.webapp.storemgnt.kps.keyboard.class\" ");
        sql.append("codebase=\".\" ");
        sql.append("scriptable=\"true\" ");
        sql.append ("pool=\"" + pool + "\" ");
        sql.append ("locale=\"" + locale + "\" ");
        sql.append ("option=\"" + option + "\" ");
        // Only the EMBED form appends the session id to the archive list.
        sql.append("archive=\"postgresql-jdbc.jar, kps.jar;jsessionid=").append(jsessionid).append(" \" ");
        sql.append ("mayscript=\"true\" ");

        sql.append("keybnmbr=\"").append(keybnmbr).append("\" ");
        sql.append ("pluginspage=\"http://java.sun.com/products/plugin/index.html#download\" ");
        sql.append(">");

        sql.append("<NOEMBED>");
        sql.append("No Java 2 SDK support for Applet!");
        sql.append("</NOEMBED>");
        sql.append("</EMBED>");

        sql.append("</COMMENT>");
        sql.append("</OBJECT>");
    }
    return sql.toString();
}


/** NAME:
 *      getInputValues
 *
 * PARAMETER:
 *      dataId something like "cc"
 *      request request object
 *      conn database connection
 *
 * RETURN-Value:
 *      a String with the SQL code or an empty String
 */
public static String getInputValues (String dataId, CRequest request, Connection conn)
{
    // Returns SQL for an option list, or a URL for the download and search fields. An unmatched id
    // yields "select 0, 'unknown id'".
    String id = request.getParameter("id");

    StringBuffer sql  = new StringBuffer();

    // links of selective accumulators
    if (id.equals("SMGSselectiveAcc") && dataId.equals("linktoaccum"))
    {
        sql = getSelAccuLinks(request, (TPConnection)conn);
    }
    else if (id.startsWith("remoteCommands") ||
             id.startsWith("SMPPposmgrcmd") )
    {
        // Manager command pages get an extra first row, value 0, meaning no command.
        if (id.startsWith("SMPPposmgrcmd"))
            sql.append("select 0 as case_num, 'i18n:nocommand' union ");
        // the scf yes/no flags decide whether commands 16 and 17-19 are offered
        boolean hideCmd16 = true;
        boolean hideCmd17to19 = true;
        // One statement is reused for two scf rows. Character 3 of index 10 equal to '0' offers
        // command 16, and character 0 of index 2 equal to '1' offers commands 17 to 19. On an
        // SQLException, any flag not yet set stays hidden.
        String scfSql = "select bits from scf where structmember = ? and index = ?";
        try
        {
            PreparedStatement pstmt = conn.prepareStatement(scfSql);
            pstmt.setString(1, "gstScfParam.uchYesNoSet");
            pstmt.setInt(2, 10);
            ResultSet rs = pstmt.executeQuery();
            rs.next();
            if (rs.getString(1).charAt(3) == '0')
                hideCmd16 = false;
            pstmt.setString(1, "gstScfParam.uchYesNoSet");
            pstmt.setInt(2, 2);
            rs = pstmt.executeQuery();
            rs.next();
            if (rs.getString(1).charAt(0) == '1')
                hideCmd17to19 = false;
            pstmt.close();
        } catch (SQLException e)
        {   System.out.println(e);  }
        // Only commands marked available on the server with id above 3 are listed, sorted by
        // number.
        sql.append("select case_num, commandtext from command where avonserv = '1'")
           .append(" and locale = '$locale$' and id > 3");
        if (hideCmd17to19)
            sql.append(" and case_num not in (17, 18, 19)");
        if (hideCmd16)
            sql.append(" and case_num != 16");
        sql.append(" order by case_num");
    }
    else if ((id.equals ("fc") || id.equals ("fcbi"))
        && dataId.equals ("download"))
    {
    	// The download link uses the request minus empty and page-control parameters. The result
    	// is the rid value, then ".$rf$?", then the remaining query string.
    	CRequest myRequest = new CRequest (request);
    	myRequest.deleteEmptyParameter ();
    	myRequest.deleteParameter ("rf");
    	myRequest.deleteParameter ("rf_store");
    	myRequest.deleteParameter ("activate");
    	myRequest.deleteParameter ("activate_store");
        myRequest.deleteParameter ("exec");
        myRequest.deleteParameter ("period");
        myRequest.deleteParameter ("rbatchid");
        myRequest.deleteParameter ("formular_title");
        myRequest.deleteParameter ("ids");
        myRequest.deleteParameter ("lastId");
        myRequest.deleteParameter ("rid");
        myRequest.deleteParameter ("id");
    	myRequest.deleteParameter ("locale");
    	myRequest.deleteParameter ("blocale");
    	myRequest.deleteParameter ("button");
    	myRequest.deleteParameter ("callField");
    	myRequest.deleteParameter ("callFieldValue");
    	sql.append (request.getParameter ("rid")).append (".$rf$?").append (myRequest.getQueryString ());
    }
    else if (id.equals ("MEcoupBctemp") && dataId.startsWith ("fieldtype"))
    {
        // Field 1 offers only the ID type (15). Every other field offers all types, sorted by the
        // third column: ID first at -1, then free number at 0, store number at 1 and so on.
        int fieldno = Integer.parseInt (dataId.substring ("fieldtype_".length()));
        sql.append ("select 15, 'ID', -1 as order_by");
        if (fieldno != 1)
        {
            sql.append (" union select 1, 'i18n:storenumber', 1");
            sql.append (" union select 2, 'i18n:serialnumber', 2");
            sql.append (" union select 3, 'i18n:offlinenumber', 3");
            sql.append (" union select 4, 'i18n:termnmbr', 5");
            sql.append (" union select 5, 'i18n:year', 8");
            sql.append (" union select 6, 'i18n:dayinyear', 9");
            sql.append (" union select 9, 'i18n:couponvalue', 10");
            sql.append (" union select 10, 'i18n:checkdigit', 12");
            sql.append (" union select 11, 'i18n:freenumber', 0");
            sql.append (" union select 12, 'i18n:cshrnmbr', 6");
            sql.append (" union select 13, 'i18n:transnmbr', 7");
            sql.append (" union select 14, 'i18n:typecode', 11");
            sql.append (" union select 16, 'i18n:randomnumber', 4");
        }
        sql.append (" order by order_by");

    }

    else if (id.equals ("MEcoupBctemp") && dataId.startsWith ("fieldindex_"))
    {
        //BC coupons field
        int fieldno = Integer.parseInt (dataId.substring ("fieldindex_".length()));
        // The number after "fieldindex_" selects the type parameter of the same field. A missing
        // or empty type counts as 0 and returns "".
        String sFieldtype = request.getParameter ("fieldtype_" + fieldno);
        // a field the template has not has no type
        int fieldtype = sFieldtype == null || sFieldtype.length() == 0 ? 0 : Integer.parseInt (sFieldtype);

        // Most types list digit counts from the seq table. Example: type 2 gives "select number
        // from seq where number between 1 and 11". Type 10 offers only "-", type 14 four fixed
        // codes, and types 0, 7 and 8 nothing.
        String paranoiaFigures = "select number from seq where number between ";
        //get the EXACT number of paranoia figures for the field type

        if (fieldtype == 1)             //storenumber
            sql.append (paranoiaFigures).append ("1 and 5");
        else if (fieldtype == 2)        //serialno
            sql.append (paranoiaFigures).append ("1 and 11");
        else if (fieldtype == 3)        //offlinenumber
            sql.append (paranoiaFigures).append ("1 and 3");

        else if (fieldtype == 4)        //termnmbr
            sql.append (paranoiaFigures).append ("1 and 3");
        else if (fieldtype == 5)        //year
            sql.append (paranoiaFigures).append ("1 and 2");
        else if (fieldtype == 6)        //dayinyear
            sql.append (paranoiaFigures).append ("1 and 3");

        else if (fieldtype == 9)        //coupon value
            sql.append (paranoiaFigures).append ("1 and 5");
        else if (fieldtype == 10)       //checkdigit
            sql.append ("select '-'");

        else if (fieldtype == 11        //freenumber
            ||   fieldtype == 15        //ID
            ||   fieldtype == 16)       //random no
            sql.append (paranoiaFigures).append ("0 and 9");

        else if (fieldtype == 12)       //cshrnmbr
            sql.append (paranoiaFigures).append ("1 and 9");
        else if (fieldtype == 13)       //transnmbr
            sql.append (paranoiaFigures).append ("1 and 5");
        else if (fieldtype == 14)       //typecode
            sql.append ("select 1,'$' union select 2,'%' union select 3,'P' union select 4,'F'");
    }
    else if ((id.equals ("MEdept") || id.equals ("MEhier")) &&
                dataId.equals ("search"))
    {
        // level must be present, because equals is called on it. Level 0 links to the department
        // search and other levels to the hierarchy search.
        String level = request.getParameter ("level");
        if (level.equals ("0"))
            sql.append ("formular.html?id=CMEdept&level=0");
        else
            sql.append ("formular.html?id=CMEhier&level=" + level);
    }
    else if (id.equals ("SMPSposGroup1") && dataId.equals ("logoFile"))
    {
        // Each file in the logo directory becomes a row. Names over 20 characters or with an
        // unsupported extension appear with the value '' and a message text; valid names use the
        // name as both value and text.
        sql.append ("select '', 'i18n:No_Logo'");   // by default, user can clear it
        File log = new File ("/home/tplinux/ddb/logo");
        String fileNames[] = log.list();
        for (int i=0; i<fileNames.length; i++)
        {
        	String f = fileNames[i];
        	if (f.length() > 20)
	            sql.append (" union select '','").append (f).append (": Filename too long'");
            else if (f.endsWith (".lgo") || f.endsWith(".pcx") || f.endsWith(".bmp") )    // only valid names please
	            sql.append (" union select '").append(f).append ("','").append(f).append ("'");
            else
                sql.append (" union select '','").append (f).append (": Only .lgo, .pcx or .bmp supported'");
        }
        // Sorting by the first column puts every '' row, including No_Logo, before the file names.
        sql.append (" order by 1");
    }
    else if ( id.equals ("CShvPrintingTime") )
    {
        // The list has -1 first when any PLU has a negative shelftime, then each distinct positive
        // shelftime in seconds with its date and time in the session locale. Example: 3600 is
        // formatted from 3,600,000 ms. When neither exists, a single -1 row says nothing is
        // available.
        try
        {
            // get daytime format
            String japiLocale = (String)BASE.getLocales(conn, request.getSession(), null)[1];
            DateFormat df = DateFormat.getDateTimeInstance(
                                        DateFormat.SHORT,   // date style
                                        DateFormat.LONG,    // time style
                                        new Locale(japiLocale));
            // get the requested data
            PreparedStatement pstmt = conn.prepareStatement (
                    "SELECT shelftime from plu where shelftime<0 limit 1");
            ResultSet rs = pstmt.executeQuery();
            if ( rs.next() )
            {
                sql.append("select -1, 'i18n:webapp_changes'");
            }
            pstmt = conn.prepareStatement (
                    "SELECT distinct shelftime from plu where shelftime>0 order by shelftime");
            rs = pstmt.executeQuery();
            while ( rs.next() )
            {
                long secs = rs.getLong(1);
                // " union " is inserted only when a row already precedes, so the first row has no
                // separator.
                if ( sql.length()>0 ) sql.append(" union ");
                sql.append("select " + secs + ",'" + df.format(new Date(secs * 1000)) + "'");
            }
            rs.close();
            if ( sql.length()==0 )
                sql.append("select -1, 'i18n:nothing available'"); // return special negative id if nothing is available
        } catch (SQLException e)
        {   System.out.println(e);  }
    }
    else
    {
        sql.append("select 0, 'unknown id'");
    }


    return sql.toString();
}

/** NAME:
 *      getPostextIdType
 *
 * PARAMETER:
 *      id page id (= page.id)
 *      request request object
 *
 */
public static StringBuffer getPostextIdType(String id, CRequest request)
throws Exception
{
    // Maps the page to its text type and id: receipt headers are type 1, trailers type 2, with
    // Sales id 0 and Train id 1. SMPSvalid is type 3 with the id from the validation parameter.
    // Any other id throws, including ids that only start with SMPSvalid.
    StringBuffer ret = new StringBuffer(" and type=");
    if (id.equals("SMPPreceipthdrSales")) ret.append("1");
    else if (id.equals("SMPPreceipthdrTrain")) ret.append("1");
    else if (id.equals("SMPPreceipttlrSales")) ret.append("2");
    else if (id.equals("SMPPreceipttlrTrain")) ret.append("2");
    else if (id.equals("SMPSvalid")) ret.append("3");
    else throw new Exception(id + ": unknown id");
    ret.append(" and id=");
    if (id.equals("SMPPreceipthdrSales")) ret.append("0");
    else if (id.equals("SMPPreceipthdrTrain")) ret.append("1");
    else if (id.equals("SMPPreceipttlrSales")) ret.append("0");
    else if (id.equals("SMPPreceipttlrTrain")) ret.append("1");
    else if (id.equals("SMPSvalid")) ret.append(Integer.parseInt(request.getParameter("validation").trim()));
    else throw new Exception(id + ": unknown id!");
    return ret;
}


// escapes a value for use inside a double-quoted HTML attribute
private static String escapeAttr (String s)
{
    if (s == null)
        return null;
    // Ampersands are replaced first, so the entities added afterwards are not escaped again.
    // Example: a"b<c becomes a&quot;b&lt;c.
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
}


private static StringBuffer getSelAccuList (CRequest request, TPConnection conn)
{
    // Builds an HTML multi-select of accumulators grouped by tax table. Entries are preselected
    // from the itmz_store values.
    StringBuffer sb = new StringBuffer ("");

    //get list of selected IDs
    String [] itmz_arr      = request.getParameterValues("itmz_store");
    List   itmz_selected    = new ArrayList<String>();
    if (itmz_arr != null && itmz_arr.length > 0)
        itmz_selected = new ArrayList<String> (Arrays.asList(itmz_arr));

    // read all reassign accumulators
    String separator = conn.getBatch ();
    // The connection's batch setting is cleared while TaxOnTaxRelation reads, and restored
    // afterwards when it was non-empty.
    if (! separator.equals (""))
	    conn.setBatch("");
    TaxOnTaxRelation tor = new TaxOnTaxRelation (conn);
    if (! separator.equals (""))
	    conn.setBatch (separator);
    Map relations = tor.getRelMap ();   // per taxtable a List of String arrays: itmz number and description
    // use the taxtable number as grouping index
    Iterator it = relations.keySet().iterator();
    // The tax table numbers are copied into an array, which Collections.sort below orders
    // ascending through the Arrays.asList view.
    Integer[] taxtable_indexes = new Integer[relations.size()];
    int i=0;
    while (it.hasNext())
    {
        taxtable_indexes[i] = (Integer)it.next();
        i++;
    }

    sb.append ("<select size=\"4\" name=\"itmz\" multiple=\"1\" " +
               "onChange=\"javascript:check1VAT();\">");

    if (i > 0)  // there are definitions
    {
	// sort the taxtable numbers first
        List taxtable_list = Arrays.asList(taxtable_indexes);
	Collections.sort(taxtable_list);
	Iterator iT = taxtable_list.iterator();

        if (iT.hasNext())
        {
            while( iT.hasNext() )
            {
                List rel = (List) relations.get(((Integer)iT.next()));

                int level = rel.size();
                String prefix = "";
                String step   = "";
                // In each table the last list element is printed first and unindented. Each later
                // entry adds two non-breaking spaces and a "- " step. Example: three entries print
                // at indent 0, 2 and 4.
                for (int k=level-1; k>=0; k--)      // iterate in reverse order, indenting the following entries
    	        {
                    String[] link = (String[]) rel.get(k);
                    if (k < level - 1)
                    {
                       prefix += "\u00a0\u00a0";
                       step = "-\u00a0";
                    }
                    boolean see = false;
                    // The option value is the stored number minus one, for example "5" gives "4".
                    // A matched value is removed from the selection list, so the same accumulator
                    // in a later table appears unselected.
                    int     index = Integer.parseInt(link[0]) - 1;
                    if (itmz_selected.contains (index + ""))
                    {
                       see = true;
                       itmz_selected.remove (index + "");
                    }
                    sb.append ("<option value=\"" + index + "\"");
                    if (see == true)
        	        sb.append (" selected=\"1\"");
                    sb.append (">" + prefix + step + link[1] + "</option>");
                }
            }
        }
    }
    sb.append ("</select>\n");
    return sb;
}


private static StringBuffer getSelAccuLinks (CRequest request, TPConnection conn)
{
    // selaccu must be a number, or parseInt throws. The related accumulators are read for it
    // alone, with the same batch clearing as the list above.
    StringBuffer sbReturn = new StringBuffer ("");
    String selaccu = request.getParameter ("selaccu");

    // read one relations from DB
    String separator = conn.getBatch ();
    if (! separator.equals (""))
	conn.setBatch("");
    TaxOnTaxRelation tor = new TaxOnTaxRelation (conn, Integer.parseInt (selaccu));
    if (! separator.equals (""))
	conn.setBatch (separator);

    String relatedAccus = tor.getRelatedSelAccuString();

    // prepare select clause, all accumulators that are not yet in tax table and aren't already used for reassign and are not itmz themselves
    sbReturn.append ("select 0 as selaccu, 'i18n:notaxontax' union ")
    .append ("select selaccu, selaccu || ': ' || selaccudesc from itemizer ")
    .append ("where selaccudesc <> '' ")
    .append ("and used='1' ")
    .append ("and selaccutype <> 3 ")
    .append ("and not exists (select 'Y' from taxtable where type = 6 and taxid = itemizer.ttable)");
    // The string from getRelatedSelAccuString is placed as it is inside "not in (...)".
    sbReturn .append (" and selaccu not in (").append (relatedAccus).append (")");
    sbReturn.append (" order by selaccu");
    // The finished query is also printed to standard output.
    System.out.println (sbReturn.toString());
    return sbReturn;
}


}

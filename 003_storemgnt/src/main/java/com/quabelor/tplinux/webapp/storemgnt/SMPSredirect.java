/*
 * Routes store-management requests: redirect looks at the requested page and the "id" parameter,
 * then returns either the same CRequest, changed in place, or a new CRequest for the page to show
 * next. For each paged editor (headers, trailers, promotion banners, POS groups, terminal maps,
 * MSR and barcode templates, POS command pages) redirect sets a table, a key column and a filter.
 * It sends the user to a creation page when the table has no matching rows, and it moves to the
 * next or previous key with a one-row query when "direction" is given. Barcode template requests
 * go through prepareOrigValue and initBcTempFixedID, which copy "_store" values into "_orig"
 * parameters and insert or reset a field of type "18" holding "#". getShow turns a field name into
 * a "select 1=1" or "select 1=0" string, or "hidden", for the page to use. The database helpers
 * run their queries on the caller's Connection and leave it open.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.storemgnt.exceptions.BcTempFieldReachLimitException;
import com.quabelor.tplinux.webapp.storemgnt.exceptions.BcTempWithFixedIDException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;

public class SMPSredirect
{

    static String                subApp = "storemgnt";

    static String                SVNid  = "SVN$Id: SMPSredirect.java 9155 2008-08-26 10:05:10Z devuser $";

    private static final Logger  logger = Logger.getLogger(SMPSredirect.class);

    /**
     * Dispatches one request through a fixed order of checks, and the first check that matches
     * returns: delete pages, the barcode "goback" case, the two external save pages, then the
     * id-driven editors. For an editor, the branch chain fills in the query pieces. Then come, in
     * this order, the empty-table check, special page skips, direction navigation, key-change
     * rebuilding and barcode normalisation. Exceptions from SQL or from Integer.parseInt on
     * non-numeric ids propagate to the caller.
     */
    public static CRequest redirect(CRequest request, Connection con) throws Exception {

        String pageInSubapp;

        // html-page of current request
        pageInSubapp = request.getPageInSubApp();

        // There is a problem with deletion of msrfield templates as they are
        // referenced in msrfield_templates
        // As foreign key constraints exist, we have to handle this specially.
        if (pageInSubapp.equals("SMPSmsrTemplatesdelete.html") && request
                .getParameter("deleteConfirmed") == null)
        {
            // Only an unconfirmed delete of an MSR template gets here.
            // BASE.getReturnPresentationDelete takes parallel arrays, so index 0 of queryStr,
            // argList and titleKey belong together: one query listing the keys of type 80 or 91
            // whose char2 equals the template id, its single bound argument, and the i18n title
            // shown above the list.
            String msrTempId = request.getParameter("msrtempid");
            String[] queryStr = new String[1];
            queryStr[0] = "select keybnmbr || ': ' || keylit0 || ' ' || keylit1 from keys where keytype in (80,91) and char2=? order by keybnmbr";
            String[] titleKey = new String[1];
            String[][] argList = new String[1][];
            argList[0] = new String[1];
            argList[0][0] = msrTempId;
            titleKey[0] = "i18n:msrtempid_kps_referenced:i18n:: ";
            request = BASE.getReturnPresentationDelete(queryStr, argList, titleKey, request,
                    con);
            return request;
        }
        else if (pageInSubapp.endsWith("Delete.html"))
        {
            // The match is case-sensitive, so the lowercase "SMPSmsrTemplatesdelete.html" page is
            // not caught here once deleteConfirmed is set, and it goes on to the id-based handling
            // below.
            return request;
        }

        // From here on id must be non-null, because id.endsWith and id.startsWith are called on it
        // without a check.
        String id = request.getParameter("id");
        Session sess = request.getSession();
        String contextPath = request.getRequest().getContextPath();
        // Element 1 of the array from BASE.getLocales is the current language. It is pasted into
        // every locale filter built below.
        String currLang = (String) BASE.getLocales(con, sess, null)[1];
        // These locals describe the selected editor. type is the table, n0 the key column read
        // back, param the request parameter holding the current key, number and p the line and
        // kind columns filtered on, and htbptype the kind value. html is the creation page used
        // when the table is empty.
        String type = null;
        String number = null;
        String param = null;
        String n0 = null;
        String p = null;
        String html = null;
        String SQLtext = null;
        int htbptype = 0;
        // context set to true makes redirect return the request untouched as soon as the branch
        // chain ends, so SaveAs requests skip all navigation.
        boolean context = false;
        // When newCheck is false, the empty-table test uses a "used" flag query instead of the
        // line, kind and locale filter, for editors whose tables have no such columns.
        boolean newCheck = true;
        // A servertype of 2 marks command pages, whose SQLtext is fully built in the branch and
        // serves both for the empty-table test and as the base of navigation.
        int servertype = 0;

        // goback "1" with bctemptype "128" builds a new request from
        // ParameterValidator.reverseBcTempSetting, sets bclength to the reserved1 value stored for
        // bctempid (0 when not found) and returns it. Any other goback value is only removed, and
        // the request goes on.
        String goback = request.getParameter("goback");
        String bctemptype = request.getParameter("bctemptype");
        // Check whether it is goback from field length window or display
        // template window
        if ((goback != null) && goback.equals("1") && (bctemptype != null)
                && bctemptype.equals("128"))
        {
            // reverse the Barcode Template Request setting in storeTable
            CRequest newReq = ParameterValidator
                    .reverseBcTempSetting(request);
            // show the bclength
            newReq.replaceParameter("bclength",
                    getBCTempLength(newReq.getParameter("bctempid"), con) + "");
            // remove the goback parameter
            newReq.deleteParameter("goback");
            // The original request is dropped. Only newReq, with goback deleted, goes back to the
            // caller.
            return newReq;
        }
        else if (goback != null)
        {
            // goback is deleted so that the rest of redirect, and the request that is returned, no
            // longer carry it.
            request.deleteParameter("goback");
        }

        // External validation
        if (pageInSubapp.equals("SMPPvalidsave.html"))
        {
            // On the promotion banner save page the "_store" copies of the banner fields are
            // brought in line with the submitted values before the page is renamed. Nothing is
            // changed unless both promoBanner and promoPrintingDesc_store are present.
            String promoBanner = request.getParameter("promoBanner");
            String posPrintDesc_store = request
                    .getParameter("promoPrintingDesc_store");
            if (promoBanner != null && posPrintDesc_store != null)
            {
                // An empty stored description means the banner header is being set for the first
                // time. The description, nosbtba and nombm are copied into their "_store"
                // parameters, using replace when the "_store" name exists and add when it does
                // not.
                if (posPrintDesc_store.equals(""))
                {
                    request.replaceParameter("promoPrintingDesc_store",
                            request
                                    .getParameter("promoPrintingDesc"));
                    if (request.getParameter("nosbtba_store") != null)
                    {
                        request.replaceParameter("nosbtba_store", request
                                .getParameter("nosbtba"));
                    }
                    else
                    {
                        request.addParameter("nosbtba_store", request
                                .getParameter("nosbtba"));
                    }

                    if (request.getParameter("nombm_store") != null)
                    {
                        request.replaceParameter("nombm_store", request
                                .getParameter("nombm"));
                    }
                    else
                    {
                        request.addParameter("nombm_store", request
                                .getParameter("nombm"));
                    }
                }
                // replaceStoreParamValue copies position_N and postext_N into position_N_store and
                // postext_N_store, but only for lines N that have no pban row yet. promoBanner
                // must be numeric, or parseInt throws.
                request = replaceStoreParamValue(promoBanner,
                        "position_", request, con);
                request = replaceStoreParamValue(promoBanner,
                        "postext_", request, con);
                String[] names = request.getParameterNamesLike("bold_");
                for (int i = 0; i < names.length; i++)
                {
                    if (names[i].endsWith("_store"))
                    {
                        String origParamName = names[i]
                                .substring(
                                        0,
                                        names[i].length()
                                                - "_store"
                                                        .length());
                        if (request.getParameter(origParamName) != null)
                        {
                            String bold_line = origParamName
                                    .substring("bold_".length());
                            // only set bold format to the line which is newly
                            // added
                            if (isPromoBannerLineNew(promoBanner, bold_line, con))
                            {
                                request.replaceParameter(names[i], "1");
                            }
                        }
                    }
                }

            }
            // The page name is rewritten with a capital S ("validSave"), and the return ends the
            // handling, so the id-based code below never sees this page.
            request.setPageInSubApp("SMPPvalidSave.html");
            return request;
        }
        else if (pageInSubapp.equals("SMPPbarcodesave.html"))
        {
            // Maps the user's check-digit choice onto bclength_store. bclength "1" with store "1"
            // gives "2" only when the template's stored reserved1 is 0. Store "0" with bclength
            // "1" gives "2", and store "0" with bclength "0" gives "1". Any other pair leaves
            // bclength_store as it is.
            String bclen = request.getParameter("bclength");
            String bclen_store = request.getParameter("bclength_store");
            if (bclen != null && bclen_store != null)
            {
                // 0 means not include the check digit
                // 1 means include the check digit
                if (bclen.equals("1") && bclen_store.equals("1"))
                {
                    // here need to know which bcTemplate typed in and put '2'
                    // into the bclength_store.
                    if (getBCTempLength(request.getParameter("bctempid"), con) == 0)
                        request.replaceParameter("bclength_store", "2");

                }
                else if (bclen_store.equals("0"))
                {
                    // choose Include the Check Digit
                    if (bclen.equals("1"))
                        request.replaceParameter("bclength_store", "2");
                    // choose Exclude the Check Digit
                    else
                        request.replaceParameter("bclength_store", "1");

                }
            }
            // need to clean the bclength_orig to make sure the bctempid from
            // ParameterValidator is come from the bctempid and not the
            // bctemplength.
            request.deleteParameter("bclength_orig");
            // As with the banner page, the save page is renamed to its capitalised form and
            // returned at once, after bclength_orig has been removed.
            request.setPageInSubApp("SMPPbarcodeSave.html");
            return request;
        }

        // Any id ending in "SaveAs" only sets context, so the branch chain is skipped and the
        // request is returned unchanged just after it.
        if (id.endsWith("SaveAs"))
            context = true;
        // init the identifier ID record into the bcTemplate
        else if (id.equals("SMPSbarCodeTemplates1save"))
        {
            // bctemptype must be present here, since equals is called on it without a null check.
            // For type "128" the "_orig" values are filled first, then the identifier field is
            // inserted or reset. The id is switched to the SaveAs form, so redirect returns at the
            // context check.
            String bcTempType = request.getParameter("bctemptype");
            if (bcTempType.equals("128"))
                // the new bcTemplate typed in
                request = initBcTempFixedID(prepareOrigValue(request));
            request.replaceParameter("id", "SMPSbarCodeTemplates1SaveAs");
            context = true;
        }
        else if (id.equals("SMPSvalidation"))
        {
            // Validation script
            type = "postext";
            // Only the exact id "SMPSvalidation" matches. Its empty-table query becomes "select *
            // from postext where seq=0 and type=4 and locale=..." in the current language.
            n0 = "id";
            param = "validation";
            number = "seq";
            p = "type";
            htbptype = 4;
            html = "CSMPSvalidation";
        }
        else if (id.startsWith("SMPSsmHeader"))
        {
            // Store and Forward Header
            type = "header";
            // The four header and trailer editors share the table "header" and differ only in
            // htbptype, which is 101, 102, 103 or 104. Their ids are matched by prefix, so
            // numbered pages such as "SMPSsmHeader2" use the same setup.
            n0 = "htbpid";
            param = "smHeader";
            number = "htbpline";
            p = "htbptype";
            htbptype = 101;
            html = "CSMPSsmHeader";
        }
        else if (id.startsWith("SMPSsmTrailer"))
        {
            // Store and Forward Trailer
            type = "header";
            n0 = "htbpid";
            param = "smTrailer";
            number = "htbpline";
            p = "htbptype";
            htbptype = 102;
            html = "CSMPSsmTrailer";
        }
        else if (id.startsWith("SMPStmHeader"))
        {
            // Terminal Mode Header
            type = "header";
            n0 = "htbpid";
            param = "tmHeader";
            number = "htbpline";
            p = "htbptype";
            htbptype = 103;
            html = "CSMPStmHeader";
        }
        else if (id.startsWith("SMPStmTrailer"))
        {
            // Terminal mode Trailer
            type = "header";
            n0 = "htbpid";
            param = "tmTrailer";
            number = "htbpline";
            p = "htbptype";
            htbptype = 104;
            html = "CSMPStmTrailer";
        }
        else if (id.startsWith("SMPSposGroup"))
        {
            // POS Group
            type = "posgrp";
            n0 = "htbpid";
            param = "posGroup";
            number = "htbpline";
            p = "htbptype";
            htbptype = 111;
            html = "CSMPSposGroup";
        }
        else if (id.startsWith("SMPSpromoBanner"))
        {
            // Promotion Banner
            type = "pban";
            n0 = "htbpid";
            param = "promoBanner";
            number = "htbpline";
            p = "htbptype";
            htbptype = 105;
            html = "CSMPSpromoBanner";
        }
        else if (id.startsWith("SMPSposTerminalMap"))
        {
            // Terminal Map
            type = "tcf";
            // Terminal maps have no line or kind columns. With newCheck false, emptiness is tested
            // on used!='0', and navigation later filters on used='1'.
            n0 = "termnmbr";
            param = "termnmbr";
            newCheck = false;
            html = "CSMPPpostermmap";
        }
        else if (id.startsWith("SMPSmsrTemplates"))
        {
            // msrField Templates
            type = "msrtemp";
            // Besides the setup, the MSR branch works out whether any field of the template has
            // type "5" and stores the answer in the isfieldtype5 parameter.
            n0 = "msrtempid";
            param = "msrtempid";
            newCheck = false;
            html = "CSMPSmsrTemplates";

            // Makes sure isfieldtype5 exists before the scan below, which only ever calls
            // replaceParameter on it.
            if (request.getParameter("isfieldtype5") == null)
            {
                request.addParameter("isfieldtype5", "0");
            }
            boolean isfieldtype5 = false;
            // Checks fieldtype_1 to fieldtype_9 and their "_store" copies. The first value equal
            // to "5" sets the flag and ends the scan, so fields beyond 9 are never looked at.
            for (int i = 1; i < 10; i++)
            {
                String name = "fieldtype_" + i;
                String name_store = "fieldtype_" + i + "_store";
                String param1 = request.getParameter(name);
                String param_store = request.getParameter(name_store);
                // if one of the params is "5", then set the flag to 1
                if ((param1 != null && param1.equals("5"))
                        || (param_store != null && param_store.equals("5")))
                {
                    request.replaceParameter("isfieldtype5", "1");
                    isfieldtype5 = true;
                    break;
                }
            }
            // if the former isfieldtype5 is still false, then need to check the
            // param from the db
            if (!isfieldtype5)
            {
                // When the form shows no type "5", the stored msrtemp_remain rows of type
                // '6maxNumFields' for this template are read, and any v1 of 5 sets the flag.
                // msrtempid must be numeric when present, or parseInt throws out of redirect.
                String msrtempid = request.getParameter("msrtempid");
                if (msrtempid != null)
                {
                    // find the record which has the same msrtempid
                    PreparedStatement pst = con
                            .prepareStatement("select v1 from msrtemp_remain where msrtempid = ?"
                                    + " and type = '6maxNumFields' order by subid");
                    if (pst != null)
                    {
                        pst.setInt(1, Integer.parseInt(msrtempid));
                        ResultSet rs = pst.executeQuery();
                        while (rs.next())
                        {
                            if (rs.getInt("v1") == 5)
                            {
                                isfieldtype5 = true;
                                break;
                            }
                        }
                        pst.close();
                    }
                }
                else
                {
                    logger.error("Strange: No request parameter msrtempid found for id = "
                            + id);
                }
            }

            // The final write always leaves "1" or "0", overwriting the provisional value set
            // during the scan or supplied by the form.
            if (isfieldtype5)
            {
                request.replaceParameter("isfieldtype5", "1");
            }
            else
            {
                request.replaceParameter("isfieldtype5", "0");
            }
        }
        else if (id.startsWith("SMPSbarCodeTemplates"))
        {
            // Barcode Templates
            type = "bctemp";
            // Barcode templates use bctemp with bctempid as the key. Like terminal maps, they rely
            // on the "used" flag instead of line and kind columns.
            n0 = "bctempid";
            param = "bctempid";
            newCheck = false;
            html = "CSMPPbarcode";
        }
        else if (id.startsWith("SMPSposMacros"))
        {
            // POS Macros
            type = "command";
            // Command pages all read the table "command", each through its own id or case_num
            // filter and the current locale. Setting servertype to 2 makes SQLtext, and not the
            // generic query, drive both the empty check and navigation.
            n0 = "id";
            param = "macro";
            html = "CSMPSposMac";
            servertype = 2;
            SQLtext = "select id from command where commandnmbr !=0 and id<=4 and locale='"
                    + currLang + "'";
        }
        else if (id.startsWith("SMPSposPrintCmds"))
        {
            // POS Print Commands
            type = "command";
            n0 = "case_num"; // case_num is pseudo key
            param = "ppc";
            html = "CSMPSposPrn";
            servertype = 2;
            SQLtext = "select case_num from command where commandnmbr!=0 and id>=5 and ((case_num>=4 and case_num<=10) or case_num in (5,9,13,14,16,45)) and locale='"
                    + currLang + "'";
        }
        else if (id.startsWith("SMPSposTermModeCmds"))
        {
            // POS Terminal Mode Commands
            type = "command";
            n0 = "case_num"; // case_num is pseudo key
            param = "ptm";
            html = "CSMPSposTMC";
            servertype = 2;
            SQLtext = "select case_num from command where commandnmbr!=0 and id>=7 and case_num in (22,23,26,27,33,34,46,51) and locale='"
                    + currLang + "'";
        }
        else if (id.startsWith("SMPSuserDefinedMgrCmds"))
        {
            // User Defined Commands
            type = "command";
            n0 = "case_num"; // case_num is pseudo key
            param = "umc";
            html = "CSMPSuserDefCmd";
            servertype = 2;
            SQLtext = "select case_num from command where commandnmbr!=0 and case_num>=65 and case_num<=80 and locale='"
                    + currLang + "'";
        }
        else if (id.startsWith("SMPSsalesAssistantCmds"))
        {
            // Sales assistant Commands
            type = "command";
            n0 = "case_num"; // case_num is pseudo key
            param = "sac";
            html = "CSMPSsalesAssCmd";
            servertype = 2;
            SQLtext = "select case_num from command where commandnmbr!=0 and case_num in (17,18,19)  and locale='"
                    + currLang + "'";
        }
        else if (id.startsWith("SMPSposMaintenanceCmds"))
        {
            // POS network maintenance Commands
            type = "command";
            n0 = "case_num"; // case_num is pseudo key
            param = "misc";
            html = "CSMPSposMntCmd";
            servertype = 2;
            // The maintenance list takes its order from the fixed chain in the navigation code
            // below, not from case_num order.
            SQLtext = "select case_num from command where commandnmbr!=0 and case_num in (12,15,20,21,24,25,32,43,44,47,48,49,50) and id>=6 and locale='"
                    + currLang + "'";
        }
        else
            return request;

        // Ids that matched no branch were already returned unchanged by the final else. Only
        // SaveAs and SMPSbarCodeTemplates1save requests stop here.
        if (context)
            return request;
        // lastMacro is the key of the record now shown. When it is null, the request comes from a
        // menu entry, and the code only checks whether there is anything to show.
        String lastMacro = request.getParameter(param);
        // If there is no parameter, redirect with first page
        if (lastMacro == null)
        {
            // Builds the generic emptiness query. For SMPSsmHeader it becomes "select * from
            // header where htbpline=0 and htbptype=101 and locale='<lang>'". With newCheck false
            // it becomes "select * from <type> where used!='0'" instead.
            if (servertype == 0)
            {
                SQLtext = "select * from " + type + " where " + number
                        + "=0 and " + p + "=" + htbptype + " and locale='" + currLang + "'";
                if (!newCheck)
                    SQLtext = "select * from " + type + " where used!='0'";

            }
            PreparedStatement pstmt3 = con.prepareStatement(SQLtext);
            ResultSet rs = pstmt3.executeQuery();
            // One row is enough. After that the statement is closed, which also closes its result
            // set.
            boolean found = rs != null && rs.next();
            pstmt3.close();
            // When rows exist, or fromRpt is "1", the request goes on under its own id. Otherwise
            // it is replaced by a parameterless request for "<contextPath>/storemgnt/<html>.html",
            // for example CSMPSsmHeader.html, and the checks below run on that new request.
            if (found
                    || (request.getParameter("fromRpt") != null
                            && request.getParameter("fromRpt").equals("1")))
            {
                request.replaceParameter("id", id);
                return request;
            }
            // the table is empty: continue with the creation page
            request = new CRequest(contextPath + "/" + "storemgnt" + "/" + html
                    + ".html");
        }
        // Special treatment due to the lack of data
        else
        {
            // Page 2 of an MSR template is skipped for template types 0 and 4. The type comes from
            // msrtemptype when it is non-blank, otherwise from msrtemp, and it stays 0 when no row
            // is found, so an unknown template is also sent back to page 1.
            if (id.equals("SMPSmsrTemplates2"))
            {
                StringBuffer skip = new StringBuffer(contextPath
                        + "/"
                        + "storemgnt"
                        + "/formular.html?id=");
                int n = 0;
                if (request.getParameter("msrtemptype") != null
                        && !request.getParameter("msrtemptype").trim().equals(""))
                    n = Integer.parseInt(request.getParameter("msrtemptype"));
                else
                {
                    PreparedStatement pstmt3 = con.prepareStatement("select msrtemptype from msrtemp where msrtempid=?");
                    if (pstmt3 != null)
                    {
                        pstmt3.setInt(1, Integer.parseInt(request.getParameter("msrtempid")));
                        ResultSet rs = pstmt3.executeQuery();
                        while (rs.next())
                            n = rs.getInt(1);
                        pstmt3.close();
                    }
                }
                // The new request targets
                // ".../storemgnt/formular.html?id=SMPSmsrTemplates1&msrtempid=<id>". Every other
                // field of the old request is left behind, and only redirectClass is added.
                if (n == 0 || n == 4)
                {
                    skip.append("SMPSmsrTemplates1");
                    skip.append("&msrtempid=");
                    skip.append(request.getParameter("msrtempid"));
                    request = new CRequest(skip.toString());
                    request.addParameter("redirectClass", "com.+.SMPSredirect");
                }
            }
            else if (id.equals("SMPSmsrTemplates4"))
            {
                // Page 4 is shown only when some field has type "5". The form's fieldtype_1 to
                // fieldtype_N are checked for N = number, and number must be numeric when present.
                // If number is absent or blank, the stored '6maxNumFields' rows decide instead.
                boolean skiped = false;
                StringBuffer skip = new StringBuffer(contextPath
                        + "/"
                        + "storemgnt"
                        + "/formular.html?id=");
                int nr = 0;
                if (request.getParameter("number") != null)
                    nr = Integer.parseInt(request.getParameter("number"));
                for (int i = 1; i <= nr; i++)
                {
                    if (request.getParameter("fieldtype_" + i) != null
                            && request.getParameter("fieldtype_" + i).equals("5"))
                    {
                        skiped = true;
                        break;
                    }
                }
                // The database check runs only when the form gives no field count, so a form count
                // with no type "5" skips the page even if the stored template has one.
                if (request.getParameter("number") == null
                        || request.getParameter("number").trim().equals(""))
                {
                    PreparedStatement pstmt3 = con.prepareStatement("select v1 from msrtemp_remain where msrtempid=?"
                            + " and type='6maxNumFields'");
                    if (pstmt3 != null)
                    {
                        pstmt3.setInt(1, Integer.parseInt(request.getParameter("msrtempid")));
                        ResultSet rs = pstmt3.executeQuery();
                        while (rs.next())
                            if (rs.getInt(1) == 5)
                            {
                                skiped = true;
                                break;
                            }
                        pstmt3.close();
                    }
                }
                // Without a type-5 field, the user is sent back to page 1 of the same template,
                // and the other form fields are dropped as for page 2.
                if (!skiped)
                {
                    skip.append("SMPSmsrTemplates1");
                    skip.append("&msrtempid=");
                    skip.append(request.getParameter("msrtempid"));
                    request = new CRequest(skip.toString());
                    request.addParameter("redirectClass", "com.+.SMPSredirect");
                }
            }
            else if (id.equals("SMPSbarCodeTemplates2"))
            {
                // Types 125, 126, 127 and 138 use page 2_1 instead of page 2. The type comes from
                // bctemptype, or from bctemp when the parameter is missing. When no row is found
                // it stays "", so no type matches and the request is left alone.
                String tempType = "";
                if (request.getParameter("bctemptype") == null)
                {
                    PreparedStatement pstmt3 = con
                            .prepareStatement("select bctemptype from bctemp where bctempid=?");
                    if (pstmt3 != null)
                    {
                        pstmt3.setInt(1, Integer.parseInt(request.getParameter("bctempid")));
                        ResultSet rs = pstmt3.executeQuery();
                        while (rs.next())
                            tempType = rs.getInt(1) + "";
                        pstmt3.close();
                    }
                }
                else
                    tempType = request.getParameter("bctemptype");
                if (tempType.equals("125") || tempType.equals("126")
                        || tempType.equals("127") || tempType.equals("138"))
                {
                    String cmsComponent = "storemgnt";
                    // Carries the form across by rebuilding the query string from every parameter
                    // except id, redirectClass and tempmsrtemp. For example, a=1 and dcf=[x,y]
                    // become
                    // "...id=SMPSbarCodeTemplates2_1&a=1&dcf=x&dcf=y&tempmsrtemp=<bctempid>".
                    Enumeration en = request.getParameterNames();
                    StringBuffer url = new StringBuffer(contextPath + "/" + cmsComponent
                            + "/formular.html?id=SMPSbarCodeTemplates2_1&");
                    while (en.hasMoreElements())
                    {
                        String tmp;
                        tmp = en.nextElement().toString();
                        if (!tmp.equals("tempmsrtemp") && !tmp.equals("redirectClass")
                                && !tmp.equals("id"))
                        {
                            // dcf and bctempflag can hold several values, so each value is written
                            // as its own name=value pair. If getParameterValues gives null, only a
                            // bare "&" is added.
                            if (tmp.equals("dcf") || tmp.equals("bctempflag"))
                            {
                                String[] dcfs = request.getParameterValues(tmp);
                                StringBuffer sb = new StringBuffer("");
                                if (dcfs != null)
                                {
                                    for (int i = 0; i < dcfs.length; i++)
                                        sb.append(tmp + "=" + dcfs[i] + "&");
                                }
                                else
                                    sb.append("&");
                                url.append(sb);

                            }
                            else
                            {
                                url.append(tmp + "=" + request.getParameter(tmp) + "&");
                            }
                        }
                    }
                    // tempmsrtemp is set to the current bctempid, so the key-change check further
                    // down sees no change and does not rebuild this request.
                    url.append("tempmsrtemp=" + request.getParameter("bctempid"));
                    request = new CRequest(url.toString());
                    request.addParameter("redirectClass", "com.+.SMPSredirect");
                }

            }
            else if (id.equals("SMPSbarCodeTemplates2_1"))
            {
                String tempType = "";
                if (request.getParameter("bctemptype") == null)
                {
                    PreparedStatement pstmt3 = con
                            .prepareStatement("select bctemptype from bctemp where bctempid=?");
                    if (pstmt3 != null)
                    {
                        pstmt3.setInt(1, Integer.parseInt(request.getParameter("bctempid")));
                        ResultSet rs = pstmt3.executeQuery();
                        while (rs.next())
                            tempType = rs.getInt(1) + "";
                        pstmt3.close();
                    }
                }
                else
                    tempType = request.getParameter("bctemptype");
                // This mirrors page 2: a request for page 2_1 whose type is not one of 125, 126,
                // 127 or 138 is rebuilt the same way and sent to page 2.
                if (!tempType.equals("125") && !tempType.equals("126")
                        && !tempType.equals("127") && !tempType.equals("138"))
                {
                    String cmsComponent = "storemgnt";
                    Enumeration en = request.getParameterNames();
                    StringBuffer url = new StringBuffer(contextPath + "/" + cmsComponent
                            + "/formular.html?id=SMPSbarCodeTemplates2&");
                    while (en.hasMoreElements())
                    {
                        String tmp;
                        tmp = en.nextElement().toString();
                        if (!tmp.equals("tempmsrtemp") && !tmp.equals("redirectClass")
                                && !tmp.equals("id"))
                        {
                            if (tmp.equals("dcf") || tmp.equals("bctempflag"))
                            {
                                String[] dcfs = request.getParameterValues(tmp);
                                StringBuffer sb = new StringBuffer("");
                                if (dcfs != null)
                                {
                                    for (int i = 0; i < dcfs.length; i++)
                                        sb.append(tmp + "=" + dcfs[i] + "&");
                                }
                                else
                                    sb.append("&");
                                url.append(sb);

                            }
                            else
                            {
                                url.append(tmp + "=" + request.getParameter(tmp) + "&");
                            }
                        }
                    }
                    url.append("tempmsrtemp=" + request.getParameter("bctempid"));
                    request = new CRequest(url.toString());
                    request.addParameter("redirectClass", "com.+.SMPSredirect");
                }
            }

        }

        PreparedStatement pstmt3 = null;
        ResultSet rs = null;
        // A missing direction is treated as "" so the equals checks below need no null test.
        // Without "next" or "prev" no statement is prepared, and navigation is skipped.
        String direction = request.getParameter("direction");
        if (direction == null)
            direction = "";
        // For the header-style editors this selects the key column under the same line, kind and
        // locale filter as the empty check. Terminal maps and templates switch to used='1', and
        // command pages replace it with their own SQLtext.
        String navSQL = "select " + n0 + " from " + type + " where " + number + "=0 and "
                + p + "=" + htbptype + " and locale='" + currLang + "'";
        if (id.startsWith("SMPSposTerminalMap") || id.startsWith("SMPSmsrTemplates")
                || id.startsWith("SMPSbarCodeTemplates"))
        {
            navSQL = "select " + n0 + " from " + type + " where used='1' ";
        }
        if (servertype == 2)
        {
            navSQL = SQLtext;
        }
        String navArg = null;
        if (direction.equals("next"))
        {
            // Maintenance commands follow a fixed chain, and misc must be present. "next" walks
            // 15, 32, 12, 21, 20, 24, 25, 43, 50, 48, 49, 47, 44. Any other value, 44 included,
            // gives 44, so the last page repeats itself.
            if (id.equals("SMPSposMaintenanceCmds"))
            {
                String misc = request.getParameter("misc");
                int nextpg = misc.equals("15") ? 32
                        : misc.equals("32") ? 12
                        : misc.equals("12") ? 21
                        : misc.equals("21") ? 20
                        : misc.equals("20") ? 24
                        : misc.equals("24") ? 25
                        : misc.equals("25") ? 43
                        : misc.equals("43") ? 50
                        : misc.equals("50") ? 48
                        : misc.equals("48") ? 49 : misc.equals("49") ? 47 : 44;
                // "select 32" and the like return the target number as a one-row result, so the
                // shared code below treats it like a key found in the database.
                navSQL = "select " + nextpg;
            }
            else
            {
                navSQL = navSQL + " and " + n0 + " > ? order by " + n0
                        + " limit 1";
                navArg = lastMacro;
            }
        }
        else if (direction.equals("prev"))
        {
            if (id.equals("SMPSposMaintenanceCmds"))
            {
                String misc = request.getParameter("misc");
                // "prev" walks the chain backwards: 44, 47, 49, 48, 50, 43, 25, 24, 20, 21, 12,
                // 32. Any other value, 32 and 15 included, gives 15.
                int prvpg = misc.equals("44") ? 47
                        : misc.equals("47") ? 49
                        : misc.equals("49") ? 48
                        : misc.equals("48") ? 50
                        : misc.equals("50") ? 43
                        : misc.equals("43") ? 25
                        : misc.equals("25") ? 24
                        : misc.equals("24") ? 20
                        : misc.equals("20") ? 21 : misc.equals("21") ? 12 : misc.equals("12") ? 32
                                : 15;
                navSQL = "select " + prvpg;
            }
            else
            {
                // The descending order with limit 1 gives the nearest smaller key. When there is
                // none, no row comes back, and the current record stays on screen.
                navSQL = navSQL + " and " + n0 + " < ? order by " + n0
                        + " desc limit 1";
                navArg = lastMacro;
            }
        }
        if (direction.equals("next") || direction.equals("prev"))
        {
            pstmt3 = con.prepareStatement(navSQL);
            // The current key is bound as an int, so it must be numeric. The maintenance chain
            // binds nothing.
            if (navArg != null)
                pstmt3.setInt(1, Integer.parseInt(navArg));
        }
        if (pstmt3 != null)
        {
            rs = pstmt3.executeQuery();
            // On a hit the request is rebuilt around the new key. The names returned by
            // getParameterNamesLike(null) are deleted, then id, the saved redirectClass and the
            // key parameter holding the found value are added.
            if (rs.next())
            {
                String rcls = request.getParameter("redirectClass");
                request.deleteParameter(request.getParameterNamesLike(null));
                request.addParameter("id", id);
                request.addParameter("redirectClass", rcls);
                request.addParameter(param, rs.getString(1));
            }
            pstmt3.close();
        }

        // For these editors tempmsrtemp records the key the page was first opened with. When the
        // current key differs from it, the request is rebuilt, so the page loads the newly chosen
        // record instead of carrying over the old form's fields.
        if (id.startsWith("SMPSmsrTemplates") || id.startsWith("SMPSsmHeader")
                || id.startsWith("SMPSsmTrailer") || id.startsWith("SMPStmHeader")
                || id.startsWith("SMPStmTrailer") || id.startsWith("SMPSpromoBanner")
                || id.startsWith("SMPSposGroup")
                || id.startsWith("SMPSbarCodeTemplates"))
        {
            // Macros that are saved assign new id

            if (id.startsWith("SMPSmsrTemplates"))
                param = "msrtempid";
            else if (id.startsWith("SMPSsmHeader"))
                param = "smHeader";
            else if (id.startsWith("SMPSsmTrailer"))
                param = "smTrailer";
            else if (id.startsWith("SMPStmHeader"))
                param = "tmHeader";
            else if (id.startsWith("SMPStmTrailer"))
                param = "tmTrailer";
            else if (id.startsWith("SMPSpromoBanner"))
                param = "promoBanner";
            else if (id.startsWith("SMPSpromoBanner"))
                param = "SMPSpromoBanner1";
            else if (id.startsWith("SMPSbarCodeTemplates"))
                param = "bctempid";
            else
                param = "posGroup";
            String origpage = id;
            // v is the current key value, read from the parameter chosen just above for this
            // editor.
            String v = request.getParameter(param);
            String p_fromRpt = request.getParameter("fromRpt");
            if (p_fromRpt == null)
                p_fromRpt = "0";
            // when entering the next/prev page of msr or bcTemp template,
            // add the orig param value to a tempmsrtemp template
            // for injecting the front param id into this html to drop down the
            // menu
            if (request.getParameter("tempmsrtemp") == null)
            {
                // The first time through, tempmsrtemp is set to the current key, or to "" when
                // there is none, so the comparison below finds no change yet.
                if (v != null)
                {
                    request.addParameter("tempmsrtemp", v);
                }
                else
                    request.addParameter("tempmsrtemp", "");
            }
            // For example, with tempmsrtemp "3" and msrtempid now "4", the request is rebuilt with
            // tempmsrtemp "4". On the next round trip the values match, and nothing is rebuilt.
            // Requests opened from a report (fromRpt other than "0") are never rebuilt.
            if (v != null && !v.equals(request.getParameter("tempmsrtemp"))
                    && p_fromRpt.equals("0"))
            {
                String rcls = request.getParameter("redirectClass");
                request.deleteParameter(request.getParameterNamesLike(null));
                // add the new bcTemp action through fix ID
                if (origpage.startsWith("SMPSbarCodeTemplates"))
                {
                    // The barcode type comes from bctemptype when it is non-blank, otherwise from
                    // bctemp for key v. It stays 0 when no row is found.
                    int bcTempType = 0;
                    if (!(request.getParameter("bctemptype") == null || request
                            .getParameter("bctemptype").trim().equals("")))
                        bcTempType = Integer
                                .parseInt(request.getParameter("bctemptype"));
                    else
                    {
                        pstmt3 = con
                                .prepareStatement("select bctemptype from bctemp where bctempid=?");
                        if (pstmt3 != null)
                        {
                            pstmt3.setInt(1, Integer.parseInt(v));
                            rs = pstmt3.executeQuery();
                            while (rs.next())
                                bcTempType = rs.getInt(1);
                            pstmt3.close();
                        }
                    }
                    // Templates of the types handled on page 2_1 are sent to that page, whatever
                    // page the id named.
                    if (bcTempType == 125 || bcTempType == 126 || bcTempType == 127
                            || bcTempType == 138)
                        origpage = "SMPSbarCodeTemplates2_1";
                    try
                    {
                        // The type found above is added, so the rebuilt request carries it.
                        request.addParameter("bctemptype", bcTempType + "");

                    }
                    catch (NullPointerException npe)
                    {

                    }
                }
                // The rebuilt request carries only id, redirectClass, the key and tempmsrtemp,
                // plus bctemptype for barcode templates. tempmsrtemp equals the key, so the next
                // pass sees no change.
                request.addParameter("id", origpage);
                request.addParameter("redirectClass", rcls);
                request.addParameter(param, v);
                request.addParameter("tempmsrtemp", v);

            }
        }
        // Fills any missing "_orig" barcode parameters from their "_store" copies. Nothing happens
        // when "number" is absent, as on a rebuilt request.
        if (id.startsWith("SMPSbarCodeTemplates"))
            request = prepareOrigValue(request);
        // The following check rules the pre or next activities for the barcode
        // templates.
        // It is required to invoke the initBcTempFixedID logic only when there
        // is no barcode template with fix Id.
        if (id.equals("SMPSbarCodeTemplates1"))
        {
            if (request.getParameter("bctemptype") != null)
            {
                if (request.getParameter("bctemptype").equals("128"))
                {
                    // Inserts the identifier field only when no bctemp row with this id and
                    // used='1' exists. This also happens when the lookup fails, because
                    // validateBcTempExist returns false on any error.
                    if (!validateBcTempExist(con, request.getParameter("bctempid")))
                    {
                        // Init the barcode template ID field into this
                        // template
                        request = initBcTempFixedID(request);
                    }
                }
            }
        }

        // What comes back is either the caller's request, possibly changed, or one of the new
        // CRequests built above.
        return request;
    }

    /**
     * Returns true if the given line of the promotion banner is not yet stored.
     */
    private static boolean isPromoBannerLineNew(String banner, String line, Connection con)
            throws SQLException
    {
        // Both arguments must be numeric, or parseInt throws. A line counts as new when pban has
        // no row with this htbpid and htbpline.
        PreparedStatement pstmt = con
                .prepareStatement("select 'Y' from pban "
                        + " where htbpid = ? and htbpline = ? ");
        pstmt.setInt(1, Integer.parseInt(banner));
        pstmt.setInt(2, Integer.parseInt(line));
        boolean isNew = !pstmt.executeQuery().next();
        pstmt.close();
        return isNew;
    }

    /**
     * Copies the value of each parameter with the given prefix into its
     * "_store" counterpart for newly added banner lines.
     */
    private static CRequest replaceStoreParamValue(String banner, String prefix,
            CRequest request, Connection con) throws SQLException
    {
        String[] names = request.getParameterNamesLike(prefix);
        for (int i = 0; i < names.length; i++)
        {
            if (names[i]
                    .endsWith("_store"))
            {
                String origParamName = names[i].substring(0, names[i].length()
                        - "_store"
                                .length());
                String line = origParamName.substring(prefix.length());
                // only update the value of newly added line
                if (isPromoBannerLineNew(banner, line, con))
                {
                    request.replaceParameter(names[i], request
                            .getParameter(origParamName));
                }
            }
        }
        // The same request object comes back, changed in place.
        return request;
    }

    /**
     * Answers a visibility question for one form field. It returns "select 1=1" or "select 1=0",
     * "hidden" for prcl, picr and picl, and an empty string for any other field. Queries built
     * here are run at once and reduced to those two fixed forms.
     */
    public static String getShow(String fieldName, CRequest request, Connection con)
            throws Exception
    {

        String id = request.getParameter("id");
        StringBuffer query = new StringBuffer();
        // These defaults apply to ids matching no branch, and the setup chosen below only matters
        // for the button_d query.
        int type = 101;
        String name = "smHeader";
        String table_name = "header";
        String currLang = (String) BASE.getLocales(con, request.getSession(), null)[1];

        // Delete buttons (names starting "button_" and ending "delete_d") are always shown, and
        // this is decided before the id is looked at.
        if (fieldName.startsWith("button_") && fieldName.endsWith("delete_d"))
        {
            query.append("select 1=1");
            return query.toString();
        }
        if (id.startsWith("SMPSsmHeader"))
        {
            type = 101;
            name = "smHeader";
            table_name = "header";
        }
        else if (id.startsWith("SMPSsmTrailer"))
        {
            type = 102;
            name = "smTrailer";
            table_name = "header";
        }
        else if (id.startsWith("SMPStmHeader"))
        {
            type = 103;
            name = "tmHeader";
            table_name = "header";
        }
        else if (id.startsWith("SMPStmTrailer"))
        {
            type = 104;
            name = "tmTrailer";
            table_name = "header";
        }
        else if (id.startsWith("SMPSposGroup"))
        {
            type = 111;
            name = "posGroup";
            table_name = "posgrp";
        }
        else if (id.startsWith("SMPSpromoBanner"))
        {
            type = 105;
            name = "promoBanner";
            table_name = "pban";
        }
        else if (id.startsWith("SMPSbarCodeTemplates"))
        {
            // Templates, terminal maps and command pages change only table_name and name. type
            // keeps its default of 101.
            table_name = "bctemp";
            name = "bctempid";
        }
        else if (id.startsWith("SMPSmsrTemplates"))
        {
            table_name = "msrtemp";
            name = "msrtempid";
        }
        else if (id.startsWith("SMPSposTerminalMap"))
        {
            table_name = "tcf";
            name = "termnmbr";
        }
        else if (id.startsWith("SMPSposMacros"))
        {
            table_name = "command";
            String n0 = "macro";
            name = "id";
        }
        else if (id.startsWith("SMPSposPrintCmds"))
        {
            table_name = "command";
            String n0 = "ppc";
            name = "case_num"; // case_num is pseudo key
        }
        else if (id.startsWith("SMPSposTermModeCmds"))
        {
            table_name = "command";
            String n0 = "ptm";
            name = "case_num"; // case_num is pseudo key
        }
        else if (id.startsWith("SMPSuserDefinedMgrCmds"))
        {
            table_name = "command";
            String n0 = "umc";
            name = "case_num"; // case_num is pseudo key
        }
        else if (id.startsWith("SMPSsalesAssistantCmds"))
        {
            table_name = "command";
            String n0 = "sac";
            name = "case_num"; // case_num is pseudo key
        }
        else if (id.startsWith("SMPSposMaintenanceCmds"))
        {
            table_name = "command";
            String n0 = "misc";
            name = "case_num"; // case_num is pseudo key
        }
        else if (id.equals("SMPSvalidation"))
        {
            // Validation console
            table_name = "postext";
            String n0 = "validation";
            name = "id";
        }
        if (fieldName.equals("prcl") || fieldName.equals("picr"))
        {
            query.append("hidden");
        }
        else if (fieldName.equals("picl"))
        {
            query.append("hidden");
        }
        else if (fieldName.equals("offldeptnmbr") || fieldName.equals("doffldeptnmbr")
                || fieldName.equals("_eq"))
        {
            // The store option selectMax is used as a number. With "20", offldeptnmbr gets "select
            // count(*)<=20 from dept where level=0", while doffldeptnmbr and _eq get the ">" form,
            // so at most one of the two sides shows.
            String maxOfflineDepartments = BASE.getStoreOption(con, "selectMax",
                    "base");
            if (fieldName.equals("offldeptnmbr"))
            {
                query
                        .append("select count(*)<=" + maxOfflineDepartments
                                + " from dept where level=0");
            }
            else
            {
                query
                        .append("select count(*)>" + maxOfflineDepartments
                                + " from dept where level=0");
            }
        }
        else if (fieldName.equals("button_d"))
        {
            PreparedStatement pstmt3 = con
                    .prepareStatement("select htbpid = ?"
                            + " from " + table_name + " where htbpid = ?"
                            + " and htbptype=" + type
                            + " and htbpline=0 and locale='" + currLang + "'");
            int htbpid = Integer.parseInt(request.getParameter(name));
            pstmt3.setInt(1, htbpid);
            pstmt3.setInt(2, htbpid);
            ResultSet rs = pstmt3.executeQuery();
            if (rs == null || !rs.next())
            {
                query.append("select 1=0");
            }
            else
            {
                query.append("select 1=1");
            }
            pstmt3.close();
        }
        String sql = query.toString();
        // Runs any select string built above and reduces it to a fixed answer. No row, a null
        // first column or a value of "f" in any case gives "select 1=0", and anything else gives
        // "select 1=1".
        if (sql.startsWith("select "))
        {
            PreparedStatement pstmt = con.prepareStatement(sql);
            ResultSet rs1 = pstmt.executeQuery();
            boolean isFalse = (rs1 == null || !rs1.next()) || rs1.getString(1) == null
                    || rs1.getString(1).equalsIgnoreCase("f");
            pstmt.close();
            if (isFalse)
            {
                sql = "select 1=0";
            }
            else
                sql = "select 1=1";
        }
        return sql;
    }

    public static String getInputValue(String fieldName, CRequest request, Connection con)
            throws Exception
    {

        // Always "select ", whatever fieldName is.
        return new StringBuffer("select ").toString();
    }

    /**
     * Returns the CRequest pointing to the default page.
     */
    public static CRequest goOnDel(CRequest request, Connection con) throws Exception
    {
        // Both arguments are ignored. The result is a relative formular.html request with an empty
        // query string.
        return (new CRequest("formular.html?"));
    }

    public static String getInputValues(String fieldName, CRequest request, Connection con)
    {

        // Ignores all its arguments and returns an empty string.
        return new StringBuffer("").toString();
    }

    /**
     * For each field from 1 to number_store whose bctempfieldtype_<i>_orig is missing, copies the
     * field type, the start position and, when present, the character count from "_store" into
     * "_orig". Then bclength_orig and number_orig are filled the same way. Nothing happens when
     * "number" is absent.
     */
    private static CRequest prepareOrigValue(CRequest request)
    {
        // get the params from a standard page
        String fieldType = "bctempfieldtype_";
        String numChar = "bctempnumchar_";
        String startPos = "bctempstartpos_";
        String bclength = "bclength";
        String number = "number";
        if (request.getParameter(number) == null)
        {
            return request;
        }
        try
        {
            // The loop count comes from number_store, not number. If it is missing or non-numeric,
            // the exception is logged and the request is returned as changed so far.
            int len = new Integer(request.getParameter(number + "_store")).intValue();
            // assign the orig param to be equaled to store param if
            // orig is null
            for (int i = 1; i <= len; i++)
            {
                if (request.getParameter(fieldType + i + "_orig") == null)
                {
                    request.addParameter(fieldType + i + "_orig", request
                            .getParameter(fieldType + i + "_store"));
                    request.addParameter(startPos + i + "_orig", request
                            .getParameter(startPos + i + "_store"));
                    if (request.getParameter(numChar + i + "_store") != null)
                    {
                        request.addParameter(numChar + i + "_orig", request
                                .getParameter(numChar + i + "_store"));
                    }
                }
            }

            // bclength_orig is only added when a stored value exists, so a template without
            // bclength_store stays without it.
            if (request.getParameter(bclength + "_orig") == null
                    && request.getParameter(bclength + "_store") != null)
            {
                request.addParameter(bclength + "_orig", request.getParameter(bclength
                        + "_store"));
            }
            if (request.getParameter(number + "_orig") == null)
            {
                request.addParameter(number + "_orig", request.getParameter(number
                        + "_store"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error(e);
        }
        // The same request object is returned, with any "_orig" values already present left
        // untouched.
        return request;
    }

    /**
     * Puts a type "18" identifier field first in the barcode field list held in r's parameters,
     * and changes r in place. If a type 18 field already exists, its characters are reset to "#"
     * instead. Any unexpected exception, including reaching the field limit, returns tmpCRequest,
     * which was built from r before the changes.
     */
    private static CRequest initBcTempFixedID(CRequest r)
    {
        CRequest tmpCRequest = new CRequest(r);
        // get the params from a standard page
        String fieldType = "bctempfieldtype_";
        String numChar = "bctempnumchar_";
        String startPos = "bctempstartpos_";
        String bclength = "bclength";
        String number = "number";
        try
        {
            int len = 0;
            try
            {
                // An absent or non-numeric number counts as zero fields, which leads to the
                // insertion path with an empty list.
                len = new Integer(
                        r.getParameter(number)).intValue();
            }
            catch (Exception e)
            {
                len = 0;
            }

            // Each field from 1 to len must have its type parameter set, since equals is called on
            // it. The scan stops at the first "18".
            for (int i = 1; i <= len; i++)
            {
                String fieldTypeValue = r.getParameter(fieldType + i);
                if (fieldTypeValue.equals("18"))
                {
                    String numCharValue = r.getParameter(numChar + i);
                    int unit_len = "#".length();
                    // When the existing identifier holds more than one character, each later field
                    // moves left by the extra length. For example, numchar "###" has length 3, so
                    // a later start position of 10 becomes 8, while results of 1 or less are not
                    // written.
                    int bclen = numCharValue.length();
                    // update the tempstartpos_ for the following fields
                    if (bclen - unit_len > 0)
                    {
                        for (int p = len; p > i; p--)
                        {
                            int startPosValue = new Integer(r
                                    .getParameter(startPos + p)).intValue()
                                    - (bclen - unit_len);
                            // only for tempstartpos_ larger than 1
                            if (startPosValue > 1)
                            {
                                r.replaceParameter(startPos + p, startPosValue + "");
                            }
                        }
                    }
                    r.replaceParameter(numChar + i, "#");
                    // The exception jumps straight to its own catch, so the insertion below is
                    // skipped and only bclength is reset.
                    throw new BcTempWithFixedIDException();
                }
            }
            // When len equals Constants.MaxNumBCTempFields there is no room for another field. The
            // exception falls to the general catch, which logs it and returns tmpCRequest.
            if (len == Constants.MaxNumBCTempFields)
            {
                throw new BcTempFieldReachLimitException();
            }
            else
            {
                // shift all fields by one to insert the identifier field at
                // position 1
                for (int p = len; p > 0; p--)
                {
                    // Walks from the last field down, so no field is overwritten before it is
                    // copied. Field len becomes the new field len+1 through addParameter, because
                    // that name does not exist yet. Each start position grows by 1.
                    if (p == len)
                    {
                        r.addParameter(fieldType + (p + 1), r.getParameter(fieldType + p));
                        r.addParameter(numChar + (p + 1), r.getParameter(numChar + p));
                        int startPos_int = new Integer(r.getParameter(startPos
                                + p)).intValue();
                        r.addParameter(startPos + (p + 1), startPos_int + 1 + "");

                    }
                    else
                    {
                        r.replaceParameter(fieldType + (p + 1), r.getParameter(fieldType
                                + p));
                        r.replaceParameter(numChar + (p + 1), r
                                .getParameter(numChar + p));
                        int startPos_int = new Integer(r.getParameter(startPos
                                + p)).intValue();
                        r.replaceParameter(startPos + (p + 1), startPos_int + 1 + "");
                    }

                }
                // For example, with len 2 and start positions 1 and 4, fields 3 and 2 get 5 and 2.
                // Field 1 then gets type "18", "#", start position 2-1=1, bclength "0" if present,
                // and number "3".
                r.replaceParameter(fieldType + "1", "18");
                r.replaceParameter(numChar + "1", "#");
                if (len > 0)
                {
                    int secondTempStartPos = new Integer(r.getParameter(startPos
                            + "2")).intValue();
                    r.replaceParameter(startPos + "1", secondTempStartPos - 1 + "");
                    if (r.getParameter(bclength) != null)
                    {
                        r.replaceParameter(bclength, "0");
                    }
                }
                else
                {
                    // With no fields, the identifier starts at position 1, and bclength is added
                    // as "0".
                    r.replaceParameter(startPos + "1", "1");
                    r.addParameter(bclength, "0");
                }
                r.replaceParameter(number, (len + 1) + "");
            }
        }
        catch (BcTempWithFixedIDException wife)
        {
            // Resetting an existing identifier sets bclength back to "0" when the parameter
            // exists, and then r is returned.
            if (r.getParameter(bclength) != null)
            {
                r.replaceParameter(bclength, "0");
            }
            logger
                    .info("The previous barcode template with Identifier ID has been reset to null");
        }
        catch (Exception e)
        {
            logger.error(e);
            return tmpCRequest;
        }
        return r;
    }

    /**
     * Returns true only when bctemp holds a row with this id and used='1'. A null or non-numeric
     * id, or any SQL error, gives false after printing the stack trace.
     */
    private static boolean validateBcTempExist(Connection con, String bctempId)
    {
        try
        {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            pstmt = con
                    .prepareStatement("select 'Y' from bctemp where bctempid = ? and used='1'");
            pstmt.setInt(1, Integer.parseInt(bctempId));
            rs = pstmt.executeQuery();
            boolean exists = rs.next();
            pstmt.close();
            return exists;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // Returns the stored length setting (reserved1) of the barcode template,
    // or 0 if it is not found
    private static int getBCTempLength(String bctemp, Connection _con)
    {
        try
        {
            PreparedStatement cst = _con
                    .prepareStatement("select reserved1 from bctemp where bctempid = ?");
            // A null or non-numeric bctemp makes new Integer throw, and the catch turns that into
            // 0, the same value as a template without a row.
            cst.setInt(1, new Integer(bctemp).intValue());
            ResultSet rs = cst.executeQuery();
            int len = rs.next() ? rs.getInt(1) : 0;
            cst.close();
            return len;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error(e);
            return 0;
        }
    }
}

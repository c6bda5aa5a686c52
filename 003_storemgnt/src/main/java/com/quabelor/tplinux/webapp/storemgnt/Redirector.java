/*
 * Chooses, for each store-management request, which page and parameters are actually processed, by
 * looking at the page name and the id parameter and querying the database. redirect handles delete
 * confirmations, per-form defaults, and the switch between list, single-entry and creation pages
 * according to how many rows a table holds. For that it uses RedirectNextPage to count rows and
 * SubAppSMRedirect.getPageInfo for page metadata. redirectPostValid takes a validated request,
 * flips KPS key pages between their A/B or P variants and sets the backstep and save flags.
 * checkBctempID and getBctempID compare field-position keys of bar code templates and report a
 * clash when one key is a prefix of another of the same type.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * All methods are static and the class keeps no state of its own apart from a constant string;
 * each call works on the passed CRequest, which it either changes in place or replaces with a new
 * CRequest built from a URL.
 */
public class Redirector
{
    static String SVNid = "SVN$Id: Redirector.java 9155 2008-08-26 10:05:10Z wolfgang $";

    /**
    * decides where a request of the store management is redirected to
    * @param a_httpRequest the incoming request
    * @param a_dbConnection database connection
    * @return the request to process
    */
    public static CRequest redirect(CRequest a_httpRequest, Connection a_dbConnection) throws Exception
    {
        // The page is read before the id check because delete pages are dispatched on the page
        // name alone and return before any id is required.
        String sPage   = a_httpRequest.getPageInSubApp();
        boolean blPageFound = false;
        // Reused query buffer: only the MEcoupprintNew branch and the SMMDpinMnt branch fill it,
        // and the former returns, so the latter starts from an empty buffer.
        StringBuffer sbQuery = new StringBuffer();

        // get the correct beforeDelete
        if (sPage.endsWith("Delete.html") || sPage.endsWith("delete.html"))
        {
            // Delete pages of any other family fall through both tests and are returned exactly as
            // they came.
            if (sPage.startsWith("MEcoupprint"))
            {
                String sPrintLayoutId = (String) a_httpRequest.getParameter  ("printlayout");

                // A print layout can be referenced from three discount rule tables, so three
                // queries are passed; index i of the query, value and label arrays belongs
                // together.
                String[] asQuery       = {"select ruleidentifier_id from disc_rultd where printlayout_id=? order by ruleidentifier_id",
                                          "select ruleidentifier_id from disc_rulld where printlayout_id=? order by ruleidentifier_id",
                                          "select distinct ruleidentifier_id from disc_rulcd where printlayout_id=? order by ruleidentifier_id"};
                // Each query gets its own value array because its placeholders are bound
                // separately; all three bind the same layout id to their single placeholder.
                String[][] asQueryValues = {{sPrintLayoutId},{sPrintLayoutId},{sPrintLayoutId}};
                String[] asQueryFields = {"i18n:pl_referenced_td:i18n:: ", ":i18n:pl_referenced_ld:i18n:: ", ":i18n:pl_referenced_cd:i18n:: "};

                // The returned request replaces the incoming one; what it carries is decided by
                // BASE.getReturnPresentationDelete from the three parallel arrays.
                a_httpRequest = BASE.getReturnPresentationDelete  (asQuery,asQueryValues,asQueryFields, a_httpRequest,a_dbConnection);
            }
            else if (sPage.startsWith("MEcoupBctemp"))
            {
                String sBctempId = (String) a_httpRequest.getParameter  ("bctempid");

                // For a bar code template the only referencing table checked is disc_plm, giving
                // the descriptions of the print layouts that use the template, ordered by layout
                // id.
                String[] asQuery       = {"select description from disc_plm where bctemp_id=? order by printlayout_id"};
                String[][] asQueryValues = {{sBctempId}};
                String[] asQueryFields = {"i18n:bctemp_referenced_pl:i18n:: "};

                a_httpRequest = BASE.getReturnPresentationDelete  (asQuery,asQueryValues,asQueryFields, a_httpRequest,a_dbConnection);
            }

            // Every delete page returns here, so none of the id-based rules below ever apply to
            // it.
            return a_httpRequest;
        }

        String contextPath = a_httpRequest.getRequest().getContextPath();
        // The second element of the locale array from BASE.getLocales is the locale text that
        // restricts the header, banner, command and literal counts further down.
        String sLocale   = (String) BASE.getLocales (a_dbConnection, a_httpRequest.getSession(), null)[1];

        // Rebuilt URLs are made from context path and this sub-application, so the new request
        // stays in the same sub-application; only the terminal map, bar code and MSR template
        // pages are hard-wired to /storemgnt.
        String sSubApp = a_httpRequest.getSubApp ();
        String sMain = "";
        String sRdrct="";

        String sPageListNew = "";
        String sPageNew     = "";
        String sKeyNmbrNew  = "";
        String sTitleNew    = "";

        String sPageInSubApp= a_httpRequest.getPageInSubApp();
        String sId              = a_httpRequest.getParameter("id");

        // Without an id no rule below can match, so the request passes unchanged; from here on sId
        // is non-null.
        if (sId == null)
            return a_httpRequest;

        // the create form of a media (group) in use, where its save leads, opens the media (group) on its own form
        if (sPageInSubApp.equals("formular.html") && (sId.equals("SMMMmediahandMedia1SaveAs") || sId.equals("SMMMmediahandGroups1SaveAs")))
        {
            // The id decides both the key column and the table: media ids use medcurrnmbr on
            // media, group ids use mediagrpid on medgrp. The save-as form sends the key in a
            // parameter with the suffix _saveas.
            String sKey = sId.startsWith("SMMMmediahandMedia") ? "medcurrnmbr" : "mediagrpid";
            // Comparing key::text with the string parameter avoids parsing it; a non-numeric or
            // absent value matches no row and the request passes on.
            PreparedStatement psUsed = a_dbConnection.prepareStatement("select 1 from " + (sKey.equals("medcurrnmbr") ? "media" : "medgrp") + " where used != '0' and " + sKey + "::text=?");
            psUsed.setString(1, a_httpRequest.getParameter(sKey + "_saveas"));
            // When the entered key belongs to a record whose used flag is not '0', the form of
            // that existing record is opened instead. Example: id SMMMmediahandMedia1SaveAs with
            // medcurrnmbr_saveas=7 leads to formular.html with id=SMMMmediahandMedia1 and
            // medcurrnmbr=7.
            if (psUsed.executeQuery().next())
                return new CRequest(contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.MappingTool&id=" + sId.replace("SaveAs", "") + "&" + sKey + "=" + a_httpRequest.getParameter(sKey + "_saveas"));
        }
        // the exchange-rate and denomination pages show a media of their list: the one asked for, else the first their arrows browse
        if (sPageInSubApp.equals("formular.html") && (sId.equals("SMMMmediahandXchangerate1") || sId.equals("SMMMmediahandDenom1")))
        {
            // setIdSpecificQuery has to run first: it fills the static BrowseHelper.query that the
            // next statement wraps as a subquery, so the list read here is the one for this id.
            BrowseHelper.setIdSpecificQuery(sId, a_httpRequest);
            // Ordering by the comparison descending puts the requested medcurrnmbr first when it
            // is in the list, because true sorts after false; otherwise the lowest medcurrnmbr
            // comes first. Example: list 3, 5, 9 and request 5 yields 5; request 4 yields 3.
            PreparedStatement psList = a_dbConnection.prepareStatement("select medcurrnmbr from (" + BrowseHelper.query + ") l order by medcurrnmbr::text=? desc, medcurrnmbr limit 1");
            psList.setString(1, a_httpRequest.getParameter("medcurrnmbr"));
            ResultSet rsList = psList.executeQuery();
            // An empty list sets medcurrnmbr to an empty string instead of keeping the requested
            // value.
            a_httpRequest.replaceParameter("medcurrnmbr", rsList.next() ? rsList.getString(1) : "");
        }

        boolean debugStatus = false;
        if (debugStatus)
            System.out.println("Redirector for storemgnt is called: id = "+sId);

        // check for non-ip steering redirects like MEemp
        if(sPageInSubApp.equals("CMEempReset.html") || (sPageInSubApp.equals("formular.html") && sId.startsWith("MEemp")))
        {
            // Only the first employee form gets the PIN default; other MEemp ids and
            // CMEempReset.html return unchanged at the end of this block.
            if ((sId.equals("MEemp_f1")) )
            {
                String sValue = a_httpRequest.getParameter("genpin_store");
                // A present genpin_store means the defaults are not set again; since the step
                // below writes genpin_store itself, a later pass over the same request stops here.
                if (sValue != null)
                    return a_httpRequest;

                sValue = a_httpRequest.getParameter("empnmbr");
                if ((sValue == null) || (sValue.equals("")))
                    return a_httpRequest;

                // Only a value that parses as a long is looked up; a non-numeric employee number
                // returns the request unchanged without any query.
                try
                {
                    Long.parseLong(sValue);
                }
                catch (Exception a_err)
                {
                    return a_httpRequest;
                }

                PreparedStatement psEmployee = a_dbConnection.prepareStatement("select * from employee where empnmbr=?");
                // Prepared up front but executed only when the employee does not exist yet; it
                // reads the fifth character of the bits column of one configuration row.
                PreparedStatement psScf = a_dbConnection.prepareStatement("select substring(bits from 5 for 1) from scf where structmember='gstScfParam.uchYesNoSet' and index=8");

                psEmployee.setString(1, sValue);
                ResultSet rsEmployee = psEmployee.executeQuery();
                if (rsEmployee.next() == false) // employee not available, get scf value
                {
                    ResultSet rsScf = psScf.executeQuery();
                    if (rsScf.next() == true)
                    {
                        sValue = rsScf.getString(1);
                        // Only a '1' in that position switches PIN generation on for a new
                        // employee: genpin becomes 1 and genpin_store 0. A missing row or another
                        // character leaves both parameters as they were.
                        if (sValue.charAt(0) == '1')
                        {
                            a_httpRequest.replaceParameter("genpin", "1");
                            a_httpRequest.replaceParameter("genpin_store", "0");
                        }
                    }
                }
            }
            return a_httpRequest;
        }

        if (sPageInSubApp.equals("MEcoupBctempNewsave.html"))
        {
            // Other ids on this save page are not returned here and continue to the generic rules
            // below.
            if (sId.equals("MEcoupBctempNew"))
            {
                // bctemptype must be present and numeric; parseInt throws otherwise and the
                // exception leaves the method.
                int bctemptype = Integer.parseInt (a_httpRequest.getParameter  ("bctemptype"));

                // Types 4 and 5 are checked by supplier number; for every other type this create
                // step adds no check.
                if ((bctemptype == 4) || (bctemptype == 5))
                {
                    String sBctempsupplno = (String) a_httpRequest.getParameter  ("bctempsupplno");
                    PreparedStatement psCoupon = a_dbConnection.prepareStatement ("select * from disc_bcm where bctemp_type=? and bctemp_supplno=?");
                    psCoupon.setInt    (1,bctemptype);
                    psCoupon.setString (2,sBctempsupplno);
                    ResultSet rsCoupon = psCoupon.executeQuery ();

                    // An existing template of the same type with this supplier number blocks the
                    // creation: an error naming that template is added and the page of the request
                    // is switched back to the form.
                    if (rsCoupon.next() == true)
                    {
                        a_httpRequest.addParameter("bctempsupplno_error","i18n:supplno_already_used:i18n: "+rsCoupon.getString("bctemp_desc"));
                        a_httpRequest.setPage ("/"+a_httpRequest.getSubApp()+"/formular.html");
                    }
                }
                return a_httpRequest;
            }
        }
        else if (sPageInSubApp.equals("MEcoupBctempSave.html"))
        {
            // Both values must be numeric or parseInt throws; on this page the type arrives as
            // bctemptypeno, not as bctemptype as on the create page.
            int bctempid = Integer.parseInt (a_httpRequest.getParameter  ("bctempid"));
            int bctemptype = Integer.parseInt (a_httpRequest.getParameter  ("bctemptypeno"));

            // Types 4 and 5 skip the field-key check that every other type gets on save.
            if ((bctemptype != 4) && (bctemptype != 5))
            {
                // check field index
                int iFieldCount = 1;
                String sFieldType;

                // Collects the key that checkBctempID compares with the keys rebuilt from the
                // stored templates.
                StringBuffer sbFieldDbId = new StringBuffer ();


                while (true)
                {
                    // Collects the fieldindex values of consecutive fields of type "15" or "11", starting
                    // at field 1 and stopping at the first missing or other type. fieldtype_1=15
                    // with index 3 and fieldtype_2=15 with index 12, then fieldtype_3=2, gives the
                    // key 312.
                    sFieldType = a_httpRequest.getParameter ("fieldtype_"+iFieldCount);

                    if (sFieldType == null || (!sFieldType.equals ("15") && !sFieldType.equals ("11")))
                        break;

                    sbFieldDbId.append (a_httpRequest.getParameter ("fieldindex_"+iFieldCount));
                    iFieldCount++;
                }
                // The request comes back with fieldindex_1_error and the form page when the key
                // clashes with another template of the same type, otherwise unchanged.
                a_httpRequest = checkBctempID (sbFieldDbId.toString (), bctempid, bctemptype, a_httpRequest, a_dbConnection);
            }
            return a_httpRequest;
        }


        if (sPageInSubApp.equals("formular.html"))
        {
            if (sId.startsWith("KPS"))
            {
                String sCallField = a_httpRequest.getParameter("callField");
                String sCallFieldValue = a_httpRequest.getParameter("callFieldValue");
                String sKpsKeyDefs = a_httpRequest.getParameter("kpskeydefs");
                // The part of the id after KPS, e.g. 63A for KPS63A, so it can be compared with
                // the key definition chosen in kpskeydefs.
                String sKeyDef = sId.substring("KPS".length());

                // another key definition was chosen in the kpskeydefs field
                if (sCallField != null && sCallField.equals("kpskeydefs") && sCallFieldValue != null
                    && !sCallFieldValue.equals(sKpsKeyDefs) && !sKeyDef.equals(sKpsKeyDefs))
                {
                    // Switches the id to the newly chosen key definition, e.g. kpskeydefs=45 turns
                    // KPS63A into KPS45. The request stays as it is when the call did not come
                    // from that field or the id already matches.
                    a_httpRequest.replaceParameter("id","KPS"+sKpsKeyDefs);
                }
                return a_httpRequest;
            }
            else if (sId.equals("SMTmasterDataImport") || sId.equals("SMTmasterDataLocalImport") ||
                     sId.equals("SMTposDataImport") || sId.equals("SMTposDataLocalImport"))
            {
                String sNewId = sId;
                // Local ids carry Local in their name; comparing that with the chosen source
                // decides whether the id must change.
                boolean blLocalId = (sId.indexOf("Local") != -1);
                boolean blLocalSource = true;

                // every source except 2 selects the local import
                if (a_httpRequest.getParameter("source") != null && a_httpRequest.getParameter("source").equals("2"))
                    blLocalSource = false;

                // Examples: SMTmasterDataImport without source=2 becomes SMTmasterDataLocalImport;
                // SMTposDataLocalImport with source=2 becomes SMTposDataImport. When id and source
                // already agree, nothing changes.
                if (blLocalId != blLocalSource)
                {
                    if (blLocalSource)
                        sNewId = sId.replaceAll("Import","LocalImport");
                    else
                        sNewId = sId.replaceAll("Local","");
                }

                if (!sNewId.equals(sId))
                    a_httpRequest.replaceParameter("id",sNewId);

                return a_httpRequest;
            }
            else if (sId.equals("MEcoupprint1"))
            {
                // An empty disc_plm table means there is no print layout to show, so the id
                // switches to the creation form; with rows present the request is not returned
                // here and runs on through the generic rules.
                PreparedStatement psDislc = a_dbConnection.prepareStatement("select count(*) from disc_plm");
                ResultSet rsDislc = psDislc.executeQuery();
                rsDislc.next();
                if (rsDislc.getInt(1) == 0)
                {
                    a_httpRequest.replaceParameter("id","MEcoupprintNew");
                    return a_httpRequest;
                }
            }
            else if (sId.equals("MEcoupprintNew"))
            {
                sbQuery.delete(0,sbQuery.length());
                sbQuery.append("select number from seq where number>0 ");
                // Finds the smallest positive number from seq that is not yet a printlayout_id:
                // with layouts 1, 2 and 4 it yields 3, provided seq holds those numbers. The
                // to_number format '999' reads ids of up to three digits.
                sbQuery.append("except select to_number(printlayout_id::varchar,'999') from disc_plm order by number limit 1");

                PreparedStatement psDislc = a_dbConnection.prepareStatement(sbQuery.toString());
                ResultSet rsDislc = psDislc.executeQuery();
                String iPrtlytUnused = null;
                // iPrtlytUnused stays null when seq offers no free number.
                if ( rsDislc.next() )
                    iPrtlytUnused = rsDislc.getString(1);

                // The request continues as the edit form of the new layout, carrying its number in
                // printlayout.
                a_httpRequest.replaceParameter("id","MEcoupprint1");
                a_httpRequest.addParameter("printlayout",iPrtlytUnused );

                PreparedStatement psDiscplm = a_dbConnection.prepareStatement("select * from disc_plm where printlayout_id=?");
                psDiscplm.setString(1,iPrtlytUnused);

                // A row holding only the layout id is inserted when none exists yet, so the edit
                // form finds a record; the existence check keeps a repeated call from inserting
                // the same id twice.
                if (psDiscplm.executeQuery().next() == false)
                {
                    PreparedStatement psInsert = a_dbConnection.prepareStatement("insert into disc_plm values (?)");
                    psInsert.setString(1,iPrtlytUnused);
                    psInsert.executeUpdate();
                }
                return a_httpRequest;
            }
            else if (sId.equals("MEcoupBctemp"))
            {
                PreparedStatement psDiscbcm = a_dbConnection.prepareStatement("select count(*) from disc_bcm");
                ResultSet rsDiscbcm = psDiscbcm.executeQuery();
                rsDiscbcm.next();

                // No templates at all switch the id to the creation form.
                if (rsDiscbcm.getInt(1) == 0)
                    a_httpRequest.replaceParameter("id","MEcoupBctempNew");
                // the hooks of the fields read the template's type and its field types from the request
                else if (a_httpRequest.getParameter("bctemptypeno") == null)
                {
                    // Runs only while bctemptypeno is absent, so a resubmitted form keeps its own
                    // values; bctempid must be numeric. Each row writes the same type into
                    // bctemptypeno and adds one fieldtype_<n>, e.g. field 2 of type 15 adds
                    // fieldtype_2=15.
                    PreparedStatement psFields = a_dbConnection.prepareStatement("select bctemp_type, bctemp_field, bctempfieldtype from disc_bcm left join disc_bc using (bctemp_id) where bctemp_id=?");
                    psFields.setInt(1, Integer.parseInt(a_httpRequest.getParameter("bctempid")));
                    ResultSet rsFields = psFields.executeQuery();
                    while (rsFields.next())
                    {
                        a_httpRequest.replaceParameter("bctemptypeno", rsFields.getString(1));
                        a_httpRequest.addParameter("fieldtype_" + rsFields.getString(2), rsFields.getString(3));
                    }
                }

                // Both outcomes return here, so MEcoupBctemp never reaches the generic rules.
                return a_httpRequest;
            }
        }


        // Collects the target URL when a generic rule below builds a new request from context
        // path, sub-application and the formular.html?id= prefix held in Nxt.
        StringBuffer sbPageToShow = new StringBuffer();

        int iTestLoop = 1;
        boolean blTestLoop=false;
        // These codes go to SubAppSMRedirect.getPageInfo and are compared with RedirectNextPage's
        // result, which is 2 for more rows than selectMax and 3 for no rows, so they match
        // iTestActive and iTestInactive.
        int iTestPhase=1;
        int iTestActive=2;
        int iTestInactive=3;
        int iTestAll=4;
        String sTable="";
        String sLogic="";
        String sTest="";
        String sTail="";
        String Nxt = "/formular.html?id=";
        // Cleared only by the hierarchy-level check, which skips the page lookup for a level that
        // cannot be selected.
        boolean blSqlBreak=true;



        if (blTestLoop) {
            System.out.println("*********** Entering Redirect class is called with id"+sId+"********************" );
        }
        // Selectors for the kind of page information requested for the id: main page, lists,
        // creation page, title, key name, texts and redirect page.
        int iGetMain=0;
        int iGetPageList    =1;
        int iGetPageNew     =2;
        int iGetPageListNew =3;
        int iGetTitle       =4;
        int iGetKeyNmbrNew  =5;
        int iGetTextOk      =6;
        int iGetText        =7;
        int iGetNVRAMinfo   =8;
        int iGetTitleNew    =9;
        int iGetRedirect    =10;
        if ((sId.startsWith("SMMDhierarchyLevel1")) ||
            (sId.startsWith("SMMDhierarchyLevel2")) ||
            (sId.startsWith("SMMDhierarchyLevel3")))
        {

            int iKey=0;
            int iLevel = 1;
            // Reads a digit from the id: before a trailing s, before a trailing sNew, else the
            // last character. Ids ending in 2s, 2sNew or 2 all give 2; parseInt throws when that
            // character is not a digit.
            if (sId.endsWith("s"))
                iKey = Integer.parseInt(sId.substring(sId.length()-2,sId.length()-1));
            else if (sId.endsWith("sNew"))
                iKey = Integer.parseInt(sId.substring(sId.length()-5,sId.length()-4));
            else // new
                iKey = Integer.parseInt(sId.substring(sId.length()-1));

            if (sId.startsWith("SMMDhierarchyLevel1"))
                iLevel = 1;
            else if (sId.startsWith("SMMDhierarchyLevel2"))
                iLevel = 2;
            else // level3
                iLevel = 3;

            // The configured number replaces the digit read above whenever the query returns a
            // row, the last row winning; the digit from the id is kept only when no row exists.
            PreparedStatement ps = a_dbConnection.prepareStatement("select number from scf where structmember= 'gstBcfParam.uchChar' and index=4");
            ResultSet resultSet = ps.executeQuery();
            while(resultSet.next())
            {
                iKey = resultSet.getInt(1);
            }

            // A value below the level of the requested page blocks it: with value 2, a Level3 id
            // leads to main.html with title NoSelectionPossible, and the page lookup below is
            // skipped.
            if (iKey < iLevel)
            {
                blSqlBreak = false;
                a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/main.html?title=i18n:NoSelectionPossible");
            }
        }

        // Every SMMD id that passed the level check looks up its page information; an empty main
        // page leaves blPageFound false.
        if ((sId.startsWith("SMMD")) && blSqlBreak)
        {
            if (blTestLoop) {
                System.out.println ("*********** Entering Redirect class is called with id"+sId+"********************"  );
            }

            if (blTestLoop) {
                System.out.println ("*********** sttttmain Entered Redirect class is called with id"+sId+"********************"  );
            }

            // The main page, the creation pages, the key name, the new title and the redirect page
            // feed the URLs built once RedirectNextPage has counted the rows.
            sMain = SubAppSMRedirect.getPageInfo(sId,iGetMain,iTestActive,iTestAll,a_dbConnection);
            SubAppSMRedirect.getPageInfo(sId,iGetPageList,iTestActive,iTestAll,a_dbConnection);
            sPageNew = SubAppSMRedirect.getPageInfo(sId,iGetPageNew,iTestActive,iTestAll,a_dbConnection);
            sPageListNew = SubAppSMRedirect.getPageInfo(sId,iGetPageListNew,iTestActive,iTestAll,a_dbConnection);
            SubAppSMRedirect.getPageInfo(sId,iGetTitle,iTestActive,iTestAll,a_dbConnection);
            sKeyNmbrNew = SubAppSMRedirect.getPageInfo(sId,iGetKeyNmbrNew,iTestActive,iTestAll,a_dbConnection);
            SubAppSMRedirect.getPageInfo(sId,iGetTextOk,iTestActive,iTestAll,a_dbConnection);
            SubAppSMRedirect.getPageInfo(sId,iGetText,iTestActive,iTestAll,a_dbConnection);
            SubAppSMRedirect.getPageInfo(sId,iGetNVRAMinfo,iTestActive,iTestAll,a_dbConnection);
            sTitleNew = SubAppSMRedirect.getPageInfo(sId,iGetTitleNew,iTestActive,iTestAll,a_dbConnection);
            sRdrct = SubAppSMRedirect.getPageInfo(sId,iGetRedirect,iTestActive,iTestAll,a_dbConnection);

            if (blTestLoop) {
                System.out.println ("*********** sttttdone Entered Redirect class is called with id"+sId+"********************"  );
            }
            if (sMain.equals("")) {
                blPageFound = false;
            }
            else
            {
                blPageFound = true;
            }
        }

        // These three id families override the looked-up values and force blPageFound to false, so
        // the generic branch further down never runs for them; the first two have their own rules
        // there.
        if (sId.startsWith("SMMDEmpResetCashier"))
        {
            if (blTestLoop) {
                System.out.println ("*********** sttttttt Entered Redirect class is called with id"+sId+"********************"  );
            }
            blPageFound = false;
            // For the reset page, sPageNew becomes SMMDEmpResetCashier1 and the key is empnmbr,
            // while sPageListNew and sTitleNew keep what getPageInfo returned above.
            sTest          = "SMMDEmpResetCashier";
            sMain          = sTest+"main";
            sPageNew       = sTest+"1";
            sKeyNmbrNew = "empnmbr";
            sTable       = "employee";
            sLogic         = "";
            sTail           = " where activepos!=0 ";

            if (blTestLoop) {
                System.out.println ("*********** enddddddd Entered Redirect class is called with id"+sId+"********************"  );
            }
        }

        else if (sId.startsWith("SMMDpinMnt"))
        {
            blPageFound = false;
            sTest          = "SMMDpinMnt";
            sMain          = sTest+"main";
            sPageNew       = sTest+"1";
            sKeyNmbrNew = "empnmbr";
            sTable       = "employee";
            sLogic         = "";
            sTail           = "";
        }
        else if (sId.startsWith("SMMDempNoDelete"))
        {
            blPageFound = false;
            // SMMDempNoDelete only loses the generic branch; no later rule handles it, so its
            // request passes on as the earlier steps left it.
            sTest          = "SMMDempNoDelete";
        }
        if (blTestLoop) {
            System.out.println ("*********** Entered Redirect class is called with id"+sId+"********************"  );
        }
        if (sPageInSubApp.equals("formular.html"))
        {
            // Applies to every id with this prefix, apart from the chain below, so
            // SMGSdataEntrySequence2 is checked here and also gets its own branch further down.
            if (sId.startsWith ("SMGSdataEntrySequence") )
            {
                // fromRpt in the request skips the emptiness check, so the form is kept even when
                // no entry is in use.
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {

                // Counts entries whose used flag is not '0'; none replaces the request by a
                // separate page. The same count-then-replace pattern follows for tax tables,
                // selective accounting, halolalo and restricted sales.
                PreparedStatement ps = a_dbConnection.prepareStatement( "select count(*) from dataent where used!='0'");
                ResultSet rsMain = ps.executeQuery();
                if (rsMain.next())
                {
                    if (rsMain.getInt(1) == 0)
                        a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMGSdataEntrySequence.html");
                }
                }
            }

            // Starts one if-else chain, so at most one of the following branches runs for an id.
            // The terminal map check runs only while no termnmbr is chosen and counts terminals
            // whose posgrpnmbr is not 0.
            if (sId.startsWith ("SMPSposTerminalMap") && a_httpRequest.getParameter ("termnmbr") == null)
            {
                PreparedStatement psPosTermMap = a_dbConnection.prepareStatement( "select count(*) from tcf where posgrpnmbr!=0");
                ResultSet rsPosTermMap = psPosTermMap.executeQuery();
                rsPosTermMap.next();
                if (rsPosTermMap.getInt(1) == 0)
                    a_httpRequest = new CRequest (contextPath + "/storemgnt/CSMPPpostermmap.html");
            }
            else if (sId.startsWith ("SMPSbarCodeTemplates") && a_httpRequest.getParameter ("bctempid") == null)
            {
                PreparedStatement psBCtemp = a_dbConnection.prepareStatement( "select count(*) from bctemp where used!='0'");
                ResultSet rsBCtemp = psBCtemp.executeQuery();
                rsBCtemp.next();
                if (rsBCtemp.getInt(1) == 0)
                    a_httpRequest = new CRequest (contextPath + "/storemgnt/CSMPPbarcode.html");
            }
            else if (sId.startsWith("SMGStaxRatesTables"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement ps = a_dbConnection.prepareStatement( "select count(*) from taxtable where used!='0'");
                    ResultSet rsMain = ps.executeQuery();
                    if (rsMain.next())
                    {
                        if (rsMain.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMGStaxtable.html");
                    }
                }
            }
            else if (sId.equals("SMGSselectiveAcc"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement ps = a_dbConnection.prepareStatement( "select count(*) from itemizer where used!='0'");
                    ResultSet rsMain = ps.executeQuery();
                    if (rsMain.next())
                    {
                        if (rsMain.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMGSselectiveAcc.html");
                    }
                }
            }
            else if (sId.startsWith("SMGShaloLALO"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement ps = a_dbConnection.prepareStatement( "select count(*) from halolalo where used!='0'");
                    ResultSet rsMain = ps.executeQuery();
                    if (rsMain.next())
                    {
                        if (rsMain.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMGShaloLALO.html");
                    }
                }
            }
            else if (sId.startsWith("SMGSrestrictedSales"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement ps = a_dbConnection.prepareStatement( "select count(*) from restrict where used!='0'");
                    ResultSet rsMain = ps.executeQuery();
                    if (rsMain.next())
                    {
                        if (rsMain.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMGSrestrictedSales.html");
                    }
                }
            }
            else if (sId.startsWith ("SMPSmsrTemplates"))
            {
                // isfieldtype5 defaults to 0 whenever the form did not send it, before the
                // used-template check.
                if (a_httpRequest.getParameter ("isfieldtype5") == null)
                    a_httpRequest.addParameter ("isfieldtype5","0");

                if (a_httpRequest.getParameter ("msrtempid") == null)
                {
                    PreparedStatement psPosTermMap = a_dbConnection.prepareStatement( "select count(*) from msrtemp where used!='0'");
                    ResultSet rsPosTermMap = psPosTermMap.executeQuery();
                    rsPosTermMap.next();
                    if (rsPosTermMap.getInt(1) == 0)
                        a_httpRequest = new CRequest (contextPath + "/storemgnt/CSMPSmsrTemplates.html");
                }
            }


            else if (sId.equals("SMPSsmHeader1"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    // The header and trailer pages differ only in the htbptype they count; each
                    // count is limited to the locale read at the start.
                    PreparedStatement psTxtTxtHdr = a_dbConnection.prepareStatement ("select count(*) FROM header where htbptype = 101 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtHdr = psTxtTxtHdr.executeQuery ();

                    if (rsTxtTxtHdr.next() == true)
                    {
                        if (rsTxtTxtHdr.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSsmHeader.html");
                    }
                }
            }
            else if (sId.equals("SMPStmHeader1"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtHdr = a_dbConnection.prepareStatement ("select count(*) FROM header where htbptype = 103 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtHdr = psTxtTxtHdr.executeQuery ();

                    if (rsTxtTxtHdr.next() == true)
                    {
                        if (rsTxtTxtHdr.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPStmHeader.html");
                    }
                }
            }
            else if (sId.equals("SMPSsmTrailer1"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtHdr = a_dbConnection.prepareStatement ("select count(*) FROM header where htbptype = 102 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtHdr = psTxtTxtHdr.executeQuery ();

                    if (rsTxtTxtHdr.next() == true)
                    {
                        if (rsTxtTxtHdr.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSsmTrailer.html");
                    }
                }
            }
            else if (sId.equals("SMPStmTrailer1"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtHdr = a_dbConnection.prepareStatement ("select count(*) FROM header where htbptype = 104 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtHdr = psTxtTxtHdr.executeQuery ();

                    if (rsTxtTxtHdr.next() == true)
                    {
                        if (rsTxtTxtHdr.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPStmTrailer.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSpromoBanner"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) FROM pban where htbpline=0 and htbptype = 105 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSpromoBanner.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSposGroup"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) FROM posgrp where htbpline=0 and htbptype = 111 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSposGroup.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSvalidation"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) FROM postext where type=4 and seq=0 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSvalidation.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSposMacros"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    // Each command page counts rows of command with a non-zero commandnmbr in its
                    // own set of id and case_num values for the current locale; with none, a
                    // separate page for that group replaces the request.
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) from command where commandnmbr !=0 and id<=4 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSposMac.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSposPrintCmds"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) from command where commandnmbr!=0 and id>=5 and ((case_num>=4 and case_num<=10) or case_num in (5,9,13,14,16,45)) and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSposPrn.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSposTermModeCmds"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) from command where commandnmbr!=0 and id>=7 and case_num in (22,23,26,27,33,34,46,51) and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSposTMC.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSuserDefinedMgrCmds"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) from command where commandnmbr!=0 and case_num>=65 and case_num<=80 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSuserDefCmd.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSsalesAssistantCmds"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) from command where commandnmbr!=0 and case_num in (17,18,19)  and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSsalesAssCmd.html");
                    }
                }
            }
            else if (sId.startsWith("SMPSposMaintenanceCmds"))
            {
                if (a_httpRequest.getParameter ("fromRpt") == null)
                {
                    PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(*) from command where commandnmbr!=0 and case_num in (12,15,20,21,24,25,32,43,44,47,48,49,50) and id>=6 and locale ='"+sLocale+"'");
                    ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();

                    if (rsTxtTxtBan.next() == true)
                    {
                        if (rsTxtTxtBan.getInt(1) == 0)
                            a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/CSMPSposMntCmd.html");
                    }
                }
            }
            else if (sId.equals("SMPSposMessages"))
            {
                // The literal pages choose between two forms by size: more rows than selectMax
                // leads to the id with suffix 1, otherwise the plain id. Example: selectMax 100
                // and 480 literals give SMPSposMessages1.
                int iSelectMax = getSelectMax (a_dbConnection);

                // With no row, count is 0 and min is SQL NULL, which getInt returns as 0, so
                // poslitsid=0 is passed on.
                PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(poslitsid),min(poslitsid) from poslits where poslitsid!=0 and locale='"+sLocale+"'");
                ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();
                rsTxtTxtBan.next();
                int iCount = rsTxtTxtBan.getInt(1);
                int iPoslitsid = rsTxtTxtBan.getInt(2);

                // A non-blank poslitsid from the request overrides the minimum; it must be numeric
                // or parseInt throws.
                if (a_httpRequest.getParameter("poslitsid")!=null && !a_httpRequest.getParameter("poslitsid").trim().equals(""))
                    iPoslitsid = Integer.parseInt(a_httpRequest.getParameter("poslitsid"));

                if (iCount > iSelectMax)
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.poslit&id=SMPSposMessages1&poslitsid="+iPoslitsid);
                else
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.poslit&id=SMPSposMessages&poslitsid="+iPoslitsid);
            }
            else if (sId.equals("SMPSposMessages1"))
            {
                // A poslitsid that does not parse as an integer sends the form back as
                // SMPSposMessages0 with poslitsid_error set; a missing one is left alone.
                if (a_httpRequest.getParameter("poslitsid")!=null ){
                    try{
                        new Integer(a_httpRequest.getParameter("poslitsid"));
                    }catch(Exception err){
                        a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?id=SMPSposMessages0&poslitsid_error=1-480..Only");
                    }
                }
            }
            // poslitue.xml
            else if (sId.equals("SMPSuserExit"))
            {
                // Same as SMPSposMessages, but on the poslitue table with the SMPSuserExit ids.
                int iSelectMax = getSelectMax (a_dbConnection);

                PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(poslitsid),min(poslitsid) from poslitue where poslitsid!=0 and locale='"+sLocale+"'");
                ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();
                rsTxtTxtBan.next();
                int iCount = rsTxtTxtBan.getInt(1);
                int iPoslitsid = rsTxtTxtBan.getInt(2);

                if (a_httpRequest.getParameter("poslitsid")!=null && !a_httpRequest.getParameter("poslitsid").trim().equals(""))
                    iPoslitsid = Integer.parseInt(a_httpRequest.getParameter("poslitsid"));

                if (iCount > iSelectMax)
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.poslitue&id=SMPSuserExit1&poslitsid="+iPoslitsid);
                else
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.poslitue&id=SMPSuserExit&poslitsid="+iPoslitsid);
            }
            // poslitmf.xml
            else if (sId.equals("SMPSmodularFiscal"))
            {
                // Same as SMPSposMessages, but on the poslitmf table with the SMPSmodularFiscal
                // ids.
                int iSelectMax = getSelectMax (a_dbConnection);

                PreparedStatement psTxtTxtBan = a_dbConnection.prepareStatement ("select count(poslitsid),min(poslitsid) from poslitmf where poslitsid!=0 and locale='"+sLocale+"'");
                ResultSet rsTxtTxtBan = psTxtTxtBan.executeQuery ();
                rsTxtTxtBan.next();
                int iCount = rsTxtTxtBan.getInt(1);
                int iPoslitsid = rsTxtTxtBan.getInt(2);

                if (a_httpRequest.getParameter("poslitsid")!=null && !a_httpRequest.getParameter("poslitsid").trim().equals(""))
                    iPoslitsid = Integer.parseInt(a_httpRequest.getParameter("poslitsid"));

                if (iCount > iSelectMax)
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.poslitmf&id=SMPSmodularFiscal1&poslitsid="+iPoslitsid);
                else
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?redirectClass=com.%2B.poslitmf&id=SMPSmodularFiscal&poslitsid="+iPoslitsid);
            }
            else if (sId.startsWith("SMPSbarCodeTemplates"))
            {
                // A changed template selection, bctempid differing from tempbctempid or
                // tempbctempid missing, reopens page 1 for the new template with tempbctempid set
                // to it, so the next submit passes this test.
                if (!a_httpRequest.getParameter("bctempid").equals(a_httpRequest.getParameter("tempbctempid")))
                {
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?id=SMPSbarCodeTemplates1&bctempid="+a_httpRequest.getParameter("bctempid")+"&tempbctempid="+a_httpRequest.getParameter("bctempid"));
                }
                else if (sId.equals("SMPSbarCodeTemplates2") && (a_httpRequest.getParameter("bctemptype").equals("125") ||  a_httpRequest.getParameter("bctemptype").equals("126") || a_httpRequest.getParameter("bctemptype").equals("127") || a_httpRequest.getParameter("bctemptype").equals("138")))
                {
                    // On page 2, these four bctemptype values switch to the variant page 2_1,
                    // carrying id, description, type, stored type and tempbctempid in the URL.
                    a_httpRequest = new CRequest (contextPath + "/" + sSubApp + "/formular.html?id=SMPSbarCodeTemplates2_1&bctempid="+a_httpRequest.getParameter("bctempid")+"&bctempdesc="+a_httpRequest.getParameter("bctempdesc")+"&bctemptype="+a_httpRequest.getParameter("bctemptype")+"&bctemptype_store="+a_httpRequest.getParameter("bctemptype_store")+"&tempbctempid="+a_httpRequest.getParameter("tempbctempid"));
                }
            }

            else if (sId.equals("SMGSdataEntrySequence2"))
            {
                int mEntr = 0;
                int sEntr = 0;

                try
                {
                    // Both counts default to 0; if the first parses and the second does not, mEntr
                    // keeps its value and sEntr stays 0.
                    mEntr = Integer.parseInt (a_httpRequest.getParameter ("number"));
                    sEntr = Integer.parseInt (a_httpRequest.getParameter ("number_store"));
                }
                catch (Exception err)
                {
                }

                // When the entry count grew, each new entry gets lower and upper bounds of 0
                // unless the form sent them. Example: number=5 and number_store=3 add delower_4,
                // deupper_4, delower_5 and deupper_5.
                if (mEntr > sEntr)
                {
                    for (int iEntr = (sEntr+1); iEntr<=mEntr; iEntr++)
                    {
                        if (a_httpRequest.getParameter ("delower_"+iEntr) == null)
                            a_httpRequest.addParameter ("delower_"+iEntr,"0");
                        if (a_httpRequest.getParameter ("deupper_"+iEntr) == null)
                            a_httpRequest.addParameter ("deupper_"+iEntr,"0");
                    }
                }
                else if (mEntr == sEntr)
                {
                    // With both counts 0, default bounds for entry 1 are added only when the form
                    // has no delower_1 and dataent_remain holds no row with subid 1 for this
                    // sequence.
                    if (mEntr == 0)
                    {
                        if (a_httpRequest.getParameter ("delower_1") == null)
                        {
                            PreparedStatement psRemain = a_dbConnection.prepareStatement ("select * from dataent_remain where dataentseq::varchar=? and subid=1");
                            psRemain.setString (1, a_httpRequest.getParameter ("dataentseq"));
                            ResultSet rsRemain = psRemain.executeQuery ();
                            if (rsRemain.next() == false)
                            {
                                a_httpRequest.addParameter ("delower_1","0");
                                a_httpRequest.addParameter ("deupper_1","0");
                            }
                        }
                    }
                }
            }
        }

        if (blTestLoop)
            System.out.println ("blPageFound = "+blPageFound + " sPageMain = "+sMain+ " sPageListNew = "+sPageListNew);

        // True only for SMMD ids with page information outside the three overridden families.
        // Result 2 opens formular.html?id=<sPageNew>&<sKeyNmbrNew>=<sTitleNew>; result 3 opens the
        // redirect page with newEntryHref pointing at the list creation form; result 1 leaves the
        // request unchanged.
        if (blPageFound)
        {
            int iRetval = RedirectNextPage (a_httpRequest, a_dbConnection);

            sbPageToShow.append (contextPath);
            sbPageToShow.append ("/").append (sSubApp);
            sbPageToShow.append (Nxt);

            if (iRetval == iTestActive)
                a_httpRequest = new CRequest (sbPageToShow.append (sPageNew).append ("&").append(sKeyNmbrNew).append("=").append(sTitleNew).toString ());
            else if (iRetval == iTestInactive)
            {
                a_httpRequest = new CRequest (contextPath + "/" + sSubApp
                                         + "/" + sRdrct);
                a_httpRequest.addParameter ("newEntryHref", "formular.html?id="+sPageListNew+"&redirectClass=com.%2B.SubAppSMRedirect");
            }
        }

        else if (sPageInSubApp.equals("formular.html"))
        {
            // The reset page: result 3 opens the list form with listReport=true; result 2 opens
            // SMMDEmpResetCashier1 for the given empnmbr, or the creation page with
            // empnmbr=<sTitleNew> when none is given. Result 1 leaves the request as it is.
            if (sId.startsWith("SMMDEmpResetCashier"))
            {
                if (blTestLoop) {
                    System.out.println ("Looking for redirect for resetcashier... val = "+a_httpRequest.getParameter("empnmbr") );
                }
                int iRetval = RedirectNextPage (a_httpRequest, a_dbConnection);

                if (blTestLoop) {
                    System.out.println ("iRetval for resetcashier is " + iRetval);
                }
                if (iRetval == iTestInactive)
                {
                    if (blTestLoop) {
                        System.out.println ("No Active Employee found." );
                    }
                    sbPageToShow.append (contextPath);
                    sbPageToShow.append ("/").append (sSubApp);
                    sbPageToShow.append (Nxt);
                    a_httpRequest = new CRequest (sbPageToShow.append (sPageListNew).append ("&redirectClass=com.%2B.SubAppSMRedirect&listReport=true").toString ());
                }
                else if (iRetval == iTestActive)
                {
                    if (blTestLoop) {
                        System.out.println ("next of pre or new or something");
                    }
                    if (a_httpRequest.getParameter("empnmbr") == null)
                    {
                        if (blTestLoop) {
                            System.out.println ("empnmbr is null here");
                        }
                        sbPageToShow.append (contextPath);
                        sbPageToShow.append ("/").append (sSubApp);
                        sbPageToShow.append (Nxt);
                        a_httpRequest = new CRequest (sbPageToShow.append (sPageNew).append ("&").append(sKeyNmbrNew).append("=").append(sTitleNew).toString ());
                    }
                    else
                    {
                            if (blTestLoop) {
                            System.out.println ("Redirecting to cashier1 with ");
                        }
                        a_httpRequest = new CRequest (contextPath + "/" + sSubApp + Nxt+"SMMDEmpResetCashier1"+"&redirectClass=com.%2B.SubAppSMRedirect&empnmbr="+a_httpRequest.getParameter("empnmbr"));
                    }
                }
            }
            else if (sId.startsWith("SMMDpinMnt"))
            {
                // check if only operator assignement is allowed
                sbQuery.append("select substring(bits from 4 for 1) from scf where structmember='gstScfParam.uchYesNoSet' and index=10");
                PreparedStatement psPinOpOnly = a_dbConnection.prepareStatement (sbQuery.toString ());

                ResultSet rsPinOpOnly = psPinOpOnly.executeQuery ();
                if (rsPinOpOnly.next() == true)
                {
                    // The fourth character of the bits column is read as an int and compared with
                    // iTestLoop, which holds 1; a 1 sends the request to SMMDpinMntMulti without
                    // counting rows. No row leaves the request unchanged.
                    if (rsPinOpOnly.getInt(1) == iTestLoop)
                    {
                        // assign only operator pin
                        if (blTestLoop) {
                            System.out.println ("Allow only Operator assignment of PIN is TRUE");
                        }
                        a_httpRequest = new CRequest (contextPath + "/" + sSubApp + Nxt+"SMMDpinMntMulti");
                    }
                    else
                    {
                        if (blTestLoop) {
                            System.out.println ("Looking for redirect for PIN Mnt... val = "+a_httpRequest.getParameter("empnmbr") );
                        }
                        int iRetval = RedirectNextPage (a_httpRequest, a_dbConnection);

                        if (iRetval == iTestInactive)
                        {
                            if (blTestLoop) {
                                System.out.println ("No Active Employee found." );
                            }
                            sbPageToShow.append (contextPath);
                            sbPageToShow.append ("/").append (sSubApp);
                            sbPageToShow.append (Nxt);
                            a_httpRequest = new CRequest (sbPageToShow.append (sPageListNew).append ("&redirectClass=com.%2B.SubAppSMRedirect&listReport=true").toString ());
                        }
                        else if (iRetval == iTestActive && !sId.startsWith("SMMDpinMnt1"))
                        {
                            if (a_httpRequest.getParameter("empnmbr") == null)
                            {
                                if (blTestLoop) {
                                    System.out.println ("empnmbr is null here");
                                }
                                sbPageToShow.append (contextPath);
                                sbPageToShow.append ("/").append (sSubApp);
                                sbPageToShow.append (Nxt);
                                a_httpRequest = new CRequest (sbPageToShow.append (sPageNew).append ("&").append(sKeyNmbrNew).append("=").append(sTitleNew).toString ());
                            }
                            else
                            {
                                if (blTestLoop) {
                                    System.out.println ("Redirecting to PinMnt1 with ");
                                }
                                a_httpRequest = new CRequest (contextPath + "/" + sSubApp + Nxt+"SMMDpinMnt1"+"&redirectClass=com.%2B.SubAppSMRedirect&empnmbr="+a_httpRequest.getParameter("empnmbr"));
                            }
                        }
                    }
                }
            }
        }

        if (blTestLoop)
        {
            System.out.println ("Returning from redir. redirect Class is "+a_httpRequest.getParameter ("redirectClass") );
        }
        if (blTestLoop)
        {
            System.out.println ("a_httpRequest = "+a_httpRequest );
        }
        return a_httpRequest;
    }

    /**
    * decides where a request is redirected to after validation
    * @param a_httpRequest the validated request
    * @param a_dbConnection database connection
    * @return the request to process
    */
    public static CRequest redirectPostValid (CRequest a_httpRequest, Connection a_dbConnection) throws Exception
    {

        boolean blTestLoop=false;
        String sPageInSubApp= a_httpRequest.getPageInSubApp();
        String sId              = a_httpRequest.getParameter("id");
        // The id of the page shown before, used to detect stepping between the variants of one key
        // page.
        String sLastId      = a_httpRequest.getParameter("lastId");

        if (sId == null)
            return a_httpRequest;

        // check for non-ip steering redirects like KPS
        if (sPageInSubApp.equals("formular.html"))
        {

            if (sId.startsWith("KPS"))
            {
                // backstep becomes last for every KPSKeylit page and whenever id and lastId differ
                // only by an A or B suffix in either direction, e.g. id KPS63A after KPS63, or id
                // KPS63 after KPS63B; any other id sets it to no.
                if ( sId.startsWith("KPSKeylit") ||
                     ( (sLastId != null) &&
                     ( (sId.equals(sLastId+"A") ||
                       sId.equals(sLastId+"B") ||
                       sLastId.startsWith(sId+"A") ||
                       sLastId.startsWith(sId+"B") )  )  ) )
                {
                    a_httpRequest.replaceParameter("backstep","last");
                    if (blTestLoop)
                        System.out.println("backstep to last is activated");
                }
                else
                {
                    a_httpRequest.replaceParameter("backstep","no");
                    if (blTestLoop)
                        System.out.println("backstep is disabled");
                }

                // Error parameters are those whose names getParameterNamesLike matches with
                // _error; only the first is printed.
                String[] sErrorParam = a_httpRequest.getParameterNamesLike("_error");
                String sDoSave = "0";

                if(sErrorParam.length>0)
                    System.out.println("Error:"+sErrorParam[0]+"; "+a_httpRequest.getParameter(sErrorParam[0]));


                if(a_httpRequest.getParameter("doSave")!=null)
                    sDoSave = a_httpRequest.getParameter("doSave");

                // if there was no error then do save an return to last page
                if(sDoSave.equals("1")){

                    // A save without errors stops here: the page becomes main.html and defineKey()
                    // from KPSsave.js is requested, so no variant switching happens. With errors
                    // doSave is reset to 0 and processing continues below.
                    if(sErrorParam.length==0){
                        a_httpRequest.setPageInSubApp("main.html");
                        a_httpRequest.replaceParameter("includeJs", "KPSsave.js");
                        a_httpRequest.replaceParameter("callJs", "defineKey()");

                        return a_httpRequest;
                    }else{
                        a_httpRequest.replaceParameter("doSave","0");
                    }
                }

                // areprefixedvalamt KPS63
                if (sId.equals("KPS63A") || sId.equals("KPS63B"))
                {
                    if (blTestLoop)
                        System.out.println("areprefixedvalamt KPS63:"+a_httpRequest.getParameter("areprefixedvalamt"));

                    // An empty or 0 areprefixedvalamt selects variant A; any other value,
                    // including a missing parameter, selects B. The id is replaced only when it
                    // differs; KPS66 below follows the same rule.
                    if ( (a_httpRequest.getParameter("areprefixedvalamt") != null) && ( (a_httpRequest.getParameter("areprefixedvalamt").equals("") || (a_httpRequest.getParameter("areprefixedvalamt").equals("0"))  ) ))
                    {
                        if ( !sId.equals("KPS63A") )
                            a_httpRequest.replaceParameter("id","KPS63A");
                    }
                    else
                    {
                        if ( !sId.equals("KPS63B") )
                            a_httpRequest.replaceParameter("id","KPS63B");
                    }
                }
                else if (sId.equals("KPS66A") || sId.equals("KPS66B"))
                {
                    if (blTestLoop)
                        System.out.println("areprefixedvalamt KPS66:"+a_httpRequest.getParameter("areprefixedvalamt")+"_");

                    // areprefixedvalamt KPS66
                    if ( (a_httpRequest.getParameter("areprefixedvalamt") != null) && ( (a_httpRequest.getParameter("areprefixedvalamt").equals("") || (a_httpRequest.getParameter("areprefixedvalamt").equals("0"))  ) ))
                    {
                        if ( !sId.equals("KPS66A") )
                            a_httpRequest.replaceParameter("id","KPS66A");
                    }
                    else
                    {
                        if ( !sId.equals("KPS66B") )
                            a_httpRequest.replaceParameter("id","KPS66B");
                    }
                }
                else if (sId.equals("KPS43") || sId.equals("KPS43P")) // ispresetvalamt KPS43
                {

                    // When the previous page was another variant page, the flag is reset to 0 and
                    // the id kept. lastIndexOf("P") > 2 ignores the P of the KPS prefix at
                    // position 1: lastId KPS45P (P at 5) or any id with a B triggers the reset,
                    // while KPS43P itself is excluded.
                    if ( (sLastId != null) && ( !sLastId.equals("KPS43P")) &&
                       ( (sLastId.lastIndexOf("P") > 2) || (sLastId.indexOf("B")!=-1) )
                       )
                    {
                        a_httpRequest.replaceParameter("ispresetvalamt","0");
                    }
                    else
                    {
                        if (blTestLoop)
                            System.out.println("ispresetvalamt KPS43:"+a_httpRequest.getParameter("ispresetvalamt"));
                        // Otherwise a present, non-0 ispresetvalamt selects KPS43P; a missing or 0
                        // value selects KPS43. Unlike KPS63, an empty value counts as set.
                        if ( (a_httpRequest.getParameter("ispresetvalamt") != null) && ( !a_httpRequest.getParameter("ispresetvalamt").equals("0") ))
                        {
                            if ( !sId.equals("KPS43P") )
                                a_httpRequest.replaceParameter("id","KPS43P");
                        }
                        else
                        {
                            if ( !sId.equals("KPS43") )
                                a_httpRequest.replaceParameter("id","KPS43");
                        }
                    }
                }
                else if (sId.equals("KPS44") || sId.equals("KPS44P")) // ispresetvalamt KPS44
                {
                    // Same rule as for KPS43, on ispresetvalamt with the ids KPS44 and KPS44P.
                    if ( (sLastId != null) && ( !sLastId.equals("KPS44P")) &&
                       ( (sLastId.lastIndexOf("P") > 2) || (sLastId.indexOf("B")!=-1) )
                       )
                    {
                        a_httpRequest.replaceParameter("ispresetvalamt","0");
                    }
                    else
                    {
                        if (blTestLoop)
                            System.out.println("ispresetvalamt KPS44:"+a_httpRequest.getParameter("ispresetvalamt"));
                        if ( (a_httpRequest.getParameter("ispresetvalamt") != null) && ( !a_httpRequest.getParameter("ispresetvalamt").equals("0") ))
                        {
                            if ( !sId.equals("KPS44P") )
                                a_httpRequest.replaceParameter("id","KPS44P");
                        }
                        else
                        {
                            if ( !sId.equals("KPS44") )
                                a_httpRequest.replaceParameter("id","KPS44");
                        }
                    }
                }
                else if (sId.equals("KPS45") || sId.equals("KPS45P")) // areprefixedvalamt KPS45
                {
                    // Same rule as for KPS43 but on areprefixedvalamt; unlike KPS63 and KPS66, an
                    // empty value counts as set, so only 0 or a missing parameter picks KPS45.
                    if ( (sLastId != null) && ( !sLastId.equals("KPS45P")) &&
                       ( (sLastId.lastIndexOf("P") > 2) || (sLastId.indexOf("B")!=-1) )
                       )
                    {
                        a_httpRequest.replaceParameter("areprefixedvalamt","0");
                    }
                    else
                    {
                        if (blTestLoop)
                            System.out.println("areprefixedvalamt KPS45:"+a_httpRequest.getParameter("areprefixedvalamt"));
                        if ( (a_httpRequest.getParameter("areprefixedvalamt") != null) && ( !a_httpRequest.getParameter("areprefixedvalamt").equals("0") ))
                        {
                            if ( !sId.equals("KPS45P") )
                                a_httpRequest.replaceParameter("id","KPS45P");
                        }
                        else
                        {
                            if ( !sId.equals("KPS45") )
                                a_httpRequest.replaceParameter("id","KPS45");
                        }
                    }
                }
                else if (sId.equals("KPS46") || sId.equals("KPS46P")) // areprefixedvalamt KPS46
                {
                    // Same rule as for KPS45, on areprefixedvalamt with the ids KPS46 and KPS46P.
                    if ( (sLastId != null) && ( !sLastId.equals("KPS46P")) &&
                       ( (sLastId.lastIndexOf("P") > 2) || (sLastId.indexOf("B")!=-1) )
                       )
                    {
                        a_httpRequest.replaceParameter("areprefixedvalamt","0");
                    }
                    else
                    {
                        if (blTestLoop)
                            System.out.println("areprefixedvalamt KPS46:"+a_httpRequest.getParameter("areprefixedvalamt"));
                        if ( (a_httpRequest.getParameter("areprefixedvalamt") != null) && ( !a_httpRequest.getParameter("areprefixedvalamt").equals("0") ))
                        {
                            if ( !sId.equals("KPS46P") )
                                a_httpRequest.replaceParameter("id","KPS46P");
                        }
                        else
                        {
                            if ( !sId.equals("KPS46") )
                                a_httpRequest.replaceParameter("id","KPS46");
                        }
                    }
                }
                else if (sId.equals("KPS62") || sId.equals("KPS62P")) // ispresetvalamt KPS62
                {
                    // Same rule as for KPS43, on ispresetvalamt with the ids KPS62 and KPS62P.
                    if ( (sLastId != null) && ( !sLastId.equals("KPS62P")) &&
                       ( (sLastId.lastIndexOf("P") > 2) || (sLastId.indexOf("B")!=-1) )
                       )
                    {
                        a_httpRequest.replaceParameter("ispresetvalamt","0");
                    }
                    else
                    {
                        if (blTestLoop)
                            System.out.println("ispresetvalamt KPS62:"+a_httpRequest.getParameter("ispresetvalamt"));
                        if ( (a_httpRequest.getParameter("ispresetvalamt") != null) && ( !a_httpRequest.getParameter("ispresetvalamt").equals("0") ))
                        {
                            if ( !sId.equals("KPS62P") )
                                a_httpRequest.replaceParameter("id","KPS62P");
                        }
                        else
                        {
                            if ( !sId.equals("KPS62") )
                                a_httpRequest.replaceParameter("id","KPS62");
                        }
                    }
                }
                else if (sId.equals("KPS65") || sId.equals("KPS65P")) // ispresetvalamt KPS65
                {
                    // Same rule as for KPS43, on ispresetvalamt with the ids KPS65 and KPS65P.
                    if ( (sLastId != null) && ( !sLastId.equals("KPS65P")) &&
                       ( (sLastId.lastIndexOf("P") > 2) || (sLastId.indexOf("B")!=-1) )
                       )
                    {
                        a_httpRequest.replaceParameter("ispresetvalamt","0");
                    }
                    else
                    {
                        if (blTestLoop)
                            System.out.println("ispresetvalamt KPS65:"+a_httpRequest.getParameter("ispresetvalamt"));
                        if ( (a_httpRequest.getParameter("ispresetvalamt") != null) && ( !a_httpRequest.getParameter("ispresetvalamt").equals("0") ))
                        {
                            if ( !sId.equals("KPS65P") )
                                a_httpRequest.replaceParameter("id","KPS65P");
                        }
                        else
                        {
                            if ( !sId.equals("KPS65") )
                                a_httpRequest.replaceParameter("id","KPS65");
                        }
                    }
                }
            }
        }

        return  a_httpRequest;
    }
    /**
    * check bctemp Id for duplicated occurrences
    * @param a_bctempKey key built from the field indexes of the template
    * @param ai_bctempid id of the template being saved
    * @param ai_bctemptype type of the template
    * @param a_httpRequest the request
    * @param a_dbConnection database connection
    * @return the request, with an error parameter if the key is already used
    */
    public static CRequest checkBctempID (String a_bctempKey, int ai_bctempid, int ai_bctemptype, CRequest a_httpRequest, Connection a_dbConnection) throws SQLException
    {
        StringBuffer sbQuery = new StringBuffer ();

        // All other templates of the same type are compared; the template being saved is excluded
        // by its id, bound as a string.
        sbQuery.append ("select bctemp_id, bctemp_desc from disc_bcm ");
        sbQuery.append ("where bctemp_type=? and ");
        sbQuery.append ("bctemp_id!=?");

        PreparedStatement psBarcodeTemplate = a_dbConnection.prepareStatement (sbQuery.toString ());

        psBarcodeTemplate.setInt (1,ai_bctemptype);
        psBarcodeTemplate.setString (2,""+ai_bctempid);

        ResultSet rsBarcodeTemplate = psBarcodeTemplate.executeQuery ();

        while (rsBarcodeTemplate.next ())
        {
            // The stored key of each template is rebuilt from its fields by getBctempID, one query
            // per template.
            String sBctempID = getBctempID (rsBarcodeTemplate.getString (1),a_dbConnection);

            // A clash is a prefix relation in either direction: new key 312 clashes with stored 31
            // or 3124, not with 32. An empty key on either side is a prefix of everything and
            // clashes with any template found. Only the first clash is reported, on fieldindex_1,
            // and the page is set back to the form.
            if (sBctempID.startsWith(a_bctempKey) || a_bctempKey.startsWith(sBctempID))
            {
                a_httpRequest.addParameter ("fieldindex_1_error","i18n:bctemp_used:i18n: "+rsBarcodeTemplate.getString (2)+" ("+a_bctempKey+")");
                a_httpRequest.setPageInSubApp ("formular.html");
                break;
            }
        }

        return a_httpRequest;
    }

    /**
    * builds the key of a bar code template from the positions of its leading fields of type 15 or 11
    * @param ai_bctempid id of the template
    * @param a_dbConnection database connection
    * @return the key
    */
    public static String getBctempID (String ai_bctempid, Connection a_dbConnection) throws SQLException
    {

        // Fields are read in bctemp_field order, so the key lists positions in the same order as
        // the fieldtype_n/fieldindex_n loop in redirect.
        StringBuffer sbQuery = new StringBuffer("select bctempfieldtype, fieldposition from disc_bc where bctemp_id=? order by bctemp_field");

        PreparedStatement psBarcodeTemplateC = a_dbConnection.prepareStatement(sbQuery.toString());
        psBarcodeTemplateC.setString(1,ai_bctempid);

        ResultSet rsBarcodeTemplateC = psBarcodeTemplateC.executeQuery();

        // The query text has been used, so the buffer is emptied and now collects the key.
        sbQuery.delete(0,sbQuery.length());

        while (rsBarcodeTemplateC.next())
        {
            // Appends fieldposition for leading fields of type 15 or 11 and stops at the first
            // other type: types 15, 11, 2, 15 with positions 3, 12, 5, 7 give 312. A first field
            // of another type gives an empty key.
            if (rsBarcodeTemplateC.getInt(1) == 15 || rsBarcodeTemplateC.getInt(1) == 11)
                sbQuery.append(rsBarcodeTemplateC.getInt(2));
            else
                break;
        }


        return sbQuery.toString ();
    }

    /**
     * Reads the selectMax store option of base through BASE.getStoreOption, used by the literal
     * pages; parseInt throws when the option is not numeric. RedirectNextPage reads selectMax from
     * configtpl on its own.
     */
    private static int getSelectMax (Connection a_dbConnection) throws SQLException
    {
        return Integer.parseInt(BASE.getStoreOption (a_dbConnection, "selectMax", "base"));
    }


    /**
    * helper function to check if next page is pre or new or something else
    * @param a_httpRequest
    * @param a_dbConnection
    * @return 1 if the entries fit into a list, 2 if there are more entries than selectMax, 3 if there is no entry
    * @throws SQLException
    */
    private static int RedirectNextPage (CRequest a_httpRequest, Connection a_dbConnection) throws SQLException
    {
        int iRetval = 1;
        // The id drives every lookup: the select field, table list and where clause all come from
        // SubAppSMRedirect.getPageInfo for this id.
        String sKey = a_httpRequest.getParameter ("id");
        boolean blTestLoop=false;
        int iLoop=0;
        int iTestPhase=1;
        int iTestActive=2;
        int iTestInactive=3;
        int iTestAll=4;
        int iGetMain=0;
        int iGetSelectId=1;
        int iGetCount=2;
        int iGetPassValue=3;
        int iGetLinkPage=4;
        int iGetSelectField=5;
        int iGetFrom=6;
        int iGetId=7;
        int iGetSelectWhere=8;
        String sSelectField="";
        String sFrom        ="";
        String sSelectWhere="";
        int iTestModus=1;
        int iTestBoth=2;
        int iTestNoEntry=3;




        if (blTestLoop) {
            System.out.println ("*********** Entering RedirectNextPage with id"+sKey+"********************"  );
        }


        // The selectors are requested in a fixed order; the select field, table list and where
        // clause obtained are combined into the query below.
        iLoop=iGetMain;
        SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetSelectId;
        SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetCount;
        SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetPassValue;
        SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetLinkPage;
        SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetSelectField;
        sSelectField = SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetFrom;
        sFrom = SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetId;
        SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);
        iLoop=iGetSelectWhere;
        sSelectWhere = SubAppSMRedirect.getPageInfo (sKey, iLoop, iTestPhase, iTestAll, a_dbConnection);

        StringBuffer sbQuery = new StringBuffer ();

        // The where part is appended right after the table list, so it must be empty or start with
        // a space. Example: field empnmbr, table employee and where " where activepos!=0" give
        // select empnmbr from employee where activepos!=0.
        sbQuery.append ("select ").append (sSelectField).append (" from ").append (sFrom).append (sSelectWhere);

        if (blTestLoop) {
           System.out.println ("Query in redirector = "+sbQuery);
        }
        PreparedStatement psSqlSelect = a_dbConnection.prepareStatement (sbQuery.toString());
        // Only the first row is inspected: a non-null, non-empty first column counts as an
        // existing entry; an empty result or a blank first value yields 3 without counting.
        ResultSet resultSelect = psSqlSelect.executeQuery ();
        // see if one is avaliable at current position

        if (resultSelect.next() && (resultSelect.getString (1) != null) && !resultSelect.getString (1).equals (""))
        {
            // a pre-defined entry exists
            if (blTestLoop) {
                System.out.println ("*************RedirectNextPage in Redirect is called "+sKey+"***************");
            }
            // first find out about what the permissible maximum of items in a list is
            sbQuery.delete (0, sbQuery.length());

            sbQuery.append ("select configvalue")
                        .append (" ")
                        .append (" from configtpl where configkey = 'selectMax'");
            PreparedStatement psQuery = a_dbConnection.prepareStatement (sbQuery.toString());
            ResultSet resultQuery = psQuery.executeQuery ();
            resultQuery.next ();
            // The list limit is read from configtpl under the key selectMax, then statement and
            // result are closed before the count query.
            int iMax    = resultQuery.getInt (1);

            if (blTestLoop)
            {
                System.out.println ("RedirectNextPage: selectMax = "+iMax);
            }
            resultQuery.close ();
            psQuery.close ();

            sbQuery.delete (0, sbQuery.length());

            // get the number of records in the accessing table
            sbQuery.append ("SELECT COUNT(")
                           .append (sSelectField)
                           .append(") ")
                           .append("from ")
                           .append(sFrom)
                           .append(sSelectWhere);

            PreparedStatement psAccCount = a_dbConnection.prepareStatement (sbQuery.toString ());
            ResultSet rsAccCount = psAccCount.executeQuery ();

            rsAccCount.next ();
            int iAccCount = rsAccCount.getInt (1);

            if (blTestLoop) {
                System.out.println ("RedirectNextPage:accMax = "+iAccCount);
            }

            rsAccCount.close ();
            psAccCount.close ();

            // Only a count above the limit counts as too many: with selectMax 50, 120 rows give 2
            // and exactly 50 rows give 1.
            if (iAccCount > iMax)
                iRetval = iTestBoth;
            else
                iRetval = iTestModus;
        }
        else {
            // no entry available -> wants to create a new one ..
            iRetval = iTestNoEntry;

            if (blTestLoop) {
                System.out.println ("In Redirector.java in RedirectNextPage. No entry found in table "+sFrom);
            }
        }
        return iRetval;
    }
}

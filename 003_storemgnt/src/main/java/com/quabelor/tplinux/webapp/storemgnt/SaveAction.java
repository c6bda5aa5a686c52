/*
 * Handles a save request for the store management pages by picking a branch from the request's id
 * parameter and writing to the database through a TPConnection. One branch updates a tax table row
 * and audits the changed fields. One creates a new coupon discount table with its break rows. One
 * rewrites which shelf columns are flagged. Each branch, like the error path, puts the string form
 * of the next request under key "1" of the returned map, so the caller is sent back to
 * storemgnt/main.html with a translated result message.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
 * One instance keeps a single Audit object, and each call to act resets it with newEvent before
 * recording entries.
 */
public class SaveAction {
    Map sqlMap = new HashMap();

    static String SVNid = "SVN$Id: SaveAction.java 9413 2008-10-04 13:58:27Z me $" ;

    // Audit flag and class instance
    Audit audit=new Audit();
    /**
     * act
     *
     * @param redirector Redirector
     * @param resolver SourceResolver
     * @param objectModel Map
     * @param source String
     * @param parameters Parameters
     * @param conn Connection
     * @return Map
     * @throws Exception
     */
    public Map<String, String> act(Redirector redirector, SourceResolver resolver,
                   Map objectModel, String source, Parameters parameters,
                   Connection conn) throws Exception {

        // Filled only under key "1", with the serialized CRequest the caller redirects to.
        Map map = new HashMap();

        Request req = ObjectModelHelper.getRequest(objectModel);

        Session session = req.getSession(false);
        TPConnection tpconn=new TPConnection(conn, session);

        CRequest returnReq = new CRequest(req);
        // Request built by BASE for going back to the details page; the branches add keys such as
        // taxid or bctempid to it so that page reopens on the saved record.
        CRequest baseReq = BASE.getReturnRequest(returnReq);

        // Selects the branch below; a null id throws on startsWith and ends in the catch block.
        String from = returnReq.getParameter("id");

        StringBuffer sql = new StringBuffer();

        // Forward to the main.html page after save
        String url = req.getContextPath() + "/storemgnt/main.html";

      // Becomes "save_ok" only after a write actually runs; otherwise the page shows
      // "i18n:no_save".
      String resultMsg="no_save";
        // Set to 1 by the audit loop when any compared field differs, and checked before the tax
        // update runs.
        int anyChange=0;

      Object objOld=null, objNew=null;

        // Clear old audit flag and entries, default action=insert
        audit.newEvent(returnReq);
        String actionStr="i18n:insert";

        try {
            int count = 0;
            String taxid = req.getParameter("taxid");

           if (from.startsWith("SMGStaxRatesTables")) {
             // Takes taxtype_b when present, else the text before the first colon of taxtypeold,
             // e.g. "3:anything" gives "3"; a taxtypeold without a colon makes substring throw,
             // which lands in the catch.
             String taxtype= (req.getParameter("taxtype_b")==null) ? req.getParameter("taxtypeold").substring(0,req.getParameter("taxtypeold").indexOf(":")): req.getParameter("taxtype_b");
             // A row whose used column is "1" has been saved before, so the audit records an
             // update; a missing row or any other value keeps the insert action.
             PreparedStatement prep = tpconn.prepareStatement("select used from taxtable where taxid="+numericLiteral(taxid));
             ResultSet rs = prep.executeQuery();

             if(rs.next()) {
               String used = rs.getString(1);
               if (used != null  && used.equals("1") ) actionStr="i18n:update";
              }
             rs.close();
             prep.close();

              // change action for audit
             audit.setAction(actionStr);

             // Audit entries
              Enumeration paramNames = req.getParameterNames();
              while (paramNames.hasMoreElements()) {
                boolean bChanged=false;
                String param = paramNames.nextElement().toString();
                // Each field travels twice: the "_store" copy holds the value shown when the form
                // loaded and the plain name holds the edited value.
                if (param.endsWith("_store")) {
                  String paramname = param.substring(0,
                      param.indexOf("_store"));
                  String storevalue = req.getParameter(param);
                  String actualvalue = req.getParameter(paramname);
                  // Which fields count depends on the type: for 2, 4 and 5 only taxdesc and rate,
                  // for 6 only taxdesc and amttax, for every other type any field with a "_store"
                  // twin.
                  if(!taxtype.equals("2") && !taxtype.equals("4") && !taxtype.equals("5")) {
                    if (taxtype.equals("6")) {
                      if ((paramname.equals("taxdesc") || paramname.equals("amttax")) ){
                        if (!storevalue.equals(actualvalue)) {
                          anyChange=1;
                          bChanged=true;
                        }
                      }
                    }
                    else if (!storevalue.equals(actualvalue)) {
                      anyChange=1;
                      bChanged=true;
                    }
                  }
                  else {
                    if ((paramname.equals("taxdesc") || paramname.equals("rate")) ){
                      if (!storevalue.equals(actualvalue)) {
                        anyChange=1;
                        bChanged=true;
                      }

                    }
                  }
                  if(bChanged) {
                    // Find correct i18n code
                    String txt="i18n:SMPPtaxrate";
                    if (paramname.equals("taxdesc"))
                      txt="i18n:desc";
                    else if (paramname.equals("taxtype"))
                      txt="i18n:taxtype";
                    else if (paramname.equals("taxtype"))
                      txt="i18n:taxtype";
                    else if (paramname.equals("number1"))
                      txt="i18n:nobreaks";
                    else if (paramname.equals("incrnumber"))
                      txt="i18n:startCycle";
                    else if (paramname.equals("threshamount"))
                      txt="i18n:thresamount";
                    else if (paramname.equals("threshpercent"))
                      txt="i18n:threspercent";
                    else if (paramname.equals("rate"))
                      txt="i18n:rate";
                    else if (paramname.equals("amttax"))
                      txt="i18n:amttax";

                    // if Action=INSERT then no old values
                    String oldvalue=storevalue;
                    // On insert the audit shows an empty old value instead of the form's stored
                    // one.
                    if (actionStr.equals("i18n:insert"))
                      oldvalue="";
                    audit.setValue(paramname,txt,"",oldvalue,actualvalue);
                  }
                }
              }
             // Insert audit entries
              // ------------------------------------------------------------
             audit.save(tpconn);

             // Columns not set below stay 0. Type 3 takes rate from threshpercent and baserateamt
             // from threshamount, type 6 takes amttax and writes -1 to baserateamt, types 2, 4 and
             // 5 take rate from the rate field, and any other type writes rate 0.
             double rate = 0;
             double baseRateAmt=0;
             double amttax=0;
              if (!taxtype.equals("2") && !taxtype.equals("4") && !taxtype.equals("5")) {
                if (taxtype.equals("3")) {
                  rate = SMUtil.formatNum3(returnReq, tpconn, req.getParameter("threshpercent"));
                  baseRateAmt = SMUtil.formatPrice(returnReq, tpconn, req.getParameter("threshamount"));


                }
                else {
                  if (taxtype.equals("6")) {
                     amttax = SMUtil.formatPrice(returnReq, tpconn, req.getParameter("amttax"));
                     baseRateAmt = -1;
                  }
                }
              }
              else {
                rate = SMUtil.formatNum3(returnReq, tpconn, req.getParameter("rate"));
              }

              sql.append("update taxtable set ");
              // The description is the only bound parameter; every other value is spliced into the
              // SQL text.
              sql.append("description = ?,");
              if (taxtype.equals("3") || taxtype.equals("6")) {
                sql.append("baserateamt = " + baseRateAmt + ",");
              }
             if (taxtype.equals("6")) {
               sql.append("amttax = " + amttax + ",");
             }
               sql.append("rate = " + rate + ",");

            if (taxtype.equals("1") || taxtype.equals("3") ) {
              sql.append("numofbreaks = " + numericLiteral(req.getParameter("number1")) + ",");
              sql.append("tablecycle = " + numericLiteral(req.getParameter("incrnumber")) + ",");
            }

            // Writes tableincrement0 to tableincrement19 from incr_1 to incr_20, e.g. i=0 gives
            // "tableincrement0 =" plus incr_1; a missing field becomes SQL null.
            for (int i = 0; i < 20; i++) {
              sql.append("tableincrement" + i + " =" + numericLiteral(req.getParameter("incr_" + (i+1))) + ",");
              }
            sql.append("type =" + numericLiteral(taxtype) + ",");
            // Marking the row used makes the next save of this taxid audit as an update.
            sql.append("used='1'");
            sql.append(" where taxid =" + numericLiteral(taxid));

            PreparedStatement prep2 = tpconn.prepareStatement(sql.toString());
            prep2.setString(1, req.getParameter("taxdesc"));

            // Unchanged forms skip the update, so resultMsg stays no_save.
            if(anyChange!=0)
              if (prep2.executeUpdate() > 0) 
            	  resultMsg="save_ok";


            prep2.close();
            baseReq.addParameter("taxid", taxid);

            map.put("1",BASE.getReturnPresentationSaveDelete(tpconn, url , "i18n:"+resultMsg, baseReq).toString());


                  //---------------------------------------------------------------------
            } else if (from.equals("MEcoupBctempNew")) { //Coupon discount tables: we create a new discount table
              // change action for audit
              audit.setAction(actionStr);

              int seq =0 ;
              // Looks for the smallest positive number in seq not already used as a bctemp_id in
              // disc_bcm; if none is found seq stays 0.
              StringBuffer selstr=new StringBuffer("select number from seq where number>0 ");
              selstr.append("except select to_number(bctemp_id::varchar,'999') from disc_bcm order by number limit 1");
              PreparedStatement ps = tpconn.prepareStatement(selstr.toString());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                seq = rs.getInt(1);
            }
            rs.close();
            ps.close();

              baseReq.addParameter("bctempid", "" + seq);

              resultMsg="save_ok";

              // Back in BASE.getReturnRequest is created an extra parameter, but is used to return
              // to the details page for display OR UPDATE. In this case the next action for
              // discount tables, is insert!!!!
              baseReq.replaceParameter("id","MEcoupBctemp");
                        
              PreparedStatement prep2 = tpconn.prepareStatement("insert into disc_bcm values (?,?,?,?)");

              prep2.setInt(1,seq); //bctempid
              // Audit entry
              audit.setKey("bctempid","i18n:bctemp_id","","","" + seq);

              // A missing or non-numeric bctemptype throws here before any insert and ends in the
              // catch block.
              int bctemptype=Integer.parseInt(returnReq.getParameter("bctemptype"));
              prep2.setInt(2, bctemptype);
              audit.setValue("bctemptype","i18n:bctemptype","","",returnReq.getParameter("bctemptype"),"SELECT");

              prep2.setString(3, returnReq.getParameter("bctempdesc"));
              audit.setValue("bctempdesc","i18n:desc","","",returnReq.getParameter("bctempdesc"));

              String sValue=returnReq.getParameter("bctempsupplno");
              prep2.setString(4, sValue);
              prep2.executeUpdate();
              prep2.close();
              // The supplier number is always inserted, but only audited when non-empty.
              if (sValue!=null && sValue.length()>0)
                audit.setValue("bctempsupplno","i18n:suppliernumber","","",sValue);

              // now insert break sets
              PreparedStatement prep3 = tpconn.prepareStatement("insert into disc_bc values (?,?,?,?)");
              prep3.setInt(1,seq);

              // Type 2 gets 14 break rows, type 3 one row, every other type 13.
              int breaks=13;

              if (bctemptype==2)
                breaks=14;
              else if (bctemptype==3)
                breaks=1;
              // Outside types 4 and 5 every row gets j=15 and k=0; for types 4 and 5 the switch
              // sets both per row, and its 13 cases cover all 13 rows.
              int j=15,k=0;
              for (int i=1;i<=breaks;i++) {
                if (bctemptype==4 || bctemptype==5) {
                  switch (i) {
                  case 1: j=15; k=9; break;
                  case 2: j=15; k=8; break;
                  // Gives k=1 for type 4 and k=2 for type 5.
                  case 3: j=15; k=bctemptype-3; break;
                  case 4: j=7; k=1; break;
                  case 5: j=7; k=2; break;
                  case 6: j=7; k=3; break;
                  case 7: j=7; k=4; break;
                  case 8: j=8; k=1; break;
                  case 9: j=8; k=2; break;
                  case 10: j=9; k=1; break;
                  case 11: j=9; k=2; break;
                  case 12: j=9; k=3; break;
                  case 13: j=10; k=1; break;
                  }
                }
                prep3.setInt(2, i);
                prep3.setInt(3, j);
                prep3.setInt(4, k);
                prep3.executeUpdate();
              }

              prep3.close();

              // INSERT AUDIT ENTRIES
              // ----------------------------------------------------------------------
              audit.save(tpconn);

              map.put("1",
              BASE.getReturnPresentationSaveDelete(tpconn, url , "i18n:"+resultMsg, baseReq).toString());

            } else if (from.equals("ShvSetup")) {
              // Run alone, this clears every flagged shelf column; with changedData it spares the
              // listed seqs.
              StringBuffer sqlS1 = new StringBuffer("update shelves_cols set status='0' where status='1'");
              String[] changedData = returnReq.getParameterValues("changedData");

              // With changedData ["4","7"], data is "4,7": the first statement clears flagged rows
              // outside seq 4 and 7, the second flags rows 4 and 7 that are currently unflagged,
              // so afterwards exactly the listed seqs among status 0 and 1 rows carry '1'.
              if (changedData != null) {
                StringBuffer data = new StringBuffer();
                for (int i = 0; i < changedData.length; i++) {
                  if (i > 0) {
                    data.append(",");
                  }
                  // numericLiteral throws for any entry that is not a number, so the statements
                  // are never run with non-numeric text.
                  data.append(numericLiteral(changedData[i]));
                }
                StringBuffer sqlS0 = new StringBuffer("update shelves_cols set status='1' where status='0' and seq in (");
                sqlS1.append(" and seq not in (");
                sqlS1.append(data).append(")");

                PreparedStatement prepS1 = tpconn.prepareStatement(sqlS1.toString());
                count = prepS1.executeUpdate();
                prepS1.close();

                sqlS0.append(data).append(")");
                PreparedStatement prepS0 = tpconn.prepareStatement(sqlS0.toString());
                count += prepS0.executeUpdate();
                prepS0.close();
              } else {
                PreparedStatement prepS1 = tpconn.prepareStatement(sqlS1.toString());
                count = prepS1.executeUpdate();
                prepS1.close();
              }
              String key;
              // The result message reflects the sum of rows touched by both updates.
              if (count > 0) {
                key = "i18n:save_ok";
              } else {
                key = "i18n:no_save";
              }
              map.put("1",
                      BASE.getReturnPresentationSaveDelete(tpconn, url, key,
                                                           baseReq).
                      toString());
            }
            else if (from.equals("CShvBatchfile")){

          }

            // An id matched by no branch returns an empty map.
            return map;

        } catch (Exception ex) {

          ex.printStackTrace();

          // The error page is main.html with the exception text as its title and back and close
          // buttons, returned under the same key "1".
          CRequest cRequest2 = new CRequest(url + "?title=" + ex.toString());
          cRequest2.addParameter("backbutton","i18n:go-back");
          cRequest2.addParameter("closebutton","i18n:close-window");
          map.put("1", cRequest2.toString());
          return map;

        }
    }

    /**
     * Returns the trimmed value, or the word null for a missing value, so the result can be
     * spliced straight into SQL. The BigDecimal constructor is used only as a check: blank or
     * non-numeric text such as "12a" throws NumberFormatException, which act catches.
     */
    private static String numericLiteral(String value) {
        if (value == null)
            return "null";
        String v = value.trim();
        new BigDecimal(v);
        return v;
    }
}

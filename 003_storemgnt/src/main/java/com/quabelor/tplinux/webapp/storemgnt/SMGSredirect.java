package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * redirect class for storemgnt
 */

public class SMGSredirect {
  static String subApp = "storemgnt";
  static String SVNid = "SVN$Id: SMGSredirect.java 7992 2008-04-17 13:48:57Z me $";

  /**
   * Redirect Selective Accounting, HALO/LALO, restricted sales,
   * data entry sequence and tax rates tables
   * @param cRequest    CRequest
   * @param con         Connection
   * @return            new CRequest value.
   * @exception Exception
   */
  public static CRequest redirect(CRequest cRequest, Connection con) throws Exception {
    // no redirect for delete pages
    if(cRequest.getPageInSubApp().endsWith("Delete.html")) return cRequest;

    String id = cRequest.getParameter("id");
    String tabName = null;
    String keyName = null;
    String codeName = null;
    String newPageName = null;
    ResultSet rs = null;
    String contextPath = cRequest.getRequest().getContextPath();
    boolean saveAs2 = false;
    if(id.endsWith("SaveAs")) saveAs2 = true;
    else if(id.equals("SMGSselectiveAcc")) {
      tabName = "itemizer";
      keyName = "selaccu";
      codeName = "selaccu";
      newPageName = "CSMGSselectiveAcc";
      if(cRequest.getParameter("taxprtpos_c_store") != null && cRequest.getParameter("taxprtpos_a_store") != null) {
        cRequest.replaceParameter("taxprtpos_c_store", cRequest.getParameter("taxprtpos_a_store"));
      }
    }
    else if(id.equals("SMGShaloLALO")) {
      tabName = "halolalo";
      keyName = "halolalo";
      codeName = "halolalo";
      newPageName = "CSMGShaloLALO";
    }
    else if(id.equals("SMGSrestrictedSales")) {
      tabName = "restrict";
      keyName = "restrictid";
      codeName = "restrictid";
      newPageName = "CSMGSrestrictedSales";
    }
    else if(id.startsWith("SMGSdataEntrySequence")) {
      tabName = "dataent";
      keyName = "dataentseq";
      codeName = "dataentseq";
      newPageName = "CSMGSdataEntrySequence";
    }
    else if(id.startsWith("SMGStaxRatesTables")) {
      tabName = "taxtable";
      keyName = "taxid";
      codeName = "taxid";
      newPageName = "CSMGStaxtable";
    }
    if(saveAs2) {
      // -- no redirect
      return cRequest;
    }
    else {
      String iValue = cRequest.getParameter(codeName);
      if(iValue == null) {
        // check for at least one element
        PreparedStatement pstmt = con.prepareStatement("select * from " + tabName + " where used!='0'");
        boolean found;
        try {
          rs = pstmt.executeQuery();
          found = rs != null && rs.next();
        }
        finally {
          pstmt.close();
        }
        if(found || (cRequest.getParameter("fromRpt") != null && cRequest.getParameter("fromRpt").equals("1"))) {
          // -- no redirect
          // restore "id" parameter
          cRequest.replaceParameter("id",id);
          return cRequest;
        }
        else {
          // create new entry
          cRequest = new CRequest(contextPath + "/" + subApp + "/" + newPageName + ".html");
        }
      }
      // -- navigate to the next/previous entry
      PreparedStatement  pstmt = null;
      String direction = cRequest.getParameter("direction");
      if(direction == null) direction = "";
      // the key value is inserted into the SQL text, so only numeric values are accepted
      if((direction.equals("next") || direction.equals("prev")) && iValue != null
              && !iValue.trim().matches("-?\\d+(\\.\\d+)?")) {
        throw new Exception("invalid value for " + codeName);
      }
      String select = "select " + codeName + " from " + tabName + " where used='1'";
      if(direction.equals("next")) {
        select += " and " + codeName + " >" + iValue + " order by " + codeName + " limit 1";
      }
      else if(direction.equals("prev")) {
        select += " and " + codeName + " <" + iValue + " order by " + codeName + " desc limit 1";
      }
      if(direction.equals("next") || direction.equals("prev")) {
        pstmt = con.prepareStatement(select);
      }
      if(pstmt != null) {
        try {
          rs = pstmt.executeQuery();
          if(rs.next()) {
            String redirectClass = cRequest.getParameter("redirectClass");
            cRequest.deleteParameter(cRequest.getParameterNamesLike(null));
            cRequest.addParameter("id",id);
            cRequest.addParameter("redirectClass",redirectClass);
            cRequest.addParameter(keyName,rs.getString(1));
          }
        }
        finally {
          pstmt.close();
        }
      }
    }
    return cRequest;
  }

  /**
   * Determine visibility of SMGS parameter
   * @param   tName Parameter's tag name
   * @param cRequest
   * @param con
   * @return  two blank separated tokens: first is connector,
   *          he following tokens are conditions. The connector is of the
   *          following type: "AND"/"OR"/"NOT" and will combine the conditions.
   *          Each condition is a blank separated pair of first modifier
   *          "NOT"/ and a test.
   *          Currently these tests are known:
   *        Test = A value -> previous parameter should be set to this value
   *           p.id = item (show)
   *              p.id <> (hide)
   *           p.id = '*'  (not NULL)
   *              p.inputName = 'name'  (only Name is allowed)
   *              p.inputValues = 'values'
   *              p.inputValue = 'value'
   *              p.inputType = 'type'
   *       Test = "select; id.inputValue == null then ??"
   * @exception Exception
   */
  public static String getShow(String tName,
                               CRequest cRequest,
                               Connection con)  throws Exception {
    StringBuffer sb = new StringBuffer();
    if(tName.equals("prcl") || tName.equals("picr")) {
      sb.append("hidden");
    }
    else if(tName.equals("picl")) {
      sb.append("hidden");
    }
    String rC = sb.toString();
    if(rC.startsWith("select ")) {
      PreparedStatement pstmt = con.prepareStatement(rC);
      ResultSet rs = pstmt.executeQuery();
      sb.delete(0,sb.length());
      if(rs == null) {
        rC = "select 1=0";
      }
      else if(!rs.next() || rs.getString(1) == null ) {
        rC = "select 1=0";
      }
      else {
        rC = "select 1=1";
      }
    }
    return rC;
  }

  /**
   * determin default input value for some special parameter
   * needed where null entry is not acceptable
   * @param name
   * @param cRequest
   * @param con
   * @return
   * @throws Exception
   */
  public static String getInputValue(String name,
                                     CRequest cRequest,
                                     Connection con)  throws Exception {
    StringBuffer sb = new StringBuffer("select ");
    return sb.toString();
  }


  /**
   * StartSite for SMGS
   * @return
   * @throws Exception
   */
  public static CRequest goOnDel(CRequest cRequest,
                                 Connection con)  throws Exception {
    return new CRequest("formular.html?");
  }
  /**
     * determin special inputValues for some SMGS parameter
     * @param name
     * @param cRequest
     * @param con
     * @return
     */
    public static String getInputValues(String name,
                                        CRequest cRequest,
                                        Connection con) {
      StringBuffer sb = new StringBuffer("");
      return sb.toString();
    }


}

/*
 * Builds SQL text and a few HTML or URL fragments for a form-driven store management web
 * application, choosing each result from the request's "id" parameter and a field identifier.
 * redirect runs first and may rewrite "id", so every later method sees the rewritten value.
 * getInputValue answers single-value fields, getInputValues answers select lists, and getShow
 * returns a one-column boolean select for a field. getValidationtextIdType and getPostextIdType
 * supply trailing where clauses, and sqlNumber normalizes numeric parameters. Tokens such as
 * $locale$ or $taxid$ are left in the returned text unchanged, and most branches return text
 * without querying the database.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

import org.apache.cocoon.environment.Session;

public class Newformular {
  
  static String SVNid = "SVN$Id: Newformular.java 8172 2008-04-29 13:37:22Z me $";
  
  /**
   * Redirect or change id.
   * @param request HTTP request
   * @param conn database connection
   * @return returns the request, with a modified id if needed
   */
  static public CRequest redirect( CRequest request, 
                                  Connection conn ) throws Exception {
    
    // If it is id which propmpt to user before deleting
    if ( request.getPageInSubApp().endsWith("Delete.html") ){
      // Pages ending in Delete.html return before "id" is read, so a delete confirmation keeps
      // whatever id it was called with.
      return request;
    } 
    
    // "id" is assumed present; a null here would raise a NullPointerException at the first
    // startsWith below.
    String id = request.getParameter( "id" );
    
    // all remoteCommands ids go to remoteCommands,
    // with command 47 or 49 appended
    String retid = id;
    if ( id.startsWith("remoteCommands")){

      // Every remoteCommands variant collapses to the single id remoteCommands, for example
      // remoteCommandsList becomes remoteCommands.
      retid = "remoteCommands";
      String remoteCommand = request.getParameter("remoteCommand");
      
      // Only commands 47 and 49 get their own id: remoteCommand=47 yields remoteCommands47, while
      // 12 or a missing value leaves plain remoteCommands.
      if ( remoteCommand!=null && ( remoteCommand.equals("47") || remoteCommand.equals("49") )){
        retid = retid + remoteCommand;
      }
      
    } else if ( id.startsWith("SMPPitemdisc")){

      String callField = request.getParameter("callField");
      if ( callField==null || callField.length()==0 ){
        // Without a callField the discount type is looked up in the database through disnine,
        // which is the default path.
        callField = "disnine";
      }
      String disninetype = null;
      if ( callField.equals("disnine")){
        String disnine = request.getParameter("disnine");
        // The SQL is assembled as text because the where clause depends on whether a disnine
        // number came in; without one the row with the lowest disnine is used.
        StringBuffer statement = new StringBuffer("select disninetype from disnine");
        if ( disnine!=null ){
          statement.append(" where disnine=?");
        } else {
          statement.append(" order by disnine limit 1");
        }
        PreparedStatement pstmt = conn.prepareStatement( statement.toString() );
        if ( disnine!=null ){
          // The request string is bound with SQL type NUMERIC, so it is compared as a number
          // against the disnine column.
          pstmt.setObject(1, disnine, Types.NUMERIC);
        }
        ResultSet rs = pstmt.executeQuery();
        if ( rs.next() ){
          disninetype = rs.getString(1);
        }
        // The statement is closed before the emptiness check, so the exception thrown just below
        // does not leave it open.
        pstmt.close();
        // An empty disninetype is treated the same as a missing row, and both abort with an
        // exception naming the disnine value.
        if ( disninetype==null || disninetype.length()==0 ){
          throw new Exception("disnine "+disnine+" not found in DB table!");
        }
      } else if ( callField.equals("disninetype")){
        // With callField=disninetype the type is taken directly from the request and the database
        // is not read.
        disninetype = request.getParameter("disninetype");
      }
      // Reached when callField is neither disnine nor disninetype, since nothing above then
      // assigns a type.
      if ( disninetype==null ){
        throw new Exception("can not determine the discout type!");
      }
      // Types 0, 1 and 3 select SMPPitemdisc1; any other value, for example 2, selects
      // SMPPitemdisc2.
      if ( disninetype.equals("0") || disninetype.equals("1") || disninetype.equals("3") ){
        retid = "SMPPitemdisc1";
      } else {
        retid = "SMPPitemdisc2";
      }
      
    }
    
    // The request is only changed when the id differs; either way the same request object is
    // returned.
    if ( !retid.equals(id) ){
      request.replaceParameter("id", retid);
    }
    
    return request;
  }


  /**
   * Returns SQL-query for input boxes
   * STATIC VALUES
   */
  static public String getInputValue( String paramId,
                               CRequest request,         
                               Connection conn) throws Exception {
  
    Object[] locales = null;
    Session session = request.getSession();
    StringBuffer retBuffer;
    
    // Every branch below is chosen by prefix or exact match on this id, and the first matching
    // branch in each of the three chains wins.
    String id = request.getParameter( "id" );
    
    // The buffer starts as "select " and branches append a column list and from clause; branches
    // that build HTML or a plain number replace the buffer entirely.
    retBuffer = new StringBuffer("select ");
    String seq = null;
    
    // A paramId such as "postext_3" is split into paramId postext and seq 3; only the first two
    // tokens are kept, so "a_b_c" gives paramId a and seq b.
    if ( paramId.indexOf("_")!=-1 ){
      
      // paramID consists of paramId_sequencenumber!
      StringTokenizer st = new StringTokenizer( paramId, "_" );
      paramId = st.nextToken();
      seq = st.nextToken();
    }
    
    if(id.startsWith("SMPSvalidation") ){
      
      if ( paramId.equals("number1")){
        // number1 asks for a row count instead of a column value.
        retBuffer.append("count(*)");
      } else if ( paramId.equals("position") ){
        retBuffer.append(paramId);
      } else if ( paramId.equals("bold") ){
        retBuffer.append(paramId);
      } else if ( paramId.equals("postext") || paramId.equals("validationtext") ){
        retBuffer.append("postext");
      } else {
        // Unknown field names abort with an exception instead of returning a partial query.
        throw new Exception( paramId + ": unknown paramId in STOREMAN.getInputValues!" );
      }
      if ( id.startsWith("SMPSstubPrinting")){
        retBuffer.append(
          " from stubprint where locale='$locale$' and structuremember = 'Basic'");
      } else {
        // Validation lines are postext rows of type 3 in the current locale, narrowed to one
        // validation id by getValidationtextIdType.
        retBuffer.append(
          " from postext where type = 3 and locale='$locale$'");
        if ( paramId.equals("number1")){
          // The row with seq 0 is left out, so the count covers only the rows with a nonzero seq.
          retBuffer.append(" and seq != 0 ");
        }
        // getValidationtextIdType accepts only the exact id SMPSvalidation, so an id like
        // SMPSvalidation2 reaching this line throws.
        retBuffer.append(getValidationtextIdType( id, request ));
      }
      // The seq suffix is appended as raw text, so "position_4" ends with " and seq=4".
      if ( seq!=null ){
        retBuffer.append(" and seq=").append(seq);
      }  

    } else if ( id.startsWith("SMPSposGroup") ){

       if ( paramId.equals("condPrintMethod")){
         
         // Element 1 of the array returned by getLocales is used as the locale and bound as the
         // first parameter.
         String locale = (String)BASE.getLocales(conn,session,null)[1];
        
         StringBuffer statement = 
           new StringBuffer(
           "select htbpnum2 from posgrp where htbpnum1=8 and htbpline=1 and locale=?");
         statement.append(" and htbpid=?");
      
         PreparedStatement pstmt = conn.prepareStatement( statement.toString() );
         pstmt.setString(1, locale);
         pstmt.setObject(2, request.getParameter("posGroup"), Types.NUMERIC);
         ResultSet rs = pstmt.executeQuery();
        
         // With no matching row bits stays 0, so the result becomes "select  bits(0)".
         int bits = 0;
         if ( rs.next()){
            bits = rs.getInt(1);
         }
         pstmt.close();
         retBuffer.append(" bits(").append(bits).append(")");

       } else if ( paramId.equals("printBarcode")){
         
         // Same lookup as condPrintMethod but with htbpnum1=9 and htbptype 111, returning "
         // bits(n)" in the same form.
         String locale = (String)BASE.getLocales(conn,session,null)[1];
        
         StringBuffer statement = 
           new StringBuffer(
           "select htbpnum2 from posgrp where htbpnum1=9 and htbpline=1 and ");
         statement.append("htbptype=111 and locale=?");
         statement.append(" and htbpid=?");
      
         PreparedStatement pstmt = conn.prepareStatement( statement.toString() );
         pstmt.setString(1, locale);
         pstmt.setObject(2, request.getParameter("posGroup"), Types.NUMERIC);
         ResultSet rs = pstmt.executeQuery();
        
         int bits = 0;
         if ( rs.next()){
            bits = rs.getInt(1);
         }
         pstmt.close();
         retBuffer.append(" bits(").append(bits).append(")");
       }
    
    } else if ( id.startsWith("SMPSpromoBanner") ){
      
      if ( paramId.equals("number1")){
        retBuffer.append(
          "count(*) from pban where locale='$locale$' and htbpid = " + sqlNumber(request.getParameter("promoBanner"))+
          " and htbpline!=0 ");
      }
    
    } else if ( ( id.startsWith("SMPSsmHeader") || 
                  id.startsWith("SMPStmHeader") ||
                  id.startsWith("SMPSsmTrailer") ||
                  id.startsWith("SMPStmTrailer") ) && paramId.equals("ueFlags") ){
        
        // The htbptype code comes from the id prefix: 101 smHeader, 103 tmHeader, 102 smTrailer,
        // 104 tmTrailer, and htbpid is left as the matching $...$ token.
        retBuffer.append(
          "userflags   from header_ue where htbptype = ");
        
        if( id.startsWith("SMPSsmHeader")){
          retBuffer.append("101 and htbpid =$smHeader$ ");
        } else if ( id.startsWith("SMPStmHeader")){
          retBuffer.append("103 and htbpid =$tmHeader$ ");
        } else if ( id.startsWith("SMPSsmTrailer")){
          retBuffer.append("102 and htbpid =$smTrailer$ ");
        } else {
          // The outer condition admits only four prefixes, so this else is reached by
          // SMPStmTrailer ids alone.
          retBuffer.append("104 and htbpid =$tmTrailer$ ");
        }
        retBuffer.append("and locale='$locale$' and userarray =1");
      
    } else if ( ( id.startsWith("SMPPreceipt") || 
                  id.startsWith("SMPSsmHeader") ||
                  id.startsWith("SMPSsmTrailer") ||
                  id.startsWith("SMPStmTrailer") ) && paramId.equals("ueChar") ){
      
        // The sequence suffix picks the userarray, for example "ueChar_2" gives "userarray =2";
        // without a suffix seq is null and the text "null" is appended.
        String u = seq;
        retBuffer.append(
          " userchar from header_ue where " +
          " locale='$locale$' and userarray =").append(u);
        
        // SMPPreceipt ids get no htbptype filter here, so their query covers every header type in
        // the locale.
        if( id.startsWith("SMPSsmHeader")){
          retBuffer.append(" and htbptype = 101");
        } else if ( id.startsWith("SMPSsmTrailer")){
          retBuffer.append(" and htbptype = 102");
        } else if ( id.startsWith("SMPStmHeader")){
          retBuffer.append(" and htbptype = 103");
        } else if ( id.startsWith("SMPStmTrailer")){
          retBuffer.append(" and htbptype = 104");
        }
        
        
    } else if (id.startsWith("SMPSbarCodeTemplates") && paramId.startsWith("lineincrbct")){ 
                    
        // The sequence suffix becomes part of the column name, for example "lineincrbct_4" selects
        // column bctempid4.
        String lineNr = seq;
        retBuffer.append(" bctempid"+lineNr+" from bctemp where bctempid="+sqlNumber(request.getParameter("bctempid")));
        
    } else if (id.startsWith("SMPSbarCodeTemplates") && paramId.equals("number")){
    
      // Counts remaining rows of the template that have a nonzero start position.
      retBuffer.append("count(*) as number from bctemp_remain where bctempid="+sqlNumber(request.getParameter("bctempid"))+" and bctempstartpos!=0");
 
    } else if (id.startsWith("SMPSbarCodeTemplates") && paramId.equals("linenum")){
      
      // Counts remaining rows of the template that have a nonzero line number.
      retBuffer.append("count(*) as linenum from bctemp_remain where bctempid="+sqlNumber(request.getParameter("bctempid"))+" and bctemplinenum!=0");
      
    } else if(id.startsWith("SMPSbarCodeTemplates") && paramId.equals("bctemplinenum")){
                    
        String lineNr = seq;
        // A stored line number of 0 is shown as 1, and the seq suffix selects both the alias and
        // the subid, for example suffix 2 gives bctemplinenum_2 and subid=2.
        retBuffer.append("case when bctemplinenum=0 then 1 else bctemplinenum end as bctemplinenum_"+lineNr+
        "  from bctemp_remain where bctempid="+sqlNumber(request.getParameter("bctempid"))+
         " and subid="+lineNr);            
        
    } else if ( id.startsWith("SMPPreceipt") || 
                id.startsWith("SMPSsmHeader") ||
                id.startsWith("SMPSsmTrailer") ||
                id.startsWith("SMPStmTrailer") ||
                id.startsWith("SMPStmHeader")    ){
        
        // Earlier branches already handled ueFlags, ueChar and the barcode fields for these
        // prefixes, so only the generic text fields arrive here and map onto header columns.
        if ( paramId.equals("number1") ){
          retBuffer.append("max(htbpline)");
        } else if ( paramId.equals("position") ){
          retBuffer.append("htbpnum1");
        } else if ( paramId.equals("bold") ){
          retBuffer.append("htbpnum2");
        } else if ( paramId.equals("postext") ){
          retBuffer.append("htbptext");
        } else {
          throw new Exception( paramId + ": unknown paramId in STOREMAN.getInputValues!" );
        }
        
        if ( id.startsWith("SMPSstubPrinting")){
          retBuffer.append(" from stubprint where locale='$locale$'");
          retBuffer.append(" and structuremember = 'Basic'");
        } else {
          retBuffer.append(" from header where locale='$locale$'");
          // getPostextIdType knows only the four SMPSsm and SMPStm prefixes, so an SMPPreceipt id
          // reaching this line throws.
          retBuffer.append(getPostextIdType( id, request ));
        }
        if ( seq!=null ){
          // The sequence suffix selects one header line, for example "postext_5" adds " and
          // htbpline=5".
          retBuffer.append(" and htbpline=").append(seq);
        }  
    }
    
    // This is a separate if rather than part of the chain above; no branch of that chain matches
    // SMPSstubPrinting ids, so the buffer still holds "select " here.
    if(id.startsWith("SMPSstubPrinting") ){
      
      // stub printing texts are read from table stubprint
      
      if ( paramId.equals("number1")){
        retBuffer.append("count(*)");
      } else if ( paramId.equals("position") ){
        retBuffer.append(paramId);
      } else if ( paramId.equals("bold") ){
        retBuffer.append(paramId);
      } else if ( paramId.equals("postext") || paramId.equals("validationtext") ){
        retBuffer.append("postext");
      } else {
        throw new Exception( paramId + ": unknown paramId in STOREMAN.getInputValues!" );
      }
      retBuffer.append(
        " from stubprint where locale='$locale$' and structuremember = 'Basic'");
      if ( seq!=null ){
        retBuffer.append(" and seq=").append(seq);
      }

    } 

  
    // A second independent chain: its conditions do not overlap the prefixes handled above, so at
    // most one chain adds text for a given id.
    if( id.startsWith("SMMDhierarchyLevel2n")){
      // The level2 value is placed inside quotes because deptnmbr is compared as text.
      retBuffer.append(" deptlink from dept where level = 2 and deptnmbr = '"+request.getParameter("level2")+ "'");
    } else if( id.startsWith("SMGSselectiveAcc") && paramId.startsWith("seltype") ){
      retBuffer.append(" selaccutype  from itemizer where selaccu  = "+request.getParameter("selaccu"));
    } else if ( id.equals("SMMDresetCashier")){
      if(request.getParameter("empnmbr")!=null && !request.getParameter("empnmbr").equals("")){
        retBuffer.append(" emppin from employee where empnmbr::text = '$empnmbr$'");
      } else{
        retBuffer.append("1");
      }        
    } else if ( id.startsWith("SMGSdataEntrySequence2")){
      retBuffer.append(" count(*) from dataent_remain where dataentseq = " + request.getParameter("dataentseq"));
    } else if ( id.startsWith("SMPPtaxrate") ){

      retBuffer.append(" from taxtable where ");
      retBuffer.append(" taxid =$taxid$");
      
    } else if( id.startsWith("SMPS") && 
              !id.startsWith("SMPSposGroup") &&
              !id.startsWith("SMPSpromoBanner") &&
              !id.startsWith("SMPSbarCodeTemplates") &&
              !id.startsWith("SMPSstubPrinting") &&
              !id.startsWith("SMPStm") && 
              !id.startsWith("SMPSsm") && 
              !id.startsWith("SMPSvalidation")){

      if( paramId.equals("commandtext")){
        retBuffer.append(paramId);
      } else if( paramId.equals("commandnmbr")){
        retBuffer.append(paramId);
      } else if( paramId.equals("funcset0")){
        retBuffer.append("auth_level");
      } else if( paramId.equals("dcf")){
        retBuffer.append(paramId);
      } else if( paramId.equals("fkey")){
        retBuffer.append("cmd_attrib");
      }
      retBuffer.append(" from command where locale='$locale$' and ");
      
      if (id.equals("SMPPposmgrcmdMacros")){
        retBuffer.append("id=$macro$");
      } else if (id.equals("SMPSuserDefinedMgrCmds")){
        retBuffer.append("case_num=$umc$");
      } else if (id.equals("SMPSposMaintenanceCmds")){
        retBuffer.append("case_num=$misc$");
      } else if (id.equals("SMPSsalesAssistantCmds")){
        retBuffer.append("case_num=$sac$");
      } else if (id.equals("SMPSposPrintCmds")){
        // Print commands are also limited to rows with id 7 or above.
        retBuffer.append("case_num=$ppc$ and id>=7");
      } else if (id.equals("SMPSposTermModeCmds")){
        retBuffer.append("case_num=$ptm$");
      }
      
    } else if ( id.startsWith("SMPPkeyboard") && paramId.equals("number")){
      
      // Returns the key count as plain text instead of SQL, for example rows=4 and cols=12 give
      // "48"; if either fails to parse the buffer stays "select ".
      int magnify = -1;
      int cols = -1;
      int rows = -1;
      
      try {
        cols = Integer.parseInt(request.getParameter("cols"));
        rows = Integer.parseInt(request.getParameter("rows"));
        retBuffer = new StringBuffer().append( rows*cols );
      } catch (Exception e){
        System.out.println("can not find parameters for kps");
      }
      
    } else if (( id.startsWith("SMPPkeyboard") && paramId.equals("magnify") ) ) {
      
      // Defaults to 50 when the KPSmagnify store option is missing or not numeric, giving for
      // example "select 50".
      int magnify = 50;
      try {
        magnify = Integer.parseInt(BASE.getStoreOption(conn, "KPSmagnify", "storemgnt"));
      } catch (Exception e){}
      retBuffer.append( magnify );
    
    } else if ( id.startsWith("SMPPkeyboardSVG") && paramId.equals("inline") ){
      
      // The SVG size is cols*magnify by rows*magnify, for example 12 columns at magnify 50 give
      // width 600.
      int magnify = 50;
      int cols = -1;
      int rows = -1;
      
      try {
        // All three values share one try block, so if magnify fails to parse, cols and rows keep
        // -1 and both sizes become negative multiples of magnify.
        magnify = Integer.parseInt(request.getParameter("magnify"));
        cols = Integer.parseInt(request.getParameter("cols"));
        rows = Integer.parseInt(request.getParameter("rows"));
      } catch (Exception e){
        System.out.println("can not find parameters for kps");
      }
      
      // The buffer is replaced, so the result is HTML markup and not a query.
      retBuffer = new StringBuffer("<embed src=\"keyboard.svg\" ");
      retBuffer.append("type=\"image/svg+xml\" ");
      retBuffer.append("width=\"").append( cols*magnify ).append("\" ");
      retBuffer.append("height=\"").append( rows*magnify ).append("\" ");
      retBuffer.append("codebase=\"formular.html?id=SVGView\" ");
      retBuffer.append("pluginspage=\"http://www.adobe.com/svg/viewer/install/\" />");
    
    } else if ( id.startsWith("SMPPkeyboardJava") && paramId.equals("inline") ){
      
      int magnify = 50;
      int cols = -1;
      int rows = -1;
      
      try {
        // Unlike the SVG branch, magnify comes from the KPSmagnify store option; if it is missing
        // the try block stops before cols and rows are read.
        magnify = Integer.parseInt(BASE.getStoreOption(conn, "KPSmagnify", "storemgnt"));
        cols = Integer.parseInt(request.getParameter("cols"));
        rows = Integer.parseInt(request.getParameter("rows"));
      } catch (Exception e){
        System.out.println("can not find parameters for kps");
      }
        
      retBuffer = new StringBuffer();
      retBuffer.append("<APPLET CODE=\"com.quabelor.tplinux.webapp.storemgnt.kps.keyboard.class\" ");
      retBuffer.append("ARCHIVE=\"kps.jar\" ");
      retBuffer.append("width=\"").append( cols*magnify ).append("\" ");
      retBuffer.append("height=\"").append( rows*magnify ).append("\" ");
      retBuffer.append("MAYSCRIPT=\"MAYSCRIPT\"/>");
    
    } else if  ( id.startsWith("SMPPkeyboardJava") && paramId.equals("inline-") ){

      // The "inline-" variant produces an OBJECT element with an EMBED fallback nested inside
      // COMMENT, both sized from the same cols and magnify values.
      int magnify = 50;
      int cols = -1;
      int rows = -1;
      
      try {
        magnify = Integer.parseInt(BASE.getStoreOption(conn, "KPSmagnify", "storemgnt"));
        cols = Integer.parseInt(request.getParameter("cols"));
        rows = Integer.parseInt(request.getParameter("rows"));
      } catch (Exception e){
        System.out.println("can not find parameters for kps");
      }
        
      retBuffer = new StringBuffer();

      retBuffer.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" ");
      retBuffer.append("codebase=\"http://java.sun.com/products/plugin/autodl/jinstall-1_4-win.cab#Version=1,4,0,0\" ");
      retBuffer.append("width=\"").append( cols*magnify ).append("\" ");
      retBuffer.append("height=\"").append( rows*magnify ).append("\" ");
      retBuffer.append("align=\"baseline\" ");
      retBuffer.append(">");
      
      retBuffer.append("<PARAM NAME=\"code\" VALUE=\"com.quabelor.tplinux.webapp.storemgnt.kps.keyboard.class\"/>\n");
      retBuffer.append("<PARAM NAME=\"codebase\" VALUE=\".\"/>\n");

      retBuffer.append("<PARAM NAME=\"type\" VALUE=\"application/x-java-applet;version=1.4\"/>\n");
      retBuffer.append("<PARAM NAME=\"mayscript\" VALUE=\"true\"/>\n");

      // --------------- COMMENT

      retBuffer.append("<COMMENT>");
      retBuffer.append("<EMBED type=\"application/x-java-applet;version=1.4\" ");
      retBuffer.append("width=\"").append( cols*magnify ).append("\" ");
      retBuffer.append("height=\"").append( rows*magnify ).append("\" ");
      retBuffer.append("align=\"baseline\" ");
      retBuffer.append("code=\"com.quabelor.tplinux.webapp.storemgnt.kps.keyboard.class\" ");
      retBuffer.append("codebase=\".\" ");
      retBuffer.append("pluginspage=\"http://java.sun.com/products/plugin/index.html#download\" ");
      retBuffer.append(">");
      retBuffer.append("<NOEMBED>");
      retBuffer.append( "No Java 2 SDK support for Applet!" );
      retBuffer.append("</NOEMBED>");
      retBuffer.append("</EMBED>");
// ------ END OF COMMENT      
      retBuffer.append("</COMMENT>");
      retBuffer.append("</OBJECT>");
    } 

    // Branches that matched nothing return just "select ".
    return retBuffer.toString();
  }

  /**
   * Returns SQL-query for select boxes
   * PREPARED VALUES
   */
  static public String getInputValues( String paramId,
                               CRequest request,         
                               Connection conn) {

    // The same id prefixes as getInputValue are used, but here every branch appends to an empty
    // buffer and the text is returned whole.
    String id = request.getParameter( "id" );
    StringBuffer statement = new StringBuffer();
    Object[] locales = null;
    
    Session session = request.getSession();

    // Returns a link, not SQL; when the request's level2 equals the session's level2 the link
    // keeps the $level2$ token, otherwise $deptnmbr$. level2 must be present or equals throws.
    if( id.startsWith("SMMDhierarchyLevel2n")){

      if( request.getParameter("level2").equals((String)session.getAttribute("level2") )){
        statement.append("formular.html?redirectClass=com.quabelor.tplinux.webapp.storemgnt.masterdata&id=Clevel3searchn&level2=$level2$&leveldesc=$leveldesc$&search=search");
      }else{
        statement.append("formular.html?redirectClass=com.quabelor.tplinux.webapp.storemgnt.masterdata&id=Clevel3searchn&level2=$deptnmbr$&leveldesc=$leveldesc$&search=search");
      }
      
    } else if( id.equals("SMPSvalidationSaveAs") ) {
      // Offers free validation numbers 1 to 32: seq numbers with no titled type 4 postext row at
      // seq 0 in the locale.
      statement.append("select seq.number as id, seq.number ||': ' "+
                       "from seq "+
                       "left join postext on seq.number=postext.id and postext.type=4 and postext.seq=0 and postext.locale='$locale$' "+
                       "where seq.number < 33 and seq.number>0 and (postext is null or postext='')");
      
    } else if( id.equals("SMPSsmHeader1SaveAs")||
              id.equals("SMPSsmTrailer1SaveAs")||
              id.equals("SMPStmHeader1SaveAs")||
              id.equals("SMPStmTrailer1SaveAs")){
      // Type codes match the header tables: 101 smHeader, 102 smTrailer, 103 tmHeader, 104
      // tmTrailer; free ids run from 1 to 254.
      int type = 101;
      if(id.equals("SMPSsmTrailer1SaveAs"))type = 102;
      if(id.equals("SMPStmHeader1SaveAs"))type = 103;
      if(id.equals("SMPStmTrailer1SaveAs"))type = 104;
      statement.append("select seq.number as htbpid, seq.number ||': ' "+
                       "from seq "+
                       "left join header on seq.number=header.htbpid and header.htbptype="+type+" and header.htbpline=0 and header.locale='$locale$' "+
                       "where seq.number < 255 and seq.number>0 and (header.htbptext is null or header.htbptext='')");
      
    } else if( id.equals("SMPSpromoBanner1SaveAs")) {
      statement.append("select seq.number as htbpid, seq.number ||': ' "+
                       "from seq "+
                       "left join pban on seq.number=pban.htbpid and pban.htbptype=105 and pban.htbpline=0 and pban.locale='$locale$' "+
                       "where seq.number < 255 and seq.number>0 and (pban.htbptext is null or pban.htbptext='')");
    
    } else if( id.equals("SMPSposGroupSaveAs")) {
      statement.append("select seq.number as htbpid, seq.number ||': ' "+
                       "from seq "+
                       "left join posgrp on seq.number=posgrp.htbpid and posgrp.htbptype=111 and posgrp.htbpline=0 and posgrp.locale='$locale$' "+
                       "where seq.number < 255 and seq.number>0 and (posgrp.htbptext is null or posgrp.htbptext='')");
    
      
    } else if( id.startsWith("SMPSvalidation")&&paramId.equals("validation")) {
      // With fromRpt set, the current number is unioned in when no postext row has it, so
      // validation=40 without a row adds the entry (40, "40:").
      String fromRpt = request.getParameter( "fromRpt" );
      String validation = request.getParameter(paramId);
     
      if(fromRpt!=null){
        
        // Normalized through sqlNumber before being spliced three times into the union; a
        // non-numeric value throws NumberFormatException.
        validation = sqlNumber(validation);
        statement.append("select id, id ||': '|| postext from postext where type=4 and seq=0 and locale='$locale$'  UNION (select "+validation+", "+
                         validation+"|| ':' where  "+validation +
                         " not in (select distinct id  from postext where id is not null ) )");
      }else{
        statement.append("select id, id ||': '|| postext from postext where type=4 and seq=0 and locale='$locale$' order by id");
      } 
    } else if( id.startsWith("SMPSpromoBanner")&&paramId.equals("promoBanner")) {
      String fromRpt = request.getParameter( "fromRpt" );
      String promoBanner = request.getParameter(paramId);
      if(fromRpt!=null){ 
        
        promoBanner = sqlNumber(promoBanner);
        statement.append("select htbpid, htbpid|| ': ' || htbptext from pban where htbpline=0  and locale='$locale$' UNION (select "+promoBanner+", "+
                         promoBanner+"||':' where "+promoBanner +
                         " not in (select htbpid from pban where htbpline=0  and locale='$locale$' )) order by  htbpid");
      }else{
        statement.append("select htbpid, htbpid|| ': ' || htbptext from pban where htbpline=0  and locale='$locale$' order by htbpid");
      }
      
      
    } else if( (id.startsWith("SMPSsmHeader")&&paramId.equals("smHeader") ) || 
                     (id.startsWith("SMPStmHeader")&&paramId.equals("tmHeader") ) || 
                     (id.startsWith("SMPSsmTrailer")&&paramId.equals("smTrailer") ) || 
                     (id.startsWith("SMPStmTrailer")&&paramId.equals("tmTrailer") ) 
                    ) {
      String fromRpt = request.getParameter( "fromRpt" );
      String header = null;
      int type = 0;
      // The paramId must match the prefix, and each pair picks its own request parameter and
      // htbptype code.
      if ( id.startsWith("SMPSsmHeader") && paramId.equals("smHeader") ){
        header = request.getParameter("smHeader");
        type = 101;
      }   else if ( id.startsWith("SMPStmHeader") && paramId.equals("tmHeader")){
        header = request.getParameter("tmHeader");
        type = 103;
      }   else if ( id.startsWith("SMPSsmTrailer") && paramId.equals("smTrailer")){
        header = request.getParameter("smTrailer");
        type = 102;
      }   else {
        header = request.getParameter("tmTrailer");
        type = 104;
      }
      if(fromRpt!=null){
        
        // Same union pattern as validations: a header number not present in the table still
        // appears as "n:" in the list.
        header = sqlNumber(header);
        statement.append("select  htbpid,htbpid || ': ' || htbptext from header where htbptype = "+type+
                         " and htbpline=0 and locale='$locale$' UNION (select "+header+", "+
                         header+"|| ':' where  "+header +
                         " not in (select distinct htbpid  from header where htbptype = "+type+
                         " and htbpline=0 and htbpid is not null ) )");
        
      }else{
        statement.append("select  htbpid,htbpid || ': ' || htbptext from header where htbptype = "+type+" "+
                         "and htbpline=0 and locale='$locale$' order by htbpid ");
       
      }
        
    } else if( id.startsWith("SMPSposGroup")) {
      String posGroup = request.getParameter("posGroup");
      if(request.getParameter( "fromRpt" )!=null){
        
        // Group type 111 follows the same union pattern, keeping an unknown posGroup number
        // selectable.
        posGroup = sqlNumber(posGroup);
        statement.append(
            "select  htbpid,htbpid || ': ' || htbptext from posgrp where htbptype = 111"+
            " and htbpline=0 and locale='$locale$' UNION (select "+posGroup+", "+
            posGroup +"|| ':' where  "+posGroup +
            " not in (select distinct htbpid  from posgrp where htbptype = 111"+
            " and htbpline=0 and htbpid is not null ) )");
        
      } else {
        statement.append("select  htbpid,htbpid || ': ' || htbptext from posgrp where htbptype = 111 "+
                         "and htbpline=0 and locale='$locale$' order by htbpid ");
      }
    } else if( id.startsWith("SMMDhierarchyLevel1n")){

      // Same link pattern as level 2, one level higher: a level1 equal to the session value keeps
      // $level1$, otherwise $deptnmbr$.
      if( request.getParameter("level1").equals((String)session.getAttribute("level1") )){
        statement.append("formular.html?redirectClass=com.quabelor.tplinux.webapp.storemgnt.masterdata&id=Clevel2searchn&level1=$level1$&leveldesc=$leveldesc$&search=search");
      }else{
        statement.append("formular.html?redirectClass=com.quabelor.tplinux.webapp.storemgnt.masterdata&id=Clevel2searchn&level1=$deptnmbr$&leveldesc=$leveldesc$&search=search");
      }
      
    } else if ( id.startsWith("remoteCommands") || id.equals("SMPSposMacros") ){

      // Only the exact id SMPSposMacros passes the outer test here, and it gets an extra entry 0
      // placed before the command list.
      if (id.startsWith("SMPSposMacros")){
        statement.append("select 0 as case_num, '0: :i18n:nocommand' union ");
      }
      // Both flags start at 1 and are cleared from scf bit strings, which then decide which
      // command numbers are excluded.
      int isNumber1 = 1;
      int isCancel  = 1;
    
      // scf table
      String query = "select bits from scf where structmember = ? and index = ?";
      PreparedStatement stmt = null;
      try{
          stmt = conn.prepareStatement( query);
          stmt.setString(1, "gstScfParam.uchYesNoSet");
          stmt.setInt(2, 10);
          
          ResultSet rs = stmt.executeQuery();
          rs.next();
          
          // Position 3 of the index 10 bit string being '0' clears isNumber1; a string shorter
          // than four characters throws StringIndexOutOfBoundsException, which is not caught here.
          String s = rs.getString(1);
          if(s.charAt(3)=='0')isNumber1 = 0;
              stmt.setString(1, "gstScfParam.uchYesNoSet");
              stmt.setInt(2, 2);
              rs = stmt.executeQuery();
              rs.next();
              
              s = rs.getString(1);
              // Position 0 of the index 2 bit string being '1' clears isCancel.
              if(s.charAt(0)=='1')isCancel = 0;
              // Closing again in the finally block has no effect, because closing an already
              // closed JDBC Statement does nothing.
              stmt.close();
          } catch (SQLException e){
          // SQL failures are only printed, so both flags keep their last values and the list is
          // still built.
          System.out.println(e);
          } finally {
            if ( stmt!=null ){
              try { stmt.close(); } catch (SQLException e){ System.out.println(e); }
            }
          }     
      statement.append("select case_num,case_num|| ': '||  commandtext "+
                        "from command where avonserv = '1' and used='1'").append(" and locale = '$locale$' and id > 3");
      // For example, with both flags still 1 the list drops case numbers 16, 17, 18 and 19.
      if(isCancel != 0) {
        statement.append(" and case_num not in (17, 18, 19)");
      }
         
      if (isNumber1  != 0){
        statement.append(" and case_num != 16");        
      }
      statement.append(" order by case_num");
     
    } else if ( id.equals("SMGStaxRatesTables") ){

      // number1 is appended as raw text, so number1=5 offers the numbers 2 to 5.
      statement.append("select number, number from seq where  number >1 and number<=");
      statement.append(request.getParameter("number1"));
    
    } else {
      // Unknown ids get a single placeholder row instead of an exception.
      statement.append("select 0, 'unknown id'");
    }
    
    return statement.toString();
  }


  /**
   * Returns SQL-query for show statements
   * PREPARED VALUES
   */
  static public String getShow( String paramId, CRequest request, Connection conn ) throws Exception{
    
    // Each branch returns one boolean select; a paramId that no branch handles leaves the buffer
    // empty.
    StringBuffer retBuffer = new StringBuffer();
    String id = request.getParameter( "id" );
   
    // seltype_a holds "n:text"; when its number n is positive the stored type is read from
    // itemizer by selaccu, otherwise the type comes from seltype_b. A value without a colon makes
    // substring throw.
    if( id.equals("SMGSselectiveAcc")){
    
      if( paramId.equals("gendesc") ){  
        if( (request.getParameter("seltype_a")!=null) &&  (!request.getParameter("seltype_a").equals(""))&& 
                 (Integer.parseInt(request.getParameter("seltype_a").toString().substring(0, request.getParameter("seltype_a").indexOf( ":" ))))>0){
           // gendesc is shown for accumulator types 1, 2, 3, 4, 5, 7, 8 and 9.
           retBuffer.append("select (select selaccutype  from itemizer where selaccu =")
                             .append(sqlNumber(request.getParameter("selaccu")))
                             .append(") in (1,2,3,4,5,7,8,9)");
        }else{
          
          retBuffer.append("select " + sqlNumber(request.getParameter("seltype_b")) + " in (1,2,3,4,5,7,8,9)");
        }           
      } else if( paramId.equals("printdesc") ){
      
        if( (request.getParameter("seltype_a")!=null) &&  (!request.getParameter("seltype_a").equals(""))&&
            (Integer.parseInt(request.getParameter("seltype_a").toString().substring(0, request.getParameter("seltype_a").indexOf( ":" )))) > 0 ) {
          // printdesc is shown for accumulator types 1, 5, 7, 8 and 9.
          retBuffer.append("select (select selaccutype  from itemizer where selaccu =")
                             .append(sqlNumber(request.getParameter("selaccu")))
                             .append(") in (1,5,7,8,9)");
        }else{
          retBuffer.append("select " + sqlNumber(request.getParameter("seltype_b")) + " in (1,5,7,8,9)");
        }             
       
      } else if( paramId.equals("chartoprint")){
        if( (request.getParameter("seltype_a")!=null) &&  (!request.getParameter("seltype_a").equals(""))&&
          ( Integer.parseInt(request.getParameter("seltype_a").toString().substring(0, request.getParameter("seltype_a").indexOf( ":" ))))>0){
          // True when the type is 1, 2 or 9 and the case yields 0: a nonzero linktoaccum or tax
          // type 6 yields 1, otherwise taxprtpos_a is used; linktoaccum 0, tax type 2 and
          // taxprtpos_a 0 give true.
          retBuffer.append("select (((select selaccutype from itemizer where selaccu =")
                   .append(sqlNumber(request.getParameter("selaccu")))
                   .append(") in (1,2,9)) and (select (case (select (")
                   .append(sqlNumber(request.getParameter("linktoaccum")))
                   .append(" <>  0 or ((select type from taxtable where taxid = ")
                   .append(sqlNumber(request.getParameter("taxiddef")))
                   .append(") = 6))) when false then ").append(sqlNumber(request.getParameter("taxprtpos_a")))
                   .append(" else 1 end) = 0))");
        }else{
          retBuffer.append("select ((select " + sqlNumber(request.getParameter("seltype_b")) + " in (1,2,9)) " +
                                       "and (select (case (select (" + sqlNumber(request.getParameter("linktoaccum")) + " <>  0 or ((select type from taxtable where taxid = "+ sqlNumber(request.getParameter("taxiddef")) +
                                       ") = 6))) when false then " + sqlNumber(request.getParameter("taxprtpos_a")) + " else 1 end) = 0))");
                                       
        }      
      } else if( paramId.equals("taxiddef")){
        if( (request.getParameter("seltype_a")!=null) &&  (!request.getParameter("seltype_a").equals(""))&&
          ( Integer.parseInt(request.getParameter("seltype_a").toString().substring(0, request.getParameter("seltype_a").indexOf( ":" ))))>0){
          // taxiddef is hidden only for accumulator types 3 and 4.
          retBuffer.append("select (select selaccutype  from itemizer where selaccu =")
                                   .append(sqlNumber(request.getParameter("selaccu")))
                                   .append(") not in (3,4)"); 
        }else{
          retBuffer.append("select " + sqlNumber(request.getParameter("seltype_b")) + " not in (3,4)");
        }      
       } else if( (paramId.equals("smallCurrNew")) || (paramId.equals("SMPGroundingOnly"))){
        if( (request.getParameter("seltype_a")!=null) &&  (!request.getParameter("seltype_a").equals(""))&&
         (Integer.parseInt(request.getParameter("seltype_a").toString().substring(0, request.getParameter("seltype_a").indexOf( ":" ))))>0){
          // Both fields are hidden only for accumulator type 8.
          retBuffer.append("select (select selaccutype  from itemizer where selaccu =")
                                                         .append(sqlNumber(request.getParameter("selaccu")))
                                                         .append(")  != 8");
        }else{
          retBuffer.append("select " + sqlNumber(request.getParameter("seltype_b")) + " != 8");
          }
                                     

      }
    }else if( id.equals("SMGStaxRatesTables")){
      
      // A submitted taxtype_b takes precedence; otherwise the stored type of the tax id is read,
      // and a missing or non-matching row returns no rows.
      if( paramId.equals("rate")){
        if(request.getParameter("taxtype_b")!=null){
          retBuffer.append("select "+sqlNumber(request.getParameter("taxtype_b"))+" in (2,4,5)");
        }else{ 
          retBuffer.append("select type in (2,4,5) from taxtable " +
          "where  "+
          "type in (2,4,5) and taxid  = "+sqlNumber(request.getParameter("taxid"))
        );
        }
      } else if (( paramId.equals("number1") || paramId.equals("number"))){
        if(request.getParameter("taxtype_b")!=null){
          // Number fields are shown unless the type is 0, 2, 4, 5 or 6.
          retBuffer.append("select "+sqlNumber(request.getParameter("taxtype_b"))+" not in (0,2,4,5,6)");
        }else{ 
          retBuffer.append("select  taxid from taxtable where (type not in (0,2,4,5,6))"+
                            " and taxid = "+sqlNumber(request.getParameter("taxid")));
        } 
      } else if( paramId.startsWith("incr")){
        if(request.getParameter("taxtype_b")!=null){
          retBuffer.append("select "+sqlNumber(request.getParameter("taxtype_b"))+" not in (0,2,4,5,6)");
        }else{
          String taxtypeOld = request.getParameter("taxtypeold");
          // taxtypeold holds "n:text"; "3: x" gives 3, which is not excluded, so the result is
          // true, and a value without a colon falls back to 0, which gives false.
          int firstIndexTaxType1 = taxtypeOld.indexOf( ":" );
          String taxtype = "0"; 
          if (firstIndexTaxType1!=-1)
          taxtype=taxtypeOld.substring(0, firstIndexTaxType1);
          retBuffer.append("select "+sqlNumber(taxtype)+" not in (0,2,4,5,6)");
        } 
      } else if( paramId.startsWith("threshamount") || paramId.startsWith("threshpercent")){
        if(request.getParameter("taxtype_b")!=null){
          retBuffer.append("select "+sqlNumber(request.getParameter("taxtype_b"))+" = 3");
        }else{
          String taxtypeOld = request.getParameter("taxtypeold");
          int firstIndexTaxType2 = taxtypeOld.indexOf( ":" );
          String taxtype = "0"; 
          if (firstIndexTaxType2 != -1)
          taxtype=taxtypeOld.substring(0, firstIndexTaxType2);
          // Threshold fields appear only for tax type 3.
          retBuffer.append("select "+sqlNumber(taxtype)+" = 3");
        } 
      }else if( paramId.equals("button")){
        if(request.getParameter("taxtype_b")!=null){
          // The button shows for any positive type; for a stored tax id with type 0 the query
          // returns no rows.
          retBuffer.append("select "+sqlNumber(request.getParameter("taxtype_b"))+" > 0");
        }else{ 
          retBuffer.append("select type > 0 from taxtable " +
          "where  "+
          "type > 0 and taxid = "+sqlNumber(request.getParameter("taxid"))
        );
        }
      } 
    }
    else if( id.equals("SMMDpinMnt")){
      
        // opened without it (the page after a save) it is the menu entry's 0
        String hiddenonoffOld = request.getParameter("hiddenonoff") == null ? "0" : request.getParameter("hiddenonoff");
        
        // hiddenonoff 0 shows the single-employee fields, 1 shows the range and reset fields, and
        // any other combination yields "select 1 = 0".
        if(hiddenonoffOld.equals("0")&& (paramId.equals("emppin") || paramId.equals("pin_a")||paramId.equals("pin_b") ||paramId.equals("empnmbr"))){
            retBuffer.append("select 1 = 1");
        }else if (hiddenonoffOld.equals("1")&&(paramId.equals("beginempnmbr")||paramId.equals("endempnmbr")||paramId.equals("resetpin0000")) ){
            retBuffer.append("select 1 = 1");
        }else{
            retBuffer.append("select 1 = 0");
        }     
   }
    else if(id.startsWith("SMPSbarCodeTemplates")){
      
        // The visible bctemptype takes precedence, and hiddenbctemptype is used only when it is
        // absent; either value is spliced in as raw text.
        if(request.getParameter("bctemptype")==null){
            retBuffer.append("select "+request.getParameter("hiddenbctemptype")+" in (125,126,127,128,138)");
        }else{ 
            retBuffer.append("select "+request.getParameter("bctemptype")+" in (125,126,127,128,138)");
        }        
    } 

    return retBuffer.toString();
  }

  /**
   * Adds the validation id filter, for example validation=7 gives "  and id =7"; any id other than
   * exactly SMPSvalidation throws.
   */
  static public StringBuffer getValidationtextIdType( String id, CRequest request ) throws Exception{

    StringBuffer retBuffer = new StringBuffer(" ");
    
    if( id.equals("SMPSvalidation") ) {
      retBuffer.append(" and id =" + sqlNumber(request.getParameter("validation")));
    } else {
      throw new Exception( id + ": unknown id" );
    }
    return retBuffer;
  }
  /**
   * Adds htbptype and htbpid filters for the four header and trailer prefixes, for example
   * smHeader=12 gives " and htbptype =101 and htbpid =12", with the value appended as raw text.
   */
  static public StringBuffer getPostextIdType( String id, CRequest request ) throws Exception{

    StringBuffer retBuffer = new StringBuffer(" and htbptype =");    
     if  ( id.startsWith("SMPSsmHeader") ){
      retBuffer.append("101 and htbpid =" + request.getParameter("smHeader"));
    } else if ( id.startsWith("SMPStmHeader") ){ 
      retBuffer.append("103 and htbpid =" + request.getParameter("tmHeader"));
    } else if ( id.startsWith("SMPSsmTrailer") ){
      retBuffer.append("102 and htbpid =" + request.getParameter("smTrailer"));
    } else if ( id.startsWith("SMPStmTrailer") ){
      retBuffer.append("104 and htbpid =" + request.getParameter("tmTrailer"));
    } else {
      throw new Exception( id + ": unknown id" );
    }
    return retBuffer;
  }

  /**
   * Returns the given request value as a plain SQL number literal,
   * or null if the value is missing.
   */
  private static String sqlNumber( String value ){
    // A missing value becomes the literal text null, so the SQL compares against NULL instead of
    // throwing.
    if ( value==null ){
      return "null";
    }
    // The value is trimmed and parsed by BigDecimal, so " 007 " gives "7" and "1e2" gives "100";
    // non-numeric text throws NumberFormatException.
    return new BigDecimal( value.trim() ).toPlainString();
  }
}

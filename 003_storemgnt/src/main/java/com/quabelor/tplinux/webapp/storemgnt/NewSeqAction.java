/*
 * Cocoon action that adds a new numbered sequence row to one of three discount tables and sends
 * the browser back to the form, showing that row. act chooses the table from the prefix of the
 * request's id. It first calls setDBSequence to raise the PostgreSQL sequence to the table's
 * highest existing number, then inserts a row that takes the next sequence value, reads that value
 * back with currval and records an audit event on success. The chosen number, the query fragment
 * naming the parent record, the update count and the result text are kept in instance fields
 * between these steps and feed the forwardURL built at the end.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class NewSeqAction
    implements ThreadSafe
{
  Audit  audit = new Audit();
  
  /**
   * The constructor loads log4j settings from the fixed path PREFIXLOG plus FILE each time an
   * instance is created.
   */
  public NewSeqAction ()
  {
    PropertyConfigurator.configure(PREFIXLOG+FILE);
   
  }
  static final Logger logger = Logger.getLogger( NewSeqAction.class );
  
  static final String PREFIXLOG="/home/tplinux/webapp/WEB-INF/";
  
  static final String FILE="log4j.conf";
  static String SVNid = "SVN$Id: NewSeqAction.java 9438 2008-10-08 07:19:40Z user2 $";
  boolean saveAs = false;
  String append_id=null;
  String resultText=null;
  int updateCount = 0;
  int sequencenumber;

  /**
   * Reads every value of columnName from disctablename, takes the largest, never below 1, sets
   * sequencename to it with setval and returns what setval reports. Example: stored numbers 3, 7
   * and 5 give setval 7, so the next nextval yields 8; an empty table gives 1 and then 2. Values
   * that getInt cannot read are skipped, and the table, column and sequence names are concatenated
   * into the SQL.
   */
  private String setDBSequence(String sequencename,String disctablename,String columnName,Connection db)throws Exception{
  String setvalue=null;
  ResultSet rset=db.prepareStatement("select "+columnName+" from "+disctablename).executeQuery();
  ArrayList sequence_no=new ArrayList();
  while(rset.next())
  {
	  try{
		  sequence_no.add(new Integer(rset.getInt(1)));
	  }catch(Exception e)
	  {
		  
	  }	 
  }
  
  // Closing the statement through its result set also releases the result set.
  rset.getStatement().close();
  int max_value=1;
  for(int i=0;i<sequence_no.size();i++)
  {
		  if(logger.isDebugEnabled()) logger.debug("setDBSequence() - "+(Integer)sequence_no.get(i));
		  if(max_value<((Integer)sequence_no.get(i)).intValue())
			  max_value= (Integer)sequence_no.get(i);
  }
  ResultSet set=db.prepareStatement("select setval('"+sequencename+"',"+max_value+")").executeQuery();
  if (set.next()){
	  setvalue=set.getString(1);
  }
  set.getStatement().close();
  
	  
  return setvalue;
  }
  
  /**
   * Returns a map whose key 1 holds the forward parameters as a string. Each branch runs the
   * sequence resync, the insert and the currval query on db_tp in that order; currval reports the
   * value that this session's nextval has just taken.
   */
  public Map<String, String> act (
      org.apache.cocoon.environment.Redirector redirector, SourceResolver resolver,
      Map              map,
      String           actionName,
      Parameters       param,
      Connection       db )
      throws Exception
      
      
  {
   
    PreparedStatement prstmt=null;
    ResultSet rest=null;
    StringBuffer sb             =null;
        
    // Each insert fills only the key columns, so every other column takes its table default.
    String sqlInsert_item="INSERT INTO disc_iqd "
                              +"(itemqualifier_id,sequencenumber,typecode, description,beginnumber,endnumber) "
                              +"VALUES (?,?,default,default,default,default);";
    String sqlInsert_Rule_qty="INSERT INTO  disc_rulqd "
                              +"(sequencenumber, ruleidentifier_id, ruletypecode_id, typecode, qty, discvalue, pos_print_message, pos_display_message) "
                              +" VALUES (?,? ,? ,default,default,default,default,default)";
    
    String sqlInsert_Rule_combi="INSERT INTO  disc_rulcd "
                              +"(sequencenumber, ruleidentifier_id, ruletypecode_id, typecode,itemqualifier_id, qty, discvalue,giftarticle,poolarticle,multi,printlayout_id,qtyofreward,rewarditem_id, pos_print_message, pos_display_message) "
                              +" VALUES (?,? ,? ,default,default,default,default,default "
                              +					",default,default,default,default,default,default,default)";
    
   
    Map      result           = new HashMap();
    Map      h_param          = null;
    Request  request          = null;
    CRequest params           = null;
    Session  sess             = null;

    request  = ObjectModelHelper.getRequest( map );
    params   = new CRequest( request );
    sess     = request.getSession( false );

    TPConnection db_tp = new TPConnection( db, sess );
    Object[] param_locales = BASE.getLocales(db_tp, sess, param);
    Locale locale = (Locale)param_locales[0];
    String locale_s = (String)param_locales[1];
    // The resolved locale is added to params only when the request carried none, so a locale the
    // request supplies is kept.
    if (params.getParameter("locale") == null) {
    	params.addParameter("locale", locale_s);
    }

    String id   = params.getParameter ( "id" );
 
    String main_URL            = request.getContextPath() + "/storemgnt/main.html";
    CRequest back_URL            = new CRequest( main_URL + "?" );
    
    
    if(logger.isDebugEnabled()) logger.debug("act() - tDEBUGGING:");
    if(logger.isDebugEnabled()) logger.debug("act() - Locale is " + sess.getAttribute("locale"));
    if(logger.isDebugEnabled()) logger.debug("act() - Locale is after " + locale);
	
    params.printAlphabetic( true );
	
    // updateCount is an instance field, so it is reset here; without the reset, an earlier call's
    // count could report insert_ok when no branch runs.
    updateCount = 0;
   
    //for item discount
    if (id.startsWith("SMDHandlingItem") )
    {
      // Resyncing before nextval makes the new number larger than every number already in
      // disc_iqd.
      setDBSequence("sequence_item","disc_iqd","sequencenumber",db_tp);
      prstmt=db_tp.prepareStatement(sqlInsert_item);
      prstmt.setString(1,params.getParameter("itemqualifierid"));
      
      prstmt.setString(2,SaveActionDiscount.nextval(db_tp,"sequence_item"));
      
      updateCount=prstmt.executeUpdate();
     
      // currval returns the number the insert has just used, and it becomes the sequencenumber in
      // the forward URL.
      rest=db_tp.prepareStatement("select currval('sequence_item')").executeQuery();
      if (rest.next()) {
      sequencenumber=rest.getInt(1);
      }
      append_id="itemqualifierid="+params.getParameter("itemqualifierid");
      
   }
    //for Rule quantity
    else if (id.startsWith("SMDHandlingRuleQuantity"))
    {
      setDBSequence("sequence_quantity","disc_rulqd","sequencenumber",db_tp);
      prstmt=db_tp.prepareStatement(sqlInsert_Rule_qty);
      prstmt.setString(1,SaveActionDiscount.nextval(db_tp,"sequence_quantity"));
	prstmt.setString(2,params.getParameter("ruleidentifierid"));
      prstmt.setString(3,params.getParameter("ruletypecodeid"));
      
      updateCount=prstmt.executeUpdate();
    rest=db_tp.prepareStatement("select currval('sequence_quantity')").executeQuery();
      if (rest.next()) {
      sequencenumber=rest.getInt(1);
      }
      // append_id carries the parent rule keys that are placed in forwardURL next to the new
      // sequence number.
      append_id="ruleidentifierid="+params.getParameter("ruleidentifierid")+"&ruletypecodeid="+params.getParameter("ruletypecodeid");
    }
    //for Rule Combi
    else if (id.startsWith("SMDHandlingRuleCombi"))
    { 
      setDBSequence("sequence_combi","disc_rulcd","sequencenumber",db_tp);
      prstmt=db_tp.prepareStatement(sqlInsert_Rule_combi);
      prstmt.setString(1,SaveActionDiscount.nextval(db_tp,"sequence_combi"));
	prstmt.setString(2,params.getParameter("ruleidentifierid"));
      prstmt.setString(3,params.getParameter("ruletypecodeid"));
      
      updateCount=prstmt.executeUpdate();
      
      rest=db_tp.prepareStatement("select currval('sequence_combi')").executeQuery();
      if (rest.next()) {
      sequencenumber=rest.getInt(1);
      }
      append_id="ruleidentifierid="+params.getParameter("ruleidentifierid")+"&ruletypecodeid="+params.getParameter("ruletypecodeid");
    }

    

    // Only the statement behind the currval query and the insert statement are closed here; when
    // no branch ran, both are null.
    if (rest != null) rest.getStatement().close();
    if (prstmt != null) prstmt.close();

    if(logger.isDebugEnabled()) logger.debug("act() - updateCount" + updateCount);

    if ( updateCount > 0 ) {
      resultText = "insert_ok" ;
      audit.newEvent(params);
      audit.setAction( "i18n:insert" );
      // Ids starting SMDHandlingRule are audited under the rule identifier, and all others under
      // the item qualifier.
      if(id.startsWith("SMDHandlingRule"))
        audit.setKey("ruleidentifierid","i18n:ruleidentid","",null,params.getParameter("ruleidentifierid"));
      else
        audit.setKey("itemqualifierid","i18n:itemqualifid","",null,params.getParameter("itemqualifierid"));
      // The audited sequence number is the request's seqnumber plus one, so 4 gives 5; a missing
      // or non-numeric seqnumber throws NumberFormatException out of act.
      audit.setKey("sequencenumber","i18n:sequence","","",""+(Integer.parseInt(params.getParameter("seqnumber"))+1));
      audit.save( db_tp );
    } else {
      resultText = "no_insert";
    }

    CRequest params_forward;
    // BASE builds the return parameters from main_URL and the i18n result text; forwardURL is then
    // replaced so formular.html reopens on the new sequence with direction=showseq.
    params_forward = BASE.getReturnPresentationSaveDelete(db_tp, main_URL , "i18n:"+ resultText ,params);
    
    //for forwardURL
    params_forward.replaceParameter("forwardURL", "formular.html?id="+id+"&"+append_id+"&sequencenumber="+sequencenumber+"&direction=showseq"); 
    
    result.put( "1", params_forward.toString() );
    return result;
  }
}

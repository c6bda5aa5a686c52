/*
 * Handles an import form submission: it takes a database connection from the data source the
 * session names, reads the form parameters into an ExImParams, picks MDImport or PoSImport from
 * the suffix of the "id" parameter, and runs either PsqlCall (inputFormat "2") or CalypsoCall
 * (inputFormat "1"). On success the source file is renamed to a fixed name. Each run is audited,
 * and the result goes back as a CRequest under "result". compose must run first, because it sets
 * up the selector and the default data source that act uses. Any exception becomes a main-page
 * request whose title holds the exception text, and the connection is closed in finally on both
 * paths.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.excalibur.datasource.DataSourceComponent;
import org.apache.avalon.framework.component.ComponentException;
import org.apache.avalon.framework.component.ComponentManager;
import org.apache.avalon.framework.component.ComponentSelector;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.ConfigurableComposerAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
 * This action gets triggered from POS or Masterdata import forms. It gets the necessary DB parameters,
 * puts them into an ExImParams object and passes it to a ToolsFactory 
 * 
 * 
 */
public class DBImportAction extends ConfigurableComposerAction {
	/**
	 * Set in compose; act uses it to switch the data source when the session names a different
	 * pool.
	 */
	ComponentSelector 		selector= null;
	DataSourceComponent 	datasource = null;
	/**
	 * Name of the pool whose datasource is currently held; act overwrites it, so a switched pool
	 * stays in effect on this instance for later requests.
	 */
	String 				pool = "webapp";
	
	static String SVNid = "SVN$Id: DBImportAction.java 7702 2008-03-11 07:56:07Z jdoe $";

	/**
	 * Opened anew in each act call and closed in its finally block.
	 */
	Connection conn = null; 
	/**
	 * The "id" parameter is matched with endsWith, so any id ending in one of these suffixes
	 * selects the tool; each local variant selects the same class as its non-local one.
	 */
	final String POS_IMPORT = "posDataImport";
	final String POS_LOCAL_IMPORT = "posDataLocalImport";
	final String MD_IMPORT = "masterDataImport";
	final String MD_LOCAL_IMPORT = "masterDataLocalImport";

	
	public Map act(
			Redirector redirector,
			SourceResolver resolver,
			Map objectModel,
			String actionName,
			Parameters params)
			throws Exception {
 
		ActionResult actionResult  = null;
		String backPage = "";
		ExImParams exImParams = new ExImParams();
		ToolsFactory importTool = null;
		Map 			results = new HashMap();
		CRequest      crequest;
		Request       request = ObjectModelHelper.getRequest(objectModel);
		CRequest      frequest = new CRequest(request);
		// For a sub application "store" this gives "/store/main.html", which is the base of every
		// page this action returns.
		String sMainSite = "/" + frequest.getSubApp() + "/main.html";
		CRequest      returnrequest = BASE.getReturnRequest( frequest );
		String qs = null;

	     try {
	    	 Session	session = request.getSession(false);
	    	 
             String sPool = (String) session.getAttribute("pool");
             // A missing "pool" attribute keeps the current data source; a different name
             // re-selects it through the selector.
             if (sPool!=null && !(sPool.equals(pool ))) {
                 pool = sPool;                                           
                 datasource = (DataSourceComponent) selector.select(pool);
             }
	    	 
	         conn =  new TPConnection(datasource.getConnection(), session);

   			 BASE.getReturnPresentationSaveDelete(conn, sMainSite,
   					"i18n:" + backPage,
   					returnrequest
   			);			
	    	 
	    	 String hist_module = request.getRequestURI();
	         String exType = request.getParameter("id");
	         String where = request.getParameter("source").trim();
	         
	         String expType = request.getParameter("expType");
	         String dbTable = request.getParameter("dbtable");
	         if (dbTable == null) dbTable = "";
	         String delimiter = request.getParameter("delimiter");
	         // A missing delimiter defaults to "|"; trimming happens after the default, so " ; "
	         // becomes ";".
	         if (delimiter ==null) delimiter = "|";
	         delimiter = delimiter.trim();
	         String inputFormat = request.getParameter("inputFormat");
	         if (inputFormat !=null) if (inputFormat .length()>0) inputFormat= inputFormat.trim();
	         String outputFormat = request.getParameter("outputFormat");
	         if (outputFormat !=null) if (outputFormat.length()>0) outputFormat.trim();

	         String filepath = "/home/tplinux/impexp/";
	         String filename2= request.getParameter("filename");
	         // the file is taken from the import directory, whatever folder the name gives
	         String sAbsoluteFileName = filepath + new File(filename2).getName();
	         
	         /*
	          * for debugging purposes we have the following
	          * variable called debug
	          */
	         int debug = 0;
	         if (debug != 0) {
	        	 System.out.println("Entered act::" + hist_module);
	        	 System.out.println("delimiter:" + delimiter);
		         System.out.println("Got all parameters in act");
		         System.out.println("sFilePath::" + filepath);
		         System.out.println("sAbsoluteFileName::" + sAbsoluteFileName);
		     }
	         
	         // Uses the lookup shared with the export action; a table with no syscom row yields
	         // "-1".
	         String sDBTableFileNum = DBexportAction.getTableFileNum(conn, dbTable);
	         
	         exImParams.setSSrcTarget(where);
	         exImParams.setSTableName(dbTable);
	         exImParams.setSTableFileNum(sDBTableFileNum);
	         exImParams.setSDelimiter(delimiter);
	         exImParams.setSFormat(inputFormat);
	         exImParams.setSFilePath(filepath);
	         exImParams.setSFileName(sAbsoluteFileName);
	         exImParams.setSType(expType);	 
	         
	         String truncate = request.getParameter("truncate");
	         // Truncation is switched on by the mere presence of the "truncate" parameter,
	         // whatever its value.
	         exImParams.setDoTruncate(truncate != null);
	         
	   	     if (debug != 0) System.out.println("From: " + sDBTableFileNum + ":sDBTableFileNum= " + dbTable);

	   	     // Master data suffixes are tested before PoS suffixes.
	   	     if (exType.endsWith(MD_IMPORT) || exType.endsWith(MD_LOCAL_IMPORT)) {
			     importTool = new MDImport( exImParams );
		     } else if (exType.endsWith(POS_IMPORT) || exType.endsWith(POS_LOCAL_IMPORT)) {
			     importTool = new PoSImport( exImParams );
		     } 		 
		 
		     // Format "2" passes the parameters and the direction word " from " to PsqlCall;
		     // format "1" calls CalypsoCall with no arguments.
		     if (inputFormat.equals("2"))
			     actionResult = importTool.PsqlCall( exImParams , " from ", conn);
		     else
			     if (inputFormat.equals("1"))
				     actionResult = importTool.CalypsoCall();
		 
  	     
	    	 String message = actionResult.getSErrorMsg();

			 // keep the imported file under a fixed name in the import directory
			 File oFileLastImportedFile = new File( filepath + (filepath.endsWith("/") ? "" : "/") + "lastImportedFile" );
			 File oFilename2 = new File(sAbsoluteFileName);
			 // The rename happens only on return code 0, so a failed import leaves the file under
			 // its uploaded name.
			 if (actionResult.getIReturnCode()==0)
				 oFilename2.renameTo(oFileLastImportedFile);

        	 Audit audit = new Audit();
        	 audit.newEvent(frequest);
        	 audit.setAction("i18n:import");

        	 // The filename as sent by the form is audited, not the resolved path in the import
        	 // directory.
        	 audit.setValue("filename", "i18n:filename", "", null, filename2);
        	 
        	 // Table and truncate choices are audited only for format "2", the only format whose
        	 // form carries them.
        	 if (inputFormat.equals("2")) {
        		 audit.setValue("dbtable", "i18n:dbtable", "", null, dbTable, "SELECT");
        		 audit.setValue("truncate", "i18n:truncate_table_before", "", null, truncate != null? "1" : "0", "CHECKBOX");
        	 }
						
			 // Message choice: a nonzero code uses the output message; a zero code with null or
			 // empty error text uses "i18n:import_ok"; a zero code with error text keeps that
			 // text. For example, code 0 and error "" yields "i18n:import_ok".
			 if (actionResult.getIReturnCode()!=0)
				 message = actionResult.getSOutputMsg();
			 else if (message==null ||message.equals(""))
				 message = "i18n:import_ok";
			 
			 audit.setValue("", "i18n:result", "", null, message );
			 
			 audit.save(conn);

			 // Only the success message sends the user back to the return page, with source,
			 // inputFormat and filename pre-filled; any other message shows the main page with the
			 // message as its title and a back button.
			 if (message.equals("i18n:import_ok")) {
				 returnrequest.addParameter( "source", where );
				 returnrequest.addParameter("inputFormat", inputFormat);
				 returnrequest.addParameter( "filename", filename2 );
				 crequest = BASE.getReturnPresentationSaveDelete(conn, sMainSite, message , returnrequest);
			 }
			 else {
		    	 crequest = new CRequest( sMainSite + "?title=" + message );
		    	 crequest.addParameter("backbutton", "i18n:go-back");
			 }
	   	
	    	 results.put( "result", crequest );
			 
			 return results;
	     }

	     catch (Exception ERROR) {
	    	 //	Anzeige Fehlermeldung
	    	 ERROR.printStackTrace();
	    	 qs = sMainSite + "?title=" + ERROR.toString();
	    	 crequest = new CRequest( qs );
	    	 crequest.addParameter("backbutton", "i18n:go-back");
			 crequest.addParameter("closebutton", "i18n:close-window");
	    	 // The extra "exception" flag marks this page as an error page, in addition to the
	    	 // back and close buttons.
	    	 crequest.addParameter("exception");
	    	 results.put( "result", crequest );
			 
			 return results;
	     } finally {
	    	 try {
	    		 // Close errors are ignored so that they do not replace the result already
	    		 // returned.
	    		 if (conn != null) conn.close();
	    	 } catch (SQLException ignored) {}
	     }
	}
	
	/**
	 * Resolves the data source selector and selects the default "webapp" pool; this must run
	 * before act.
	 */
	@Override
	public void compose(ComponentManager manager) throws ComponentException { 
		super.compose(manager);
		selector =(ComponentSelector)manager.lookup(DataSourceComponent.ROLE+"Selector");
		datasource = (DataSourceComponent) selector.select(pool);
	}		

}

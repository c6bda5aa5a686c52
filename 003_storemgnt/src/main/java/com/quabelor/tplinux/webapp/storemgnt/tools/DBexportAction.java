/*
 * Handles an export form submission. It selects the data source the way the import action does,
 * reads the table name from the field that matches outputFormat, normalises the delimiter and sub
 * file number, fills an ExImParams, and picks MDExport or PoSExport from the "id" suffix. It then
 * runs PsqlCall (format "2") or CalypsoCall (format "1"), audits the table, and returns a "result"
 * request; for outputDevice "1" it also returns the file path under "fname". The static
 * getTableFileNum, also used by the import action, maps a table name to its file number, either
 * from fixed values or from the syscom table.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import org.apache.cocoon.environment.Response;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

/**
 * This action gets triggered from DB export forms. It gets the necessary DB parameters,
 * puts them into an ExImParams object and passes it to a ToolsFactory 
 * 
 * 
 */
public class DBexportAction extends ConfigurableComposerAction {
	
	static String SVNid = "SVN$Id: DBexportAction.java 7702 2008-03-11 07:56:07Z jdoe $";

	/**
	 * Set in compose and used by act to re-select the data source when the session's pool differs.
	 */
	ComponentSelector 		selector= null;
	DataSourceComponent 	datasource = null;
	/**
	 * Name of the pool currently in use; act updates it, so the switch persists on this instance.
	 */
	String 				pool = "webapp";

	/**
	 * Opened per act call and closed in its finally block.
	 */
	Connection conn = null; 
	/**
	 * The "id" parameter is matched by suffix with endsWith; the master data suffix is tested
	 * first.
	 */
	final String POS_EXPORT = "posDataExport";
	final String MD_EXPORT = "masterDataExport";


	
	public Map act(
			Redirector redirector,
			SourceResolver resolver,
			Map objectModel,
			String actionName,
			Parameters params)
			throws Exception {

		ExImParams exImParams = new ExImParams();
		ToolsFactory exportFactory = null;
		ActionResult actionResult  = null;

		Map 			results = new HashMap();
		CRequest      crequest;
		Request       request = ObjectModelHelper.getRequest(objectModel);
		Response 	response = ObjectModelHelper.getResponse(objectModel);
		CRequest      frequest = new CRequest(request);
		String sMainSite = "/" + frequest.getSubApp() + "/main.html";
		CRequest      returnrequest = BASE.getReturnRequest( frequest );
		String qs = null;
		String backPage = "";
		String hist_module = "Error";
		int debug = 0;

	     try {
	    	 Session	session = request.getSession(false);
	    	 
             String sPool = (String) session.getAttribute("pool");
             if (sPool!=null && !(sPool.equals(pool ))) {
                 pool = sPool;                                           
                 datasource = (DataSourceComponent) selector.select(pool);
             }
	    	 
	         conn =  new TPConnection(datasource.getConnection(), session);

   			 BASE.getReturnPresentationSaveDelete(conn, sMainSite,
   					"i18n:" + backPage,
   					returnrequest
   			);			     	 	       
	         
	    	 // The value is read in two steps: first the field name is built from outputFormat,
	    	 // then the value is read and trimmed; outputFormat "1" reads "dbtable1".
	    	 String dbTable = "dbtable" + frequest.getParameter("outputFormat");
	         dbTable = frequest.getParameter(dbTable).trim();
	         if (debug != 0) System.out.print("dbtable " + dbTable);
	        
	         String delimiter = frequest.getParameter("delimiter");
	         // A missing or empty delimiter becomes "|"; trimming comes afterwards, so " ; "
	         // becomes ";".
	         if (delimiter ==null || delimiter.length()<1) delimiter = "|";
	         delimiter = delimiter.trim();
	         String outputFormat = frequest.getParameter("outputFormat");
	         String subFileNum = frequest.getParameter("subfilenum");
	         // Only for keyfile, keytrans and keys, a sub file number that is missing or not an
	         // integer becomes "1"; for other tables it passes through unchanged.
	         if (dbTable.equals("keyfile") || dbTable.equals("keytrans") || dbTable.equals("keys")) {
	        	 try {
	        		 Integer.parseInt(subFileNum);
	        	 } catch (Exception e) {
	        		 subFileNum = "1";
	        	 }
	         }
	         if (debug != 0) System.out.println("Got all parameters in act");

	         String filename2= frequest.getParameter("filename");
	         // An empty filename falls back to "DBexportAction.out".
	         if (filename2.length()==0) filename2 = "DBexportAction.out";
	         
	         String outputDevice = frequest.getParameter("outputDevice");
	         
	         String filepath = "/home/tplinux/impexp/";
	         // the export is written into the export directory, whatever folder the name gives
	         String sAbsoluteFileName = filepath + new File(filename2).getName();
	         
	         if (debug != 0) System.out.println("sFilePath::" + filepath);
	         if (debug != 0) System.out.println("sAbsoluteFileName::" + sAbsoluteFileName);
	         
			 // The file number is resolved before any parameters are set, so a lookup exception
			 // ends the export before any tool runs.
			 exImParams.setSTableFileNum(getTableFileNum(conn, dbTable));
			 exImParams.setSTableName(dbTable);
			 exImParams.setSDelimiter(delimiter);
			 exImParams.setSFormat(outputFormat);
			 exImParams.setSSubFileNum(subFileNum);
			exImParams.setSFilePath(filepath);
	        exImParams.setSFileName(sAbsoluteFileName);
			 
			 String exType = frequest.getParameter("id");
			 
			 if (exType.endsWith(MD_EXPORT)) {
			     exportFactory = new MDExport( exImParams );
			 } else  if (exType.endsWith(POS_EXPORT)) {
			     exportFactory = new PoSExport( exImParams );
			 } 

			// The download is named after the table, so table "plu" gives "plu.data".
			response.setHeader("Content-disposition", "filename=" + dbTable + ".data");
						
  	   		 // Unlike the import, PsqlCall gets null instead of exImParams, with the direction
  	   		 // word " to ".
  	   		 if (outputFormat.equals("2"))
  	   			 actionResult = exportFactory.PsqlCall( null , " to ", conn);
  	   		 else
  	   			 if (outputFormat.equals("1"))
  	   				 actionResult = exportFactory.CalypsoCall();
  	   			 

			// A zero return code keeps "export_ok"; otherwise the tool's output message is used.
			// Both are prefixed with "i18n:" when the result is built.
			String message = "export_ok";
			if (actionResult.getIReturnCode()!=0)
				message = actionResult.getSOutputMsg();
   	 
	    	
			 // The file path goes into the results only when outputDevice is "1".
			 if (outputDevice.equals("1")) results.put( "fname", sAbsoluteFileName);

        	 Audit audit = new Audit();
        	 audit.newEvent(frequest);
        	 audit.setAction("i18n:export");
        	 // The audit key ends with outputFormat so that it matches the form field the table
        	 // came from.
        	 audit.setValue("dbtable" + outputFormat, "i18n:dbtable", "", null, dbTable, "SELECT");

    		 audit.save(conn);
			 
    	     results.put( "result", BASE.getReturnPresentationSaveDelete(conn, sMainSite, "i18n:" + message , returnrequest));
			 return results;
	     }

	     catch (Exception ERROR) {
	    	 //	Anzeige Fehlermeldung
	    	 ERROR.printStackTrace();
	    	 qs = sMainSite + "?title=" + ERROR.toString();
	    	 crequest = new CRequest( qs );
	    	 crequest.addParameter("backbutton", "i18n:go-back");
			 crequest.addParameter("closebutton", "i18n:close-window");
	    	 results.put( "result", crequest );
			 
			 return results;
	     } finally {
	    	 try {
	    		 if (conn != null) conn.close();
	    	 } catch (SQLException ignored) {}
	     }
	}
	
	/**
	 * Resolves the selector and the default "webapp" data source; this must run before act.
	 */
	@Override
	public void compose(ComponentManager manager) throws ComponentException { 
		super.compose(manager);
		selector =(ComponentSelector)manager.lookup(DataSourceComponent.ROLE+"Selector");
		datasource = (DataSourceComponent) selector.select(pool);
	}		

	/**
	 * Coupon issue and redeem tables get the fixed numbers 121 and 221. Other tables use the first
	 * syscom row: if cdbnum is 0, fnum is used; cdbnum 7, 10 and 28 become 107, 110 and 228 only
	 * for pluext, media and level, and any other table with those numbers throws; any other cdbnum
	 * is returned as it is. With no row the result is "-1", returned as a decimal string.
	 */
	public static String getTableFileNum(Connection connc, String dbTable) throws Exception {
		int fileNum = -1;
		
		// coup issue and redeem have fixed file numbers
		if (dbTable.equals("coup_issue")) {
			fileNum = 121;
		} else if (dbTable.equals("coup_redeem")) {
			fileNum = 221;
		} else {
           	PreparedStatement psSyscom = null;
           	ResultSet rsSyscom = null;
			try {
	        	   
	        	String sql = "select fnum, cdbnum, tablename from syscom where tablename = ?";
	    		psSyscom = connc.prepareStatement(sql);
	    		psSyscom.setString(1, dbTable);
	 	   		rsSyscom = psSyscom.executeQuery();
	 	   		// Only the first matching row is read.
	 	   		if (rsSyscom.next()) {
	 	   			fileNum = rsSyscom.getInt("cdbnum");
	 	   			if (fileNum == 0)
	 	   				fileNum = rsSyscom.getInt("fnum");
	 	   			else { // some cdb numbers are mapped to their own file numbers
	 	   				String tableName = rsSyscom.getString("tablename");
	 	   	 	   		if (fileNum == 7) {
	 	   	 	   			if (tableName.equals("pluext"))
	 	   	 	   				fileNum = 107;
	 	   	 	   			else
	 	   	 	   				throw new Exception("cdb filenumber mismatch|" + tableName + "|" + fileNum + "|");
	 	   	 	   		} else if (fileNum == 10) {
	 	   	 	   			if (tableName.equals("media"))
	 	   	 	   				fileNum = 110;
	 	   	 	   			else
	 	   	 	   				throw new Exception("cdb filenumber mismatch|" + tableName + "|" + fileNum + "|");
	 	   	 	   		} else if (fileNum == 28) {
	 	   	 	   			if (tableName.equals("level"))
	 	   	 	   				fileNum = 228;
	 	   	 	   			else
	 	   	 	   				throw new Exception("cdb filenumber mismatch|" + tableName + "|" + fileNum + "|");
	 	   	 	   		}
	 	   			}
	 		   	}
			} catch (SQLException ex) {
				// SQL errors are printed and rethrown; the finally block closes the result set and
				// statement, while the connection stays open for the caller.
				ex.printStackTrace();
				throw ex;
			} finally {
				if (rsSyscom != null) try { rsSyscom.close(); } catch (SQLException ignored) {}
				if (psSyscom != null) try { psSyscom.close(); } catch (SQLException ignored) {}
			}
		}
	 	return fileNum + "";
	}
}

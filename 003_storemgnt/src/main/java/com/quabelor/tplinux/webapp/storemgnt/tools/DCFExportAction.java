/*
 * Handles a web request for a data capture export by reading the export options from request
 * parameters and passing them through DCFExpParams to DCFExport, which runs datacapt. It then
 * checks the return code and whether the output file exists to pick a result key. compose must run
 * first to supply the datasource selector and default datasource that act uses for a session-aware
 * connection, needed for the presentation lookup and the audit record. Every outcome, success or
 * failure, is returned in the map under "result", and the connection is closed in every case.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.storemgnt.SMUtil;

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
import org.apache.cocoon.environment.Response;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

public class DCFExportAction extends ConfigurableComposerAction {

	ComponentSelector selector = null;
	DataSourceComponent datasource = null;
	String pool = "webapp";
	static String SVNid="SVN$Id: DCFExportAction.java 7702 2008-03-11 07:56:07Z user1 $";
	
	/* (non-Javadoc)
	 * @see org.apache.cocoon.acting.Action#act(org.apache.cocoon.environment.Redirector, org.apache.cocoon.environment.SourceResolver, java.util.Map, java.lang.String, org.apache.avalon.framework.parameters.Parameters)
	 */
	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel,
			String source, Parameters parameters) throws Exception {

		Connection conn = null;

		Map resultsMap = new HashMap();
		Request request = ObjectModelHelper.getRequest(objectModel);
		
		CRequest creq = new CRequest(request);
		String caller = "/" + creq.getSubApp() + "/main.html";
		CRequest retReq = BASE.getReturnRequest(creq);
		String result = "export_ok";
		boolean debug = false;

		try {
			// With no session, getSession(false) returns null and the next line throws, which the
			// catch turns into an error page. A session naming a different pool replaces pool and
			// datasource on this shared instance, so later requests keep using that pool.
			Session session = request.getSession(false);
			String tmppool = (String) session.getAttribute("pool");
			if ((tmppool != null) && (!tmppool.equals(pool))) {
				pool = tmppool;
				datasource = (DataSourceComponent) selector.select(pool);
			}
			
			conn = new TPConnection(this.datasource.getConnection(), session);
			BASE.getReturnPresentationSaveDelete(conn, caller, "i18n:"
					+ result, retReq);

			String sUriName = request.getRequestURI();
			if (debug)
				System.out.println("Entered act::" + sUriName);

			String delimiter = request.getParameter("delimiter");
			if (delimiter == null) {
				delimiter = "|";
			}
			if (debug)
				System.out.println("DCFAction delimiter is " + delimiter);
			
			// Trimming runs after the default, so " ; " becomes ";" and an all-blank value becomes
			// empty, which DCFExport then leaves out as the -S option.
			delimiter = delimiter.trim();
			
			String sDcf = request.getParameter("dcf");
			// a data capture file is named, not given by a path
			if (sDcf != null) sDcf = new File(sDcf).getName();
			String sBeginDateTime = request.getParameter("beginDateTime");
			String sEndDateTime = request.getParameter("endDateTime");
			String sBeginCashierNumber = request.getParameter("beginCashierNumber");
			String sEndCashierNumber = request.getParameter("endCashierNumber");
			String sBeginTermNumber = request.getParameter("beginTermNumber");
			String sEndTermNumber = request.getParameter("endTermNumber");
			String sBeginTxNumber = request.getParameter("beginTxNumber");
			String sEndTxNumber = request.getParameter("endTxNumber");
			String sRecordType = request.getParameter("recordType");
			// All selected record types are passed on; the single value from getParameter is used
			// only for debug output.
			String[] sRecordTypes = request.getParameterValues("recordType");
			String outputDev = request.getParameter("outputDevice");
			if (debug)
				System.out.print("outout dev = "+outputDev);
			String fileName = request.getParameter("filename");
			if (fileName == null || fileName.length() == 0) {
				fileName = "dcexport.data";
			}
			// the export is written into the export directory, whatever folder the name gives
			fileName = new File(fileName).getName();
			Response response = ObjectModelHelper.getResponse(objectModel);
			response.setHeader("Content-disposition", "filename=" + fileName);
			if (debug)
				System.out.println("Record Type "+sRecordType);
				
			DCFExpParams dcfExpParams = new DCFExpParams();
			dcfExpParams.setSDataCaptFile(sDcf);
			dcfExpParams.setSDelimiter(delimiter);
			dcfExpParams.setSBeginDateTime(SMUtil.getDateInDatacaptFormat(sBeginDateTime));
			dcfExpParams.setSEndDateTime(SMUtil.getDateInDatacaptFormat(sEndDateTime));
			dcfExpParams.setSBeginCashierNumber(sBeginCashierNumber);
			dcfExpParams.setSEndCashierNumber(sEndCashierNumber);
			dcfExpParams.setSBeginTermNumber(sBeginTermNumber);
			dcfExpParams.setSEndTermNumber(sEndTermNumber);
			dcfExpParams.setSBeginTxNumber(sBeginTxNumber);
			dcfExpParams.setSEndTxNumber(sEndTxNumber);
			dcfExpParams.setSRecordType(sRecordTypes);
			dcfExpParams.setSOutputDevice(outputDev);
			dcfExpParams.setSFileName(fileName);
			DCFExport dcfExport = new DCFExport(dcfExpParams);
			
			ActionResult res = dcfExport.CalypsoCall();

			// Relative file names are placed in the default export directory
			String tmp = fileName;
			// fileName was already cut to its last name component, which holds no separator, so on
			// Unix this test is true and the fixed directory is always prepended, e.g. out.txt is
			// looked for inside that directory.
			if (!new File(tmp).isAbsolute()) {
				tmp = "/home/tplinux/impexp/" + tmp;
			}
			File f = new File(tmp);
			// A non-zero return code wins and its message becomes the result key; otherwise a
			// missing output file yields nothing_to_export, and export_ok stays only when the file
			// exists. Each key is later prefixed with i18n:.
			if (res.getIReturnCode() != 0) {
				result = res.getSOutputMsg();
			} else if (!f.exists()) {
				result = "nothing_to_export";
			}
			// Only output device "1" returns the file name in the map, and then the file is marked
			// for deletion when the JVM exits, not when the response is sent.
			if ("1".equals(outputDev)){
				resultsMap.put("filename", fileName);
				f.deleteOnExit();
			} 
			
			Audit audit = new Audit();
			audit.newEvent(creq);
			audit.setAction("i18n:export");
			// "" + sDcf records an absent dcf parameter as the text null.
			audit.setValue("dcf", "i18n:dcf", "", null, "" + sDcf,
					"SELECT");
			audit.save(conn);
			resultsMap.put("result", BASE.getReturnPresentationSaveDelete(
					conn, caller, "i18n:" + result, retReq));
		} catch (Exception e) {
			e.printStackTrace();

			CRequest ret = new CRequest(caller + "?title=" + e.toString());
			ret.addParameter("backbutton", "i18n:go-back");
			ret.addParameter("closebutton", "i18n:close-window");
			resultsMap.put("result", ret);

		} finally {
			if (conn != null)
				try {
					// Errors from closing are ignored so they cannot replace the result already
					// built.
					conn.close();
				} catch (SQLException sqle) {
				}
		}
		return resultsMap;
	}
	/* (non-Javadoc)
	 * @see org.apache.avalon.framework.component.Composable#compose(org.apache.avalon.framework.component.ComponentManager)
	 */
	public void compose(ComponentManager manager) throws ComponentException {
		// Looks up the datasource selector under the DataSourceComponent role plus the Selector
		// suffix and selects the default pool, so act works for sessions that name no pool.
		super.compose(manager);
		this.selector = (ComponentSelector) manager
				.lookup(DataSourceComponent.ROLE + "Selector");
		datasource = (DataSourceComponent) this.selector.select(pool);
	}

}

/*
 * Handles a Cocoon request that runs a remote terminal command. act reads the form fields, packs
 * them into RcmdParams and runs them through ToolsRcmd.CalypsoCall. It then records an audit event
 * and returns the page to show under the map key "result". compose must run before act, because it
 * looks up the data source selector and the default pool that act falls back on. One database
 * connection is opened per request, wrapped in TPConnection with the session, used by both the
 * presentation lookup and the audit save, and closed in finally.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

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
 * Action that runs a remote command on a terminal and audits the request.
 */
public class RcmdAction extends ConfigurableComposerAction {
	// select pool
	ComponentSelector selector = null;
	DataSourceComponent datasource = null;
	/**
	 * Name of the default pool; compose binds datasource to it, and act only goes through the
	 * selector when the session names a different pool.
	 */
	String pool = "webapp";
    ToolsRcmd rcmdObj = null;
    RcmdParams rcmdParams = null;


	static String SVNid = "SVN$Id: RcmdAction.java 7702 2008-03-11 07:56:07Z ein $";
	final int SUCCESS = 0;
	final int ERROR = 1;
	final String	DEFAULT_RCMD_PATH = "/home/tplinux/impexp/";
	/**
	 * Runs the requested remote command and returns a result Map whose
	 * "result" entry is the presentation to show.
	 */
	public Map<String, CRequest> act(Redirector redirector, SourceResolver resolver, Map objectModel, String source,Parameters parameters)throws Exception {
		Connection conn = null;

		Map resultMap 			= new HashMap();

		Request httpRequest 	= ObjectModelHelper.getRequest(objectModel);
		CRequest request 		= new CRequest(httpRequest);
		// The page to return to is built from the request's sub-application, e.g. sub-app "store"
		// gives "/store/main.html"; the error page below reuses it.
		String returnPage		= "/"+request.getSubApp()+"/main.html";
		CRequest returnRequest 		= BASE.getReturnRequest(request); // get return seq and/or pars from request

		// in case of errors this will be replaced by the error message
		String presentationPage	= "command_ok";
		CRequest result			= null;
		int debug				= 0;
		try {
			Session session		= httpRequest.getSession(false);

			// A "pool" session attribute that differs from the default switches this request to
			// that data source; a missing attribute keeps the one chosen in compose.
			String pool1 = (String)session.getAttribute("pool");
			DataSourceComponent ds = datasource;
			if( pool1 != null && !pool1.equals(pool) ) {
				ds = (DataSourceComponent)selector.select(pool1);
			}

			// The raw connection is wrapped together with the session, and the same wrapped
			// connection is passed to BASE and to Audit.save.
			conn 				= new TPConnection(ds.getConnection(), session);
			result 				= BASE.getReturnPresentationSaveDelete(conn, returnPage, "i18n:" + presentationPage, returnRequest);

			String requestURI	= httpRequest.getRequestURI();
			if( debug != 0 )
				System.out.println("Entered act::"+requestURI);
			String sCommandNmbr = httpRequest.getParameter("remoteCommand");
			String sTermnmbr = httpRequest.getParameter("termnmbr0");
			String sExecSus = httpRequest.getParameter("exeSuspense");
			String sTimeOut = httpRequest.getParameter("inseconds");
			String sMessage = httpRequest.getParameter("message");
			if( debug != 0 ) {
				System.out.println("ComamndNmbr "+ sCommandNmbr);
				System.out.println("sTermnmbr "+ sTermnmbr);
				System.out.println("sExecSus "+ sExecSus);
				System.out.println("sTimeOut "+ sTimeOut);
				System.out.println("sMessage "+ sMessage);
			}
			// A missing or non-numeric "numMissings" makes parseInt throw, so the count falls back
			// to 0; e.g. "abc" gives 0 and "5" gives 5.
			int numMissingsDefault = 0; // used when numMissings is missing or invalid
			int numMissings;
			try {
				numMissings = Integer.parseInt(httpRequest.getParameter("numMissings"));
			}
			catch(Exception e) {
				numMissings = numMissingsDefault;
			}

            this.rcmdParams = new RcmdParams();
            this.rcmdParams.setSCommandNmbr(sCommandNmbr);
            this.rcmdParams.setSTermNmbr(sTermnmbr);
            this.rcmdParams.setSExecuteSuspensively(sExecSus);
            this.rcmdParams.setSTimeOut(sTimeOut);
            this.rcmdParams.setINumberofMissingsToSend(numMissings);
            this.rcmdParams.setSMessage(sMessage);

            //create ToolsRcmd instance
            this.rcmdObj = new ToolsRcmd(this.rcmdParams);
            // The command's exit status and output come back in the ActionResult; failures inside
            // ToolsRcmd are turned into error codes there, not thrown.
            ActionResult actionResul = this.rcmdObj.CalypsoCall();
			if( debug != 0 )
				System.out.println("Called the ToolsRcmd Class");

			// On a non-zero code the tool's output message replaces "command_ok" and is later
			// shown with the "i18n:" prefix.
			if( actionResul.getIReturnCode() != SUCCESS ) {
				presentationPage = actionResul.getSOutputMsg();
			}
			//create audit object
			Audit auditObj = new Audit();
			auditObj.newEvent(request);
			auditObj.setAction("");

			auditObj.setValue("remoteCommand", "i18n:remoteCommand", "", null, sCommandNmbr, "SELECT");
			auditObj.setValue("termnmbr0", "i18n:termnmbr", "", null, sTermnmbr, "SELECT");
			// The checkbox counts as ticked only when the form sends "-1", the same value
			// ToolsRcmd checks before adding the timeout option; it is audited as "1" or "0".
			String strVal = "0";
			if( sExecSus != null && sExecSus.equals("-1") ) {
				strVal = "1";
			}
			auditObj.setValue("exeSuspense", "i18n:exeSuspense", "", null, strVal, "CHECKBOX");

			auditObj.setValue("inseconds", "i18n:inseconds", "", null, sTimeOut);
			// The audit is saved only after the command has run, so a failed command is still
			// recorded with the fields as entered.
			auditObj.save(conn);

			// The presentation is built again here so that it uses presentationPage as changed by
			// the command result.
			result = BASE.getReturnPresentationSaveDelete(conn, returnPage, "i18n:" + presentationPage, returnRequest);

			resultMap.put("result", result);
		}
		catch (Exception e) {
			// Any failure, including in the connection, the pool lookup or the audit, ends on the
			// return page with the exception text as its title plus back and close buttons.
			e.printStackTrace();
			result = new CRequest(returnPage+"?title="+e.toString());
			result.addParameter("backbutton", "i18n:go-back");
			result.addParameter("closebutton", "i18n:close-window");
			resultMap.put("result", result);
		}
		finally {
			// The connection is closed whether the command succeeded or not; close errors are
			// ignored so that they cannot replace the result.
			if (conn != null)
				try  { conn.close();  } catch (SQLException ignored) { }
		}
		return resultMap;
	}



	/**
	 * Called by the container before act; fetches the data source selector and selects the default
	 * "webapp" pool from it.
	 */
	public void compose(ComponentManager manager) throws ComponentException {
		super.compose(manager);
		this.selector = (ComponentSelector) manager.lookup(DataSourceComponent.ROLE + "Selector");
		this.datasource = (DataSourceComponent)selector.select(pool);
	}
}

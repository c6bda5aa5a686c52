package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPRuntime;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;

/**
 * Act class to call ddbimport to do the refresh in the ddb cache to have instant effect for discounts
 */

public class ApplyDiscounts implements ThreadSafe {

	static String SVNid = "SVN$Id: ApplyDiscounts.java 8284 2008-05-08 20:02:08Z me $";

	/**
	 * entry point to refresh ddb cache for discounts
	 * @param redirector see CF documentation
	 * @param resolver see CF documentation
	 * @param model see CF documentation
	 * @param act see CF documentation
	 * @param param see CF documentation
	 * @param conn see CF documentation
	 * @return maps containing values which get passed to sitemap
	 */
	public Map<String, String> act(org.apache.cocoon.environment.Redirector redirector, SourceResolver resolver,
			Map model, String act, Parameters param, Connection conn)
			throws Exception {

		Map<String, String> results = new HashMap<String, String>(); 
		Process p = null;
		Request req = ObjectModelHelper.getRequest(model);
		CRequest cr1 = new CRequest(req);
		CRequest cForward = null;
		String screenURL = req.getContextPath() + "/storemgnt/main.html";
		new CRequest( screenURL + "?" );
		String transAction = "no_discounts_applied";
		String filter = cr1.getParameter ("id");

		TPRuntime rt = TPRuntime.getRuntime(conn , req.getSession());
		rt.setTitle("storemgnt", "i18n:applydiscounts");
		
		// Runs ddbimport with argument 25 and blocks this request until it exits. A null process
		// is reported as no_stores_selected.
		p = rt.exec("/home/tplinux/bin/ddbimport 25");
		if (p == null) {
			transAction = "no_stores_selected";
		} else {
			p.waitFor();
			// Exit codes 30 and 0 both count as success. Any other code gives
			// no_discounts_applied.
			if ((p.exitValue() == 30 ) || (p.exitValue() == 0)) {
				transAction = "discounts_applied_ok";
			} else {
				transAction = "no_discounts_applied" ;
			} 
	 
		}

 	    cForward = BASE.getReturnPresentationSaveDelete(conn, screenURL, 
					"i18n:" + transAction , cr1);

 	    // Whatever the result, the forward reopens the form for the id that came in with the
 	    // request.
 	    cForward.replaceParameter ("forwardURL", "formular.html?id="+filter); 
		results.put("1", cForward.toString());
		return results;
	}
}

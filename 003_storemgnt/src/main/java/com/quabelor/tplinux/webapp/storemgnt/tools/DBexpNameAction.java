/*
 * Checks the export form and builds the export filename, then returns where to go next as two map
 * entries: "1" is the target page with a trailing "?" and "2" is its query string. If the table
 * parameter is empty, an error parameter is added, the query string then differs from the
 * original, and the user is sent back to formular.html. Otherwise the request goes on to the page
 * named by expType, or to "dbnodispexport" when outputDevice is not "1", with a "filename"
 * parameter added.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;

public class DBexpNameAction extends AbstractAction implements ThreadSafe {
	static String SVNid = "SVN$Id: DBexpNameAction.java 8381 2008-05-21 19:32:43Z asmith $";

	public Map act(
			Redirector redirector,
			SourceResolver resolver,
			Map objectModel,
			String src,
			Parameters par)
			throws Exception {

		Map results=new HashMap();

		Request request = ObjectModelHelper.getRequest(objectModel);
		
		CRequest crequest = new CRequest(request);
		
		String qs = crequest.getQueryString();
		if (qs==null) qs="";
		
		CRequest check;
		check = new CRequest(crequest);
		
		
		String outputFormat = request.getParameter("outputFormat");
		
		// The table field name depends on the chosen format; outputFormat "2" reads "dbtable2".
		String name = "dbtable"+outputFormat;
		String file = request.getParameter(name);
		String bdate = request.getParameter("bdate");
		
		if (file == null || file.length() == 0) {
			check.addParameter(name+"_error", "missing parameter dbtable");
		}
		
		if (bdate == null) bdate = "";
		
		String exp = request.getParameter("expType");
		
		String nl = "";
		
		if (file != null) file.trim();
		exp = exp.trim();
		bdate.trim();
		String newFilename = null;
		
		// The filename is the trimmed table name plus the trimmed bdate plus ".export"; table "
		// sales " with no bdate gives "sales.export".
		synchronized (nl) { newFilename = (file == null ? "" : file.trim()) + bdate.trim() + ".export"; }
		
		// an added error parameter sends the user back to the form
		if (!qs.equals(check.getQueryString())) {
			results.put( "1", "formular.html?");
			results.put( "2", check.getQueryString());
			return results;
		}
        
		String outputDevice = request.getParameter("outputDevice");
		
		String nodispfunction = exp;
		// Any outputDevice other than "1" goes to "dbnodispexport" instead of the expType page.
		if (!outputDevice.equals("1")) nodispfunction = "dbnodispexport";
	
		
		crequest = new CRequest(crequest);
		// The filename is added to a fresh copy, so the original request stays unchanged.
		crequest.addParameter("filename", newFilename);
		results.put( "1", nodispfunction+"?");
		results.put( "2", crequest.getQueryString());
		return results;

	}

}

/*
 * Turns a delete request into SQL that blanks or removes one configuration row, chosen by the
 * prefix of the id parameter, and returns a map whose key "1" holds the URL of the result page.
 * The caller supplies the open Connection; act closes only the statements it prepares itself. BASE
 * builds the return request before the SQL runs and the presentation URL after it. An exception
 * inside the try block becomes a main.html URL carrying the exception text as its title.
 */
package com.quabelor.tplinux.webapp.commonpt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DeleteAction {

	Map sqlMap = new HashMap();
	private static final Logger logger = Logger.getLogger(DeleteAction.class);
	final static String PREFIXLOG = "/home/tplinux/webapp/WEB-INF/";
	final static String FILE = "log4j.conf";

	// ----------------------------------------------------------
	/**
	 * act
	 * 
	 * @param redirector Redirector
	 * @param resolver SourceResolver
	 * @param objectModel Map
	 * @param src String
	 * @param parameters Parameters
	 * @throws Exception
	 * @return Map
	 */
	public Map act(Redirector redirector, SourceResolver resolver,
			Map objectModel, String src, Parameters parameters,Connection conn) throws Exception {

		// Re-reads the log4j configuration file under PREFIXLOG on every call.
		PropertyConfigurator.configure(PREFIXLOG+FILE);
		if(logger.isDebugEnabled()){
			logger.debug("*********** TESTING LOG4J  **************");
		}

		Map actionMap = new HashMap();
		Map ret = null;
		Request request = ObjectModelHelper.getRequest(objectModel);
		String main_html = "/commonpt/main.html";
		CRequest retRequest = new CRequest(main_html+"?");
		retRequest.addParameter("closebutton", "i18n:close-window");

		CRequest httpRequest = new CRequest(request);
		request.getSession(false);
		String query;
		String id = httpRequest.getParameter("id");

		CRequest ret_request = null;

		ret_request = BASE.getReturnRequest(httpRequest,conn);

		query = null;

		StringBuffer query2 = new StringBuffer();
		try {


			// Each branch parses its key parameter with Integer.parseInt, so a missing or
			// non-numeric key throws NumberFormatException into the catch block; the last
			// statement of every branch renames the row to 'UNDEFINED' instead of deleting it.
			if (id.startsWith("SMPPpostermmap")) {
				query2.append("update tcf set termdesc = 'UNDEFINED', posgrpnmbr=0 where termnmbr=");
				query2.append(Integer.parseInt(httpRequest.getParameter("termnmbr")));
			} else	if (id.startsWith("SMPPdiscgrp")) {
				query2.append("update discgrp set discgrpdesc = 'UNDEFINED', discgrpvalue=0 where discgrp=");
				query2.append(Integer.parseInt(httpRequest.getParameter("discgrp")));
			} else	if (id.startsWith("SMPPitemdisc")) {
				query2.append("update disnine set disninedesc = 'UNDEFINED', disninetype=0, disninevalue=0 where disnine=");
				query2.append(Integer.parseInt(httpRequest.getParameter("disnine")));
			} else	if (id.startsWith("SMPPrestsalesgrp")) {
				// Two-step case: the bits in restrict_remain are reset to '00000000' first, then
				// the shared query2 path renames the restrict row.
				int restrictid = Integer.parseInt(httpRequest.getParameter("restrictid"));
				query = "update restrict_remain set restrictbits='00000000' where restrictid="+restrictid;
				PreparedStatement pst = conn.prepareStatement(query);
				try { pst.executeUpdate(); } finally { pst.close(); }

				query2 = new StringBuffer();
				query2.append("update restrict set restrictdesc = 'UNDEFINED' where restrictid=");
				query2.append(restrictid);
			} else	if (id.startsWith("SMPPdes")) {
				// Here the dataent_remain row really is deleted, while the dataent row itself is
				// only renamed.
				int dataentseq = Integer.parseInt(httpRequest.getParameter("dataentseq"));
				query = "delete from dataent_remain where dataentseq="+dataentseq;
				PreparedStatement pst = conn.prepareStatement(query);
				try { pst.executeUpdate(); } finally { pst.close(); }

				query2 = new StringBuffer();
				query2.append("update dataent set dedesc = 'UNDEFINED' where dataentseq=");
				query2.append(dataentseq);
			} else	if (id.startsWith("SMPPhalolalo")) {
				query2.append("update halolalo set hldesc='UNDEFINED' where halolalo=");
				query2.append(Integer.parseInt(httpRequest.getParameter("halolalo")));
			}

			String result_text = "i18n:no_update";
			PreparedStatement pst = conn.prepareStatement(query2.toString());
			int count;
			try { count = pst.executeUpdate(); } finally { pst.close(); }
			// Example: renaming termnmbr 5 when that row exists gives count 1 and i18n:delete_ok;
			// count 0 keeps i18n:no_update and copies termnmbr onto the return request.
			if(count>0){
				result_text = "i18n:delete_ok";
			}
			else {
				ret_request.addParameter("termnmbr", httpRequest.getParameter("termnmbr"));
			}
			
			retRequest = BASE.getReturnPresentationSaveDelete(conn,main_html,result_text,ret_request);

			actionMap.put("1", retRequest.toString());
			return actionMap;
		} catch (Exception e) {
			e.printStackTrace();
			retRequest.addParameter("backbutton", "i18n:go-back");
			retRequest.replaceParameter("title",e.toString());

			actionMap.put("1", retRequest.toString());
			return actionMap;
		} 


	}
}

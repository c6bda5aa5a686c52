/*
 * Adjusts an audit record before it is saved, based on the page id in the request. A single
 * if/else chain handles one page family at a time. For the local currency page it refreshes
 * session values from media. On two coupon pages and the bctemp page it turns an insert into an
 * update when the store description is filled. On employee pages it moves two checkbox parameters
 * from the request into the audit and runs a barcode print script. Separately from that chain, a
 * key field and description are derived from the page id when the audit has no keys yet.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;

/**
 * Besondere Anpassungen bei audit-insert fuer medcurr,mediagrp<BR>
 * @version $Revision: 7661 $
 */
public class AuditHelper {
	
	static String SVNid = "SVN$Id: AuditHelper.java 7661 2008-03-06 15:48:51Z ein $";

	/**
	 * Adjusts the audit entry for special pages and sets a key when none is set yet
	 */
	public static Boolean handleAudit(Audit audit, CRequest cRequest,
			Connection conn, Integer method)  throws Exception {

		// ok is never changed, so the method always returns true; failures only surface as thrown
		// exceptions.
		boolean ok = true;
				
		// Local Currency
		String id = cRequest.getParameter("id");
			
		// The id request parameter must be present, because every test below calls a method on it
		// directly.
		if (id.equals("SMMMmediahandLocalCurr"))
			{
			BASE.setSessionVarsFromMedia(cRequest.getSession(), conn);
			}
		else
		// Modify ME actions for coupons
		if (id.equals("MEcoupprint1")||id.equals("MEcoupprint2"))
			{
			String value = cRequest.getParameter("pldescription_store");
			 
			// The action changes only when the store description is non-empty and the action is an
			// insert; an empty or missing value leaves the action as it is.
			if (value!= null && value.length() > 0 && audit.getAction().equals("i18n:insert")) 
				{
					audit.setAction("i18n:update");
				}
			}
			else
		// Modify ME action for bctemp;
		if (id.equals("MEcoupBctemp"))
			{
			String value = cRequest.getParameter("bctempdesc_store");
		 		
			if (value!= null && value.length() > 0 && audit.getAction().equals("i18n:insert")) 
				{
					audit.setAction("i18n:update");
				}
			}
		// Modify ME action for employees
		else
			if (id.startsWith ("MEemp_f"))
				{
				String chkName = "pingensave";
				String chkVal = cRequest.getParameter(chkName);
			 		
				if (chkVal != null  ) 
					{
					// The checkbox is taken out of the request and written to the audit as value
					// "1", and auditsave is added to the request in its place.
					cRequest.deleteParameter (chkName);	
					audit.setValue (chkName, "i18n:"+chkName, "", null, "1", "CHECKBOX");
					cRequest.addParameter ("auditsave");
					} //endif

				chkName = "printbarcodesave";
				chkVal = cRequest.getParameter(chkName);
			 		
				if (chkVal != null  ) 
					{
					cRequest.deleteParameter (chkName);	
					audit.setValue (chkName, "i18n:"+chkName, "", null, "1", "CHECKBOX");
					cRequest.addParameter ("auditsave");
					// The print message is set only when method is 0; other methods still run the
					// script.
					if (method.intValue() == 0)
						cRequest.addParameter ("resultText", "i18n:print_initiated");

					// invoke shell script to print barcode
					Runtime rt = Runtime.getRuntime();
					// The script gets one argument, the employee number: empnmbr_saveas on the
					// MEemp_f1SaveAs.html page, empnmbr everywhere else.
					Process proc = rt.exec (new String[] {"/home/tplinux/webapp/storemgnt/printbarcode.sh",
					  cRequest.getPageInSubApp().equals ("MEemp_f1SaveAs.html") ? 
							cRequest.getParameter("empnmbr_saveas") : 
							cRequest.getParameter("empnmbr")} );
					// waitFor blocks the request until the script ends; the finally block closes
					// all three process streams even if the wait is interrupted.
					try {
						proc.waitFor();
					} finally {
						proc.getOutputStream().close();
						proc.getInputStream().close();
						proc.getErrorStream().close();
					}
										
					} //endif

				} //endif
	

		// Runs for every page, not only those handled above, whenever no key has been set on the
		// audit.
		if (audit.keys.size() == 0)
			{ //okay - no keys set, try to figure out.
			String key = null;
			String desc = null;
			
			// Prefixes are tested in order and the first match wins; for example id
			// SMPSsmHeaderEdit gives key smHeader with description i18n:SMPSsalesModeHeader.
			if (id.startsWith ("SMPSposTerminalMap")) key = "termnmbr";
			else if (id.startsWith ("SMMMmediahandMedia")) key = "medcurrnmbr";
			else if (id.startsWith ("SMMMmediahandGroups")) key = "mediagrpid";
			else if (id.startsWith ("SMPSsmHeader")) { key = "smHeader"; desc = "i18n:SMPSsalesModeHeader"; }
			else if (id.startsWith ("SMPStmHeader")) { key = "tmHeader"; desc = "i18n:SMPStrainingModeHeader"; }
			else if (id.startsWith ("SMPSsmTrailer")) { key = "smTrailer"; desc = "i18n:SMPSsalesModeTrailer"; }
			else if (id.startsWith ("SMPStmTrailer")) { key = "tmTrailer"; desc = "i18n:SMPStrainingModeTrailer"; }
			else if (id.startsWith ("SMPSpromoBanner")) { key = "promoBanner"; desc = "i18n:SMPSpromoBanner"; }
			else if (id.startsWith ("SMPSposGroup")) { key = "posGroup"; desc = "i18n:SMPSposGroup"; }
			else if (id.startsWith ("SMGStaxRatesTables")) { key = "taxid"; desc = "i18n:SMPPtaxrate"; }
			else if (id.startsWith ("SMPSuserDefinedMgrCmds")) { key = "umc"; desc = "i18n:SMPSuserDefinedManagerCommands"; }
			else if (id.startsWith ("SMPSposMacros")) { key = "macro"; desc = "i18n:SMPSposMacros"; }
			else if (id.startsWith ("SMPSeftMFCmds")) { key = "eftMFCmds";desc = "i18n:SMPSeftMFCommands"; }
			else if (id.startsWith ("SMPSsalesAssistantCmds")) { key = "sac"; desc = "i18n:SMPSsalesAssistantCommands"; }
			else if (id.startsWith ("SMPSposMaintenanceCmds")) { key = "misc"; desc = "i18n:SMPPposmaintCMD"; }
			else if (id.startsWith ("SMPSposPrintCmds")) { key = "ppc"; desc = "i18n:SMPPposmgrcmdPPC"; }
			else if (id.startsWith ("SMPSposTermModeCmds")) { key = "ptm"; desc = "i18n:SMPSposTerminalModeCommands"; }
			else if (id.startsWith ("SMGSselectiveAcc") && !id.equals ("SMGSselectiveAccAdjParam")) { key = "selaccu"; }
			else if (id.startsWith ("SMPSvalidation")) { key = "validation"; desc = "i18n:SMPPvalid"; }
			else if (id.startsWith ("SMGSrestrictedSales")) { key = "restrictid"; desc = "i18n:SMPPrestsalesgrp"; }
			else if (id.startsWith ("SMGSdataEntrySequence")) { key = "dataentseq"; desc = "i18n:SMPPdes"; }
			else if (id.startsWith ("SMGShaloLALO")) { key = "halolalo"; desc = "i18n:SMPPhalolalo"; }
			else if (id.startsWith("SMPSbarCodeTemplates")) { key = "bctempid"; desc = "i18n:SMPPbarcode"; } 
			else if (id.startsWith("SMPSmsrTemplates")) { key = "msrtempid"; desc = "i18n:SMPPmsr"; }
					
			// Branches without their own description fall back to i18n plus the key, so
			// SMMMmediahandMedia pages get i18n:medcurrnmbr; when no prefix matched, key stays
			// null and no key is set.
			if (desc == null) desc = "i18n:" + key;
			if (key != null)
				audit.setKey (key, desc, "", null, cRequest.getParameter(key));
			}//end of missing keys
			

		

		return new Boolean(ok);
	}
}

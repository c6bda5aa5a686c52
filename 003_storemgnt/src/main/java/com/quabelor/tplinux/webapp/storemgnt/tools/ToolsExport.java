/*
 * Export base whose default message is "export_ok" and whose CalypsoDBCall just delegates to
 * CalypsoCall.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

/** Base class for exports.
 */
public abstract class ToolsExport extends ToolsFactory {
	static String SVNid = "SVN$Id: ToolsExport.java 971 2005-11-25 15:24:29Z ilkka $";
	String	sOutputMsg		= "export_ok";

	public ActionResult CalypsoDBCall() {
		return CalypsoCall(); // wrapper export-method
	}
}

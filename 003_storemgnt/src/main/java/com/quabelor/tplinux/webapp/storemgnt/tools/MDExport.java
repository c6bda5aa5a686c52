/*
 * Runs an external master-data export by building a command line from ExImParams and passing it to
 * Runtime.exec. getActionResult turns the finished process into an ActionResult, and each caught
 * exception type maps to its own ExImError code.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;

public class MDExport extends ToolsExport {

	static String SVNid = "SVN$Id: MDExport.java 7702 2008-03-11 07:56:07Z jdoe $";

	public MDExport(ExImParams exImParams)
	{
		this.exImParams = exImParams;

	}

	public ActionResult CalypsoCall() {
		String sBeforeCommand = "cdbexport ";

		String sStringToExecute = null;
		boolean isDebug = true;
		ActionResult actResult = null;
		try {
			String tablefilenum = exImParams.getSTableFileNum();
			String delimiter = exImParams.getSDelimiter();
			String format = exImParams.getSFormat();
			String filepath = exImParams.getSFilePath();
			String sAbsoluteDBName = "1234";
			String sAbsoluteFileName = exImParams.getSFileName();
			// Table "3", file "/tmp/md.csv" and delimiter ";" give "cdbexport  1234 3 /tmp/md.csv
			// ; "; Runtime.exec splits on whitespace, so the extra spaces add no arguments.
			sStringToExecute = sBeforeCommand + " " + sAbsoluteDBName + " " + tablefilenum + " " + sAbsoluteFileName + " " + delimiter + " ";
			actResult = getActionResult(sStringToExecute, Runtime.getRuntime().exec(sStringToExecute));

		} catch (IOException e) {
			actResult = new ActionResult(ExImError.RC_MD_EXP_IOEXCEPTION,"IOException in Master Data Export");
			if (isDebug){ e.printStackTrace(); }

		} catch (InterruptedException e) {
			iResultCode = ERROR;
			sOutputMsg = "InterruptedException in MD Export";
			actResult = new ActionResult(
					ExImError.RC_MD_EXP_INTEXCEPTION,
					"Interrupted Exception in Master Data Export");
			if (isDebug){ e.printStackTrace(); }
		}  catch (Exception e) {
			actResult = new ActionResult(
					ExImError.RC_MD_EXP_EXCEPTION,
					"Exception in Master Data Export");
			if (isDebug){ e.printStackTrace(); }
		}
		finally {
			// Returning from finally makes actResult the result on every path and discards
			// anything thrown in the try.
			return actResult;
		}

	}
}

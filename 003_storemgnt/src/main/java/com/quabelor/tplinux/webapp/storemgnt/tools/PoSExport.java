/*
 * Runs an external PoS export whose command line is assembled from ExImParams, adding a subfile
 * number for some table numbers. The outcome of Runtime.exec is stored as an ActionResult in the
 * inherited result field, with exceptions mapped to PoS-export ExImError codes.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;

public class PoSExport extends ToolsExport {

	public PoSExport(ExImParams exImParams)
	{
		this.exImParams = exImParams;

	}

	static String SVNid = "SVN$Id: PoSExport.java 7702 2008-03-11 07:56:07Z jdoe $";

	public ActionResult CalypsoCall() {

		String sBeforeCommand = "ddbexport ";

		String sStringToExecute = null;
		// With isDebug false, this method prints no console tracing and no stack traces.
		boolean isDebug = false;
		String sNoToExecute = null;

		
		try {
			String tablefilenum = exImParams.getSTableFileNum();
			String delimiter = exImParams.getSDelimiter();
			String format = exImParams.getSFormat();
			String path = exImParams.getSFilePath();
			String subfilenum = exImParams.getSSubFileNum();
			String sAbsoluteDBName  =  "1234";
			String sAbsoluteFileName= exImParams.getSFileName();
			sNoToExecute = tablefilenum;
			if(isDebug){
				System.out.println("PoSExport:");
				System.out.println("sAbsoluteFileName::"+sAbsoluteFileName);
				System.out.println("subfilenum:"+subfilenum+":");
				System.out.println("sNoToExecute:"+sNoToExecute+":");
			}
			sStringToExecute = sBeforeCommand + " " + sAbsoluteDBName + " " + sAbsoluteFileName + " " + sNoToExecute + " ";
			// Only table numbers "5", "6", "-5" and "-6" take the subfile number before the
			// delimiter; table "5", subfile "2", file "/tmp/p.csv" and delimiter ";" give
			// "ddbexport  1234 /tmp/p.csv 5 2 ;". A null table number throws here and maps to
			// RC_POS_EXP_EXCEPTION.
			if(sNoToExecute.equals("5") || sNoToExecute.equals("6") || sNoToExecute.equals("-5") || sNoToExecute.equals("-6"))
			{
				sStringToExecute += subfilenum + " ";
			}
			sStringToExecute += delimiter;
			if(isDebug){		
				System.out.println("sStringoExecute::"+sStringToExecute);			
			}
			
			result = getActionResult(sStringToExecute,
					Runtime.getRuntime().exec(sStringToExecute));
		} catch (IOException ex) {
			result =
				new ActionResult(ExImError.RC_POS_EXP_IOEXCEPTION, "IOException in PoS Export");
			if (isDebug){ ex.printStackTrace(); }
		} catch (InterruptedException ex) {
			result = new ActionResult (ExImError.RC_POS_EXP_INTEXCEPTION,
				"Interrupted Exception in PoS Export");
			if (isDebug){ ex.printStackTrace(); }
		}  catch (Exception ex) {
			result = new ActionResult (ExImError.RC_POS_EXP_EXCEPTION,
				"Exception in PoS Export");
			if (isDebug){ ex.printStackTrace(); }
		}
		finally {
			return result;
		}

	}
}

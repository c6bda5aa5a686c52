/*
 * Runs the external import program that matches the export type stored in exImParams. It returns
 * the result from getActionResult, or an RC_TOOLS_IMP error code when the launch fails.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** Base class for imports.
 */
public abstract class ToolsImport extends ToolsFactory {
	String	sOutputMsg		= "import_ok";
	static String SVNid				= "SVN$Id: ToolsImport.java 7702 2008-03-11 07:56:07Z ein $";

	/**
	Runs the import tool matching the export type.
	@return ActionResult Object
	*/
	public ActionResult CalypsoCall() {
		String sType			= null;
		String sFileName		= null;
		try {
			sType					= exImParams.getSType();

			// Only these two types are accepted; any other type throws, and a null type throws
			// too, so both end in the generic exception code.
			if(sType.equals("dbexport3")) sType = "ddbimport ";
			else if(sType.equals("dbexport1")) sType = "cdbimport ";
			else throw new IllegalArgumentException("unknown import type: " + sType);

			sFileName				= exImParams.getSFileName();
			// The joined command string is only used in messages; for dbexport3 and /x/a.dat it
			// reads "ddbimport  /x/a.dat", with two spaces.
			String	command			= sType+" "+sFileName;
			List<String> commandArgs = new ArrayList<String>();
			// Tokenizing drops the trailing space, so exec gets the clean arguments [ddbimport,
			// /x/a.dat] and a file name with spaces stays one argument.
			StringTokenizer typeTokens = new StringTokenizer(sType);
			while (typeTokens.hasMoreTokens()) {
				commandArgs.add(typeTokens.nextToken());
			}
			commandArgs.add(sFileName);
			result = getActionResult(command, Runtime.getRuntime().exec(commandArgs.toArray(new String[0])));

		}
		catch (IOException e) {
			result = new ActionResult(ExImError.RC_TOOLS_IMP_IOEXCEPTION, ExImError.MSG_TOOLS_IMP_IOEXCEPTION);
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			result = new ActionResult(ExImError.RC_TOOLS_IMP_INTEXCEPTION, ExImError.MSG_TOOLS_IMP_INTEXCEPTION);
			e.printStackTrace();
		}
		catch (Exception e) {
			result = new ActionResult(ExImError.RC_TOOLS_IMP_EXCEPTION, ExImError.MSG_TOOLS_IMP_EXCEPTION);
			e.printStackTrace();
		}
		finally {
			// The return in finally hands back whatever result was set, whether by the run or by a
			// catch block.
			return result;
		}
	}// CalypsoCall()
}

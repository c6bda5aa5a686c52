/*
 * Runs the rcmd program with the options taken from an RcmdParams. It returns the exit status and
 * output through getActionResult, or an RC_RCMD error code when the launch fails.
 */
package com.quabelor.tplinux.webapp.storemgnt.tools;

import java.io.IOException;
import java.util.Vector;

/** This class is used for calling remote commands
 *
 */

public class ToolsRcmd extends ToolsFactory {
	RcmdParams paramsObj = null;
	ActionResult result = null;
	public ToolsRcmd(RcmdParams paramsObj) {
		super();

		this.paramsObj = paramsObj;
	}

	static String SVNid		= "SVN$Id: ToolsRcmd.java 7702 2008-03-11 07:56:07Z ein $";

	public ActionResult CalypsoCall() {
		String sCommandNmbr = this.paramsObj.getSCommandNmbr();
		String sTermNmbr = this.paramsObj.getSTermNmbr();
		String sExecuteSuspensively = this.paramsObj.getSExecuteSuspensively();
		String sTimeOut = this.paramsObj.getSTimeOut();
		String sMessage = this.paramsObj.getSMessage();

        Vector<String> args = new Vector<String>();
        args.add("rcmd");

        // The fixed application id from ToolsFactory always follows the program name.
        args.add(Integer.toString(iAppId)); // appid
        // Add options if something is set for them
        int			debug	= 0;
        if( debug != 0 )
            System.out.println("ToolsRcmd:");

        try {
            // The timeout is sent only when the checkbox value is "-1", and the message only when
            // it is non-empty.
            if (sExecuteSuspensively != null && sExecuteSuspensively.equals("-1")) {
            	args.add("-t");
            	args.add(sTimeOut);
            }
            if (sMessage != null && !sMessage.equals("")) {
            	args.add("-m");
            	args.add(sMessage);
            }
            // Example: checkbox "-1", timeout "30", no message, command "5" and terminal "12" give
            // rcmd 1234 -t 30 5 12.
            args.add(sCommandNmbr); // Command number
            args.add(sTermNmbr);  // Terminal number

            String[] commandLine1 = (String[]) args.toArray(new String[0]);

            // The space-joined line is only used for messages.
            StringBuffer commandLine = new StringBuffer();
            for (int i = 0; i < commandLine1.length; i++) {
                if (i > 0) commandLine.append(" ");
                commandLine.append(commandLine1[i]);
            }
            if( debug != 0 )
	            System.out.println("ToolsRcmd: Command: " + commandLine.toString());

            // exec receives the array, so a message with spaces stays a single argument. A null
            // command or terminal number makes exec throw, which lands in the generic catch.
            Process process = Runtime.getRuntime().exec(commandLine1);
            result = getActionResult(commandLine.toString(), process);

        }
		catch (IOException e) {
			result = new ActionResult(ExImError.RC_RCMD_IOEXCEPTION, "IOException in Remote Commands");
			if( debug != 0 )
				e.printStackTrace();
		}
		catch (InterruptedException e) {
			result = new ActionResult(ExImError.RC_RCMD_INTEXCEPTION, "Interrupted Exception in Remote Commands");
			if( debug != 0 )
				e.printStackTrace();
		}
		catch (Exception e) {
			result = new ActionResult(ExImError.RC_RCMD_EXCEPTION, "Exception in Remote Commands");
			if( debug != 0 )
				e.printStackTrace();
		}
		return result;
	}// CalypsoCall()


	/**
	 * Remote commands have no database path, so this returns null; RcmdAction calls CalypsoCall
	 * instead.
	 */
	public ActionResult CalypsoDBCall() {
		return null;
	}

}

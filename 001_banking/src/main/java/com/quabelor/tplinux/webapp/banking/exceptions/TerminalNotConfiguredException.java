/*
 * Checked exception with no message, which TerminalBankFunc.getName throws when the terminal's
 * description is an empty string.
 */
package com.quabelor.tplinux.webapp.banking.exceptions;

public class TerminalNotConfiguredException extends Exception {

	private static final long serialVersionUID = 1L;
	static String SVNid = "SVN$Id: TerminalNotConfiguredException.java 8712 2008-06-20 08:19:25Z jdoe $";


}

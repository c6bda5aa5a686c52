/*
 * Checked exception with no message, which TerminalBankFunc.getName throws when tcf has no row for
 * the terminal number.
 */
package com.quabelor.tplinux.webapp.banking.exceptions;

public class TerminalOutOfBoundException extends Exception {

	private static final long serialVersionUID = 1L;
	static String SVNid = "SVN$Id: TerminalOutOfBoundException.java 8712 2008-06-20 08:19:25Z jdoe $";


}

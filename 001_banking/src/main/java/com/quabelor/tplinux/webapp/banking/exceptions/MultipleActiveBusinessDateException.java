/*
 * Checked exception with no message or extra state, so catch blocks can only match it by type.
 */
package com.quabelor.tplinux.webapp.banking.exceptions;

public class MultipleActiveBusinessDateException extends Exception {

	private static final long serialVersionUID = 1L;
	static String SVNid = "SVN$Id: MultipleActiveBusinessDateException.java 8712 2008-06-20 08:19:25Z jdoe $";


}

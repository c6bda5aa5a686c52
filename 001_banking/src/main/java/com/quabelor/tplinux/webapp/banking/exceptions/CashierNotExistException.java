/*
 * Checked exception with no message, which CashierBankFunc.getName throws when no employee row
 * matches the target number.
 */
package com.quabelor.tplinux.webapp.banking.exceptions;

public class CashierNotExistException extends Exception {

	private static final long serialVersionUID = 1L;
	static String SVNid = "SVN$Id: CashierNotExistException.java 8712 2008-06-20 08:19:25Z jdoe $";


}

/*
 * Shared codes for the banking model. Record types are numbered one to nine. CashierBankFunc and
 * TerminalBankFunc pass the one-letter type codes "C" and "T" to their superclass. BankFuncSetting
 * stores one of the two bank-function bases, 0 for cashier and 1 for terminal.
 */
package com.quabelor.tplinux.webapp.banking.model;

public class Constants {
	static String SVNid = "SVN$Id: Constants.java 8712 2008-06-20 08:19:25Z jdoe $";
	
	public final static int DECLARE = 1;
	public final static int PICKUP = 2;
	public final static int FLOAT = 3;
	public final static int PRE_MEDIA_DECLR = 4;
	public final static int MEDIA_DECLR = 5;
	public final static int START_FLOAT = 6;
	public final static int DIFFERENCE = 7;
	public final static int PRE_MEDIA_DECLR_CORR = 8;
	public final static int MEDIA_DECLR_CORR = 9;
	public final static String CASHIER_CONST_TYPE = "C";
	public final static String TERMINAL_CONST_TYPE = "T";

	public final static int BANK_FUNC_CASHIER_BASED = 0;
	public final static int BANK_FUNC_TERMINAL_BASED = 1;
	
}

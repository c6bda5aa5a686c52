/*
 * Holds which basis bank functions use, cashier-based (0) or terminal-based (1). The field
 * initializer and the constructor both set the cashier-based default, so a new instance is always
 * cashier-based until the setter is called.
 */
package com.quabelor.tplinux.webapp.banking.model;

public class BankFuncSetting {
	static String SVNid = "SVN$Id: BankFuncSetting.java 8712 2008-06-20 08:19:25Z jdoe $";
	
	private int bankFuncBase = Constants.BANK_FUNC_CASHIER_BASED;
	
	public BankFuncSetting(){
		//Set Default to Cashier Totals
		setBankFuncBase(Constants.BANK_FUNC_CASHIER_BASED);
	}
	
	public int getBankFuncBase() {
		return bankFuncBase;
	}
	public void setBankFuncBase(int bankFuncBase) {
		this.bankFuncBase = bankFuncBase;
	}
}

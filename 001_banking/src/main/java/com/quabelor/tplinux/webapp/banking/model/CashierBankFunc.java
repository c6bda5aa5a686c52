/*
 * Cashier variant of BankFunc. Each constructor hands its arguments to the superclass and then
 * fixes the type code to Constants.CASHIER_CONST_TYPE ("C"). The payment, detail and existence
 * helpers add nothing but that code and forward to the superclass overloads that take it as a
 * final argument. getName resolves targetNmbr against the employee table through the inherited
 * conn.
 */
package com.quabelor.tplinux.webapp.banking.model;

import com.quabelor.tplinux.webapp.banking.exceptions.CashierNotExistException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CashierBankFunc extends BankFunc {
	private String constType = "";
	static String SVNid = "SVN$Id: CashierBankFunc.java 8712 2008-06-20 08:19:25Z jdoe $";
	
	public CashierBankFunc(int bankFuncType, int recType, long targetNmbr, long datetime, String loggedInEmp, Connection connection)
			throws Exception {
		super(bankFuncType, recType, targetNmbr, datetime, loggedInEmp, connection);
		// Assigned only after super() returns, so any superclass constructor code that calls
		// getConstType() here would see null, not "C".
		constType = Constants.CASHIER_CONST_TYPE;
	}
	
	public CashierBankFunc(int bankFuncType, int recType, long targetNmbr, long datetime, int period, String loggedInEmp, Connection connection)
	throws Exception {
		super(bankFuncType, recType, targetNmbr, datetime, period, loggedInEmp, connection);
		constType = Constants.CASHIER_CONST_TYPE;
	}


	/**
	 * Looks up the employee name for targetNmbr and returns the first matching row. The result set
	 * is closed in its own finally block before the statement is closed, and an empty result falls
	 * through to CashierNotExistException.
	 */
	@Override
	public String getName() throws Exception { // return name
		PreparedStatement stmt = conn
				.prepareStatement("select empname from employee where empnmbr = ?");
		try {
			stmt.setLong(1,targetNmbr);
			ResultSet rs = stmt.executeQuery();
			try {
				if (rs.next()) {
					return rs.getString(1);
				}
			} finally {
				rs.close();
			}
			// Reached only when no row matched; the inner finally has already closed the result
			// set, and the outer one still closes the statement.
			throw new CashierNotExistException();
		} finally {
			stmt.close();
		}
	}

	public String getConstType() {
		return constType;
	}
	
	/**
	 * Each of these overloads only appends the cashier code; the matching superclass overload does
	 * the actual work, so behaviour changes belong there.
	 */
	public void insertPaymentTable(int medcurrnmbr) throws Exception {
		insertPaymentTable(medcurrnmbr, constType);
	}

	public void insertPaymentTable(int medcurrnmbr, long bdate) throws Exception {
		insertPaymentTable(medcurrnmbr, bdate, constType);
	}

	public void insertPaymentTable(int medcurrnmbr, long bdate, String baseamt,
			String amt) throws Exception {
		insertPaymentTable(medcurrnmbr, bdate, baseamt, amt, constType);
	}

	public void insertPaymentsDetailTable(int medcurrnmbr, String baseamt,
			String amt, String pre_baseamt, String pre_amt, String baseamt_diff, String amt_diff)
			throws Exception {
		insertPaymentsDetailTable(medcurrnmbr, baseamt, amt, pre_baseamt, pre_amt, baseamt_diff,
				amt_diff, getConstType());
	}

	public boolean paymentEntryExist(int medcurrnmbr) throws SQLException {
		return paymentEntryExist(medcurrnmbr, getConstType());
	}
}

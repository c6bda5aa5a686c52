package com.quabelor.tplinux.webapp.banking.model;

import com.quabelor.tplinux.webapp.banking.exceptions.CashierNotExistException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Bank function whose target number is an employee number; payment helpers tag rows with type "C".
 */
public class CashierBankFunc extends BankFunc {
	private String constType = "";
	static String SVNid = "SVN$Id: CashierBankFunc.java 8712 2008-06-20 08:19:25Z jdoe $";
	
	public CashierBankFunc(int bankFuncNmbr, int funcType, long targetNmbr, long l, String description, Connection connection)
			throws Exception {
		super(bankFuncNmbr, funcType, targetNmbr, l, description, connection);
		// Assigned after super returns, so anything the BankFunc constructor reads through
		// getConstType sees an empty string.
		constType = Constants.CASHIER_CONST_TYPE;
	}
	
	public CashierBankFunc(int bankFuncNmbr, int funcType, long targetNmbr, long l, int funcId, String description, Connection connection)
	throws Exception {
		super(bankFuncNmbr, funcType, targetNmbr, l, funcId, description, connection);
		constType = Constants.CASHIER_CONST_TYPE;
	}


	@Override
	public String getName() throws Exception { // return name
		// Only the first matching row is used; no row raises CashierNotExistException.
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
			throw new CashierNotExistException();
		} finally {
			stmt.close();
		}
	}

	public String getConstType() {
		return constType;
	}
	
	/**
	 * These overloads forward to the BankFunc versions with the cashier type added.
	 */
	public void insertPaymentTable(int payNmbr) throws Exception {
		insertPaymentTable(payNmbr, constType);
	}

	public void insertPaymentTable(int payNmbr, long amount) throws Exception {
		insertPaymentTable(payNmbr, amount, constType);
	}

	public void insertPaymentTable(int payNmbr, long amount, String termNmbr,
			String auth) throws Exception {
		insertPaymentTable(payNmbr, amount, termNmbr, auth, constType);
	}

	public void insertPaymentsDetailTable(int payNmbr, String term,
			String serial, String start, String end, String eod, String settle)
			throws Exception {
		insertPaymentsDetailTable(payNmbr, term, serial, start, end, eod,
				settle, getConstType());
	}

	public boolean paymentEntryExist(int payNmbr) throws SQLException {
		return paymentEntryExist(payNmbr, getConstType());
	}
}

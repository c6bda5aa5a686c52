package com.quabelor.tplinux.webapp.banking.model;

import com.quabelor.tplinux.webapp.banking.exceptions.TerminalNotConfiguredException;
import com.quabelor.tplinux.webapp.banking.exceptions.TerminalOutOfBoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Bank function whose target number is a terminal number; payment helpers tag rows with type "T".
 */
public class TerminalBankFunc extends BankFunc {
	private String constType = "";
	static String SVNid = "SVN$Id: TerminalBankFunc.java 8712 2008-06-20 08:19:25Z jdoe $";
	
	public TerminalBankFunc(int bankFuncNmbr, int funcType, long targetNmbr, long l, String description, Connection connection)
			throws Exception {
		super(bankFuncNmbr, funcType, targetNmbr, l, description, connection);
		// Assigned after super returns, so anything the BankFunc constructor reads through
		// getConstType sees an empty string.
		constType = Constants.TERMINAL_CONST_TYPE;
	}
	
	public TerminalBankFunc(int bankFuncNmbr, int funcType, long targetNmbr, long l, int funcId, String description, Connection connection)
	throws Exception {
		super(bankFuncNmbr, funcType, targetNmbr, l, funcId, description, connection);
		constType = Constants.TERMINAL_CONST_TYPE;
	}

	public String getConstType() {
		return constType;
	}

	@Override
	public String getName() throws Exception { // return name
		PreparedStatement stmt = conn
				.prepareStatement("select termdesc from tcf where termnmbr = ?");
		try {
		stmt.setLong(1,targetNmbr);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			if (rs.getString(1).equals("")) {
				throw new TerminalNotConfiguredException();
			}
			return rs.getString(1);
		}
		throw new TerminalOutOfBoundException();
		} finally {
			stmt.close();
		}
	}


	/**
	 * These overloads forward to the BankFunc versions with the terminal type added.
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
		return paymentEntryExist(payNmbr,getConstType());
	}
}

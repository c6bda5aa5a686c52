/*
 * A Commons Chain command that saves the invoice's customer to the customer table. It updates the
 * row when one with the context's customer number exists and inserts a new row otherwise. All
 * inputs come from the chain context, including the database connection stored under the
 * TPConnection class name. execute returns false, so the chain goes on to its next command.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.util;

import com.quabelor.tplinux.webapp.base.TPConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

public class CustomerUpdaterCommand implements Command {

	@Override
	public boolean execute(Context _ctx) throws Exception {
		// A customer number of zero or below makes customerExists report false, so such a context
		// always leads to an insert.
		if (customerExists(_ctx)) {
			customerUpdate(_ctx);
		}
		else {
			customerInsert(_ctx);
		}
		return false;
	}

	/**
	 * Counts the rows that match the number; any count above zero means the customer exists.
	 */
	private boolean customerExists(Context _c) throws SQLException {
		boolean _result = false;
		String _sql = null;
		PreparedStatement _ps = null;
		ResultSet _rs = null;
		int _custnmbr = 0;
		TPConnection _connection = null;
		// The CUST_NMBR entry must be present as an Integer, since it is unboxed to int.
		_custnmbr = (Integer)_c.get(InvoiceContextEnum.CUST_NMBR.toString());
		_connection = (TPConnection)_c.get(TPConnection.class.getName());
		if(0 < _custnmbr) {
			_sql = "select count(custnmbr) from customer where custnmbr=?";
			_ps = _connection.prepareStatement(_sql, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			try {
			// Binds the number as its decimal text, so 42 becomes "42", matching how the insert
			// and update bind it.
			_ps.setString(1, Integer.toString(_custnmbr));
			_rs = _ps.executeQuery();
			// A count query yields one row, so this loop reads a single value.
			while(_rs.next()) {
				if(0 < _rs.getInt(1)) {
					_result = true;
				}
			}
			} finally {
				// Both closes run in finally, so the statement is released even when the query
				// throws; the result set is still null if executeQuery failed.
				if (_rs != null) {
					_rs.close();
				}
				_ps.close();
			}
			_rs = null;
			_ps = null;
		}
		return _result;
	}

	private void customerInsert(Context _c) throws SQLException {
		String _sql = null;
		PreparedStatement _ps = null;
		TPConnection _connection = null;
		int _custnmbr = 0;
		String _custname = null;
		String _custaddress = null;
		String _custzip = null;
		String _custnif = null;
		_custnmbr = (Integer)_c.get(InvoiceContextEnum.CUST_NMBR.toString());
		_custname = (String)_c.get(InvoiceContextEnum.CUST_NAME.toString());
		_custaddress = (String)_c.get(InvoiceContextEnum.CUST_ADDRESS.toString());
		_custzip = (String)_c.get(InvoiceContextEnum.CUST_ZIPCODE.toString());
		// The fiscal number may be stored as any object and is turned into text with
		// String.valueOf. The null check keeps a missing entry as null instead of the text "null".
		_custnif = _c.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString()) == null ? null : String.valueOf(_c.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString()));
		_connection = (TPConnection)_c.get(TPConnection.class.getName());
		// The column order must match the parameter indexes below: name, address, zip code, fiscal
		// number, then customer number.
		_sql = "insert into customer(custname,caddr2,caddr4,taxnumber,custnmbr)values(?,?,?,?,?)";
		_ps = _connection.prepareStatement(_sql);
		try {
		_ps.setString(1, _custname);
		_ps.setString(2, _custaddress);
		_ps.setString(3, _custzip);
		_ps.setString(4, _custnif);
		_ps.setString(5, Integer.toString(_custnmbr));
		_ps.executeUpdate();
		} finally {
			// Closing in finally releases the statement even if the insert fails; the SQLException
			// still propagates to the chain.
			_ps.close();
		}
		_ps = null;
	}

	private void customerUpdate(Context _c) throws SQLException {
		String _sql = null;
		PreparedStatement _ps = null;
		TPConnection _connection = null;
		int _custnmbr = 0;
		String _custname = null;
		String _custaddress = null;
		String _custzip = null;
		String _custnif = null;
		_custnmbr = (Integer)_c.get(InvoiceContextEnum.CUST_NMBR.toString());
		_custname = (String)_c.get(InvoiceContextEnum.CUST_NAME.toString());
		_custaddress = (String)_c.get(InvoiceContextEnum.CUST_ADDRESS.toString());
		_custzip = (String)_c.get(InvoiceContextEnum.CUST_ZIPCODE.toString());
		_custnif = _c.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString()) == null ? null : String.valueOf(_c.get(InvoiceContextEnum.CUST_FISCAL_NMBR.toString()));
		_connection = (TPConnection)_c.get(TPConnection.class.getName());
		// Uses the same column mapping as the insert, with the customer number moved into the
		// where clause; if no row matches, no rows are changed.
		_sql = "update customer set custname=?,caddr2=?,caddr4=?,taxnumber=? where custnmbr=?";
		_ps = _connection.prepareStatement(_sql);
		try {
		_ps.setString(1, _custname);
		_ps.setString(2, _custaddress);
		_ps.setString(3, _custzip);
		_ps.setString(4, _custnif);
		_ps.setString(5, Integer.toString(_custnmbr));
		_ps.executeUpdate();
		} finally {
			_ps.close();
		}
		_ps = null;
	}

}

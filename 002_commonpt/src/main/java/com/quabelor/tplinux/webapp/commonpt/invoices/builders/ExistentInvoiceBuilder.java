package com.quabelor.tplinux.webapp.commonpt.invoices.builders;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;
import com.quabelor.tplinux.webapp.commonpt.misc.I18NMessagesEnum;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * The purpose of this class is to set additional invoice types against 
 * the context and to create invoice items if they don't exist 
 */
public class ExistentInvoiceBuilder implements InvoiceBuilderInterface {

	/**
	 * A static logger object
	 */
	private static final Logger logger = Logger
			.getLogger(ExistentInvoiceBuilder.class);

	/**
	 * Invoice type constant
	 */
	public static final String INVOICETYPE = "2ª via";

	/**
	 * The context object
	 */
	private Context context;

	/**
	 * Default constructor with no parameters
	 */
	public ExistentInvoiceBuilder() {
		super();
	}

	/**
	 * Constructor that sets the initial context
	 * 
	 * @param context
	 *            the initial context
	 */
	public ExistentInvoiceBuilder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setContext(Context context) {
		this.context = context;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Context getContext() {
		return this.context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void build(TPConnection connection) throws SQLException,
			InvoiceProcessingException {
		// The invoice row is looked up first, so a missing invoice throws before any items are
		// created.
		setInvoiceTypeAndNumber(connection);
		// Items are created only when none exist yet, so building the same transaction again does
		// not duplicate them.
		if (!isThereItems(connection)) {
			createItems(connection);
		}
	}

	/**
	 * Private method that calls create Invoice items and ITMZ sub methods
	 * 
	 * @param connection
	 *            the database connection
	 * @throws SQLException
	 *             if a database access exception occurs
	 */
	private void createItems(TPConnection connection) throws SQLException {
		try {
			// Both creation calls run in one transaction, so items and ITMZ rows are either both
			// written or both discarded.
			connection.setAutoCommit(false);
			createInvoiceItems(connection);
			createInvoiceItmz(connection);
			connection.commit();
		} catch (SQLException e) {
			logger.debug("on transaction", e);
			// The rollback undoes a partial insert, and rethrowing passes the original failure to
			// the caller.
			connection.rollback();
			throw e;
		} finally {
			// Autocommit is restored on success and failure alike, so later statements on this
			// connection commit on their own again.
			connection.setAutoCommit(true);
		}

	}

	/**
	 * Private method that creates invoice items where they don't exist
	 * 
	 * @param connection
	 *            the database connection
	 * @throws SQLException
	 *             if a database access exception occurs
	 */
	private void createInvoiceItems(TPConnection connection)
			throws SQLException {
		String sql = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		sql = "select * from create_invoice_items(?,?,?)";
		statement = connection.prepareStatement(sql);
		// The business date is a String in the context and is parsed here, so a non-numeric value
		// throws NumberFormatException. A missing term or transaction number fails on unboxing
		// with NullPointerException.
		statement.setInt(1, Integer.parseInt((String) this.context
				.get(InvoiceContextEnum.BUSINESSDATE.toString())));
		statement.setInt(2, (Integer) this.context
				.get(InvoiceContextEnum.TERMNMBR.toString()));
		statement.setInt(3, (Integer) this.context
				.get(InvoiceContextEnum.TRANSNMBR.toString()));
		// The function is called only for its effect, so the rows it returns are not read.
		resultSet = statement.executeQuery();

		resultSet.close();
		statement.close();
		resultSet = null;
		statement = null;

	}

	/**
	 * Private method that creates invoice ITMZ items where they don't exist
	 * 
	 * @param connection
	 *            the database connection
	 * @throws SQLException
	 *             if a database access exception occurs
	 */
	private void createInvoiceItmz(TPConnection connection) throws SQLException {
		String sql = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		sql = "select * from create_invoice_itmz(?,?,?)";
		statement = connection.prepareStatement(sql);
		statement.setInt(1, Integer.parseInt((String) this.context
				.get(InvoiceContextEnum.BUSINESSDATE.toString())));
		statement.setInt(2, (Integer) this.context
				.get(InvoiceContextEnum.TERMNMBR.toString()));
		statement.setInt(3, (Integer) this.context
				.get(InvoiceContextEnum.TRANSNMBR.toString()));
		resultSet = statement.executeQuery();

		resultSet.close();
		statement.close();
		resultSet = null;
		statement = null;

	}

	/* check if there are invoice items */
	private boolean isThereItems(TPConnection connection) throws SQLException {
		boolean result = false;
		String sql = null;
		int count = 0;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		sql = "select * from get_number_of_invoice_items(?,?,?)";
		statement = connection.prepareStatement(sql);
		statement.setInt(1, Integer.parseInt((String) this.context
				.get(InvoiceContextEnum.BUSINESSDATE.toString())));
		statement.setInt(2, (Integer) this.context
				.get(InvoiceContextEnum.TERMNMBR.toString()));
		statement.setInt(3, (Integer) this.context
				.get(InvoiceContextEnum.TRANSNMBR.toString()));
		resultSet = statement.executeQuery();
		// If no row comes back, count stays 0 and the transaction counts as having no items.
		if (resultSet.next()) {
			count = resultSet.getInt(1);
		}

		resultSet.close();
		statement.close();
		resultSet = null;
		statement = null;

		if (0 < count) {
			result = true;
		}
		return result;
	}

	/**
	 * Private method that sets invoice type and invoice number against the
	 * context
	 * 
	 * @param connection
	 *            the database connection
	 * @throws SQLException
	 *             if a database access exception occurs
	 * @throws InvoiceProcessingException
	 *             if no invoice exists for the transaction
	 */
	private void setInvoiceTypeAndNumber(TPConnection connection)
			throws SQLException, InvoiceProcessingException {
		String businesssDate = null;
		String sql = null;
		int termNumber = 0;
		int transNumber = 0;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		businesssDate = (String) this.context
				.get(InvoiceContextEnum.BUSINESSDATE.toString());
		// These are unboxed from Integer, so a missing key throws NullPointerException.
		termNumber = (Integer) this.context.get(InvoiceContextEnum.TERMNMBR
				.toString());
		transNumber = (Integer) this.context.get(InvoiceContextEnum.TRANSNMBR
				.toString());
		// the business date becomes part of the table name, so only digits are allowed
		if (businesssDate != null && !businesssDate.matches("\\d*")) {
			throw new InvoiceProcessingException(
					I18NMessagesEnum.INVOICE_ERROR_NOT_EXISTENT.toString());
		}
		// The date is appended to the table name, so a business date of 42 reads from table
		// invoices42.
		sql = "select invtermnmbr,invnmbr,doctype from invoices"
				+ businesssDate + " WHERE termnmbr=? and transnmbr=? and doctype < 3";
		statement = connection.prepareStatement(sql,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		statement.setInt(1, termNumber);
		statement.setInt(2, transNumber);
		resultSet = statement.executeQuery();

		// Only the first matching row is used. Any further rows for the same terminal and
		// transaction are ignored.
		if (resultSet.next()) {
			this.context.put(InvoiceContextEnum.INVTERMNMBR.toString(),
					resultSet.getInt(1));
			this.context.put(InvoiceContextEnum.INVNMBR.toString(),
					resultSet.getInt(2));
			this.context.put(InvoiceContextEnum.DOCTYPE.toString(),
					resultSet.getInt(3));
			// Every invoice found here is marked with the fixed INVOICETYPE constant.
			this.context.put(InvoiceContextEnum.INVOICETYPE.toString(), INVOICETYPE);
			resultSet.close();
			statement.close();
			resultSet = null;
			statement = null;
		} else {
			// No row for this terminal and transaction means there is no existing invoice to work
			// from.
			resultSet.close();
			statement.close();
			throw new InvoiceProcessingException(
					I18NMessagesEnum.INVOICE_ERROR_NOT_EXISTENT.toString());
		}

	}

}

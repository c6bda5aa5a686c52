/*
 * Looks up a credit note already recorded for the context's terminal and transaction and puts its
 * identifiers into the shared context, writing nothing to the database. build performs this single
 * lookup. The context must be set, through the constructor or setContext, and must hold a
 * digit-only business date plus terminal and transaction numbers.
 */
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
 * Looks up an already existing credit note to print a second copy.
 */
public class ExistentCreditNoteBuilder implements InvoiceBuilderInterface {

	private static final Logger logger = Logger
			.getLogger(ExistentCreditNoteBuilder.class);

	public static final String INVOICETYPE = "2ª via";

	private Context context;

	public ExistentCreditNoteBuilder() {
		super();
	}

	public ExistentCreditNoteBuilder(Context c) {
		this.context = c;
	}

	
	public void setContext(Context c) {
		context = c;
	}

	
	public Context getContext() {
		return context;
	}

	/**
	 * Only an all-digit date is accepted, because it becomes part of the invoices table name; null
	 * or anything else raises SQLException.
	 */
	private String getBusinessDate() throws SQLException {
		String bdate = (String) context.get(InvoiceContextEnum.BUSINESSDATE
				.toString());
		if (bdate == null || !bdate.matches("\\d+")) {
			throw new SQLException("Invalid business date");
		}
		return bdate;
	}

	
	public void build(TPConnection scon) throws SQLException,
			InvoiceProcessingException {
		setInvoiceTypeAndNumber(scon);
	}

	private void setInvoiceTypeAndNumber(TPConnection scon) throws SQLException,
			InvoiceProcessingException {
		String bdate = null;
		String sql = null;
		int term = 0;
		int trans = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;

		bdate = getBusinessDate();
		term = ((Integer) context.get(InvoiceContextEnum.TERMNMBR.toString()))
				.intValue();
		trans = ((Integer) context.get(InvoiceContextEnum.TRANSNMBR.toString()))
				.intValue();
		// Selects rows with a document type above 2, whereas originals are read with types below
		// 3; only the first matching row is used.
		sql = "select invtermnmbr,invnmbr,doctype from invoices" + bdate
				+ " WHERE termnmbr=? and transnmbr=? and doctype > 2";
		ps = scon.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ps.setInt(1, term);
		ps.setInt(2, trans);
		rs = ps.executeQuery();
		if (rs.next()) {
			context.put(InvoiceContextEnum.INVTERMNMBR.toString(), rs.getInt(1));
			context.put(InvoiceContextEnum.INVNMBR.toString(), rs.getInt(2));
			context.put(InvoiceContextEnum.DOCTYPE.toString(), rs.getInt(3));
			// Alongside the numbers and type, also stores the class's fixed INVOICETYPE label
			// under the INVOICETYPE key.
			context.put(InvoiceContextEnum.INVOICETYPE.toString(), INVOICETYPE);
			rs.close();
			ps.close();
			rs = null;
			ps = null;
		} else {
			rs.close();
			ps.close();
			throw new InvoiceProcessingException(
					I18NMessagesEnum.INVOICE_ERROR_NOT_EXISTENT.toString());
		}
	}
}

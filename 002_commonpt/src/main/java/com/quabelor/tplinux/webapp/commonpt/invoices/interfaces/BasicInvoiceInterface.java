/*
 * A contract for an invoice backed by a Commons Chain context: set the context, run init against a
 * connection, then read typed invoice fields from it.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.interfaces;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;

import java.sql.SQLException;

import org.apache.commons.chain.Context;

public interface BasicInvoiceInterface {

	public void setContext(Context context);
	
	/**
	 * Expected to run after setContext, and may fail with a database error or an
	 * invoice-processing error.
	 */
	public void init(TPConnection connection) throws SQLException, InvoiceProcessingException;

	public Context getContext();

	public String getBusinessdate();

	public String getFormat();

	public int getInvoiceNumber();

	public String getReport();

	public String getSource();

	public int getTerminalNumber();
	
	public int getTransactionNumber();

	public int getInvoiceTerminalNumber();
	
	public int getDocumentType();
	
	public boolean isReprint();

	public String getInvoiceType();

}

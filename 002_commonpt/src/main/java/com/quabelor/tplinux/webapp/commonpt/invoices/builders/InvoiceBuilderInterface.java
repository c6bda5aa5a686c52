/*
 * Contract for invoice builders that work on a shared chain context and a database connection.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.builders;

import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceProcessingException;

import java.sql.SQLException;

import org.apache.commons.chain.Context;

public interface InvoiceBuilderInterface {
	public void setContext(Context context);
	public Context getContext();
	/**
	 * ExistentInvoiceBuilder reads its keys from the context here, so set the context before
	 * calling.
	 */
	public void build(TPConnection connection) throws SQLException, InvoiceProcessingException; 
}

/*
 * Defines the string keys under which invoice data is stored in and read from the chain context.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.util;

public enum InvoiceContextEnum {
	
	RESULT							("result"),
	ID								("id"),
	DEFAULT_PAGE					("defaultpage"),
	REPORT							("report"),
	SOURCE							("source"),
	FORMAT							("format"),
	BUSINESSDATE					("businessdate"),
	TERMNMBR						("termnmbr"),
	TRANSNMBR						("transnmbr"),
	INVTERMNMBR						("invtermnmbr"),
	INVNMBR							("invnmbr"),
	REPRINT							("reprint"),
	DOCTYPE							("doctype"),
	INVOICETYPE						("invoicetype"),
	CUST_FISCAL_NMBR				("cust_fiscal_nmbr"),
	CUST_NAME						("cust_name"),
	CUST_NMBR						("cust_nmbr"),
	CUST_ADDRESS					("cust_address"),
	CUST_ZIPCODE					("cust_zipcode"),
	CUST_ADDRESS6					("cust_address6"),
	CUST_ADDRESS7					("cust_address7"),
	CUST_COMMENT					("cust_comment"),
	HASH							("hash"),
	TIMESTAMP						("timestamp");
	
	private String value;
	
	InvoiceContextEnum(String _value) {
		value = _value;
	}
	
	/**
	 * Returns the lowercase key rather than the constant name, so lookups for CUST_NMBR use
	 * "cust_nmbr"; valueOf and name() still work with the constant names.
	 */
	@Override
	public String toString() {
		return value;
	}

}

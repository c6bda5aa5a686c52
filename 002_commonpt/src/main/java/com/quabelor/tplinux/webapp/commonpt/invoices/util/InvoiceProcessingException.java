/*
 * A checked exception for invoice processing failures, with constructors for a message, a cause,
 * both, or neither.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.util;

public class InvoiceProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvoiceProcessingException() {
	}

	public InvoiceProcessingException(String message) {
		super(message);
	}

	public InvoiceProcessingException(Throwable cause) {
		super(cause);
	}

	public InvoiceProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
}

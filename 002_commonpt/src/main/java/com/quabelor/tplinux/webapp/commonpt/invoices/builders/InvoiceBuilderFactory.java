/*
 * Picks the invoice builder for a chain context: a true reprint flag gives ExistentInvoiceBuilder,
 * which reloads a stored invoice; otherwise NewInvoiceBuilder.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.builders;

import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;

import org.apache.commons.chain.Context;

public class InvoiceBuilderFactory {
	public static InvoiceBuilderInterface getInvoiceBuilder(Context context){
		InvoiceBuilderInterface result = null;
		// REPRINT must be present, because unboxing a missing value throws NullPointerException.
		boolean reprint = (Boolean) context.get(InvoiceContextEnum.REPRINT.toString());
		if(reprint){
			result = new ExistentInvoiceBuilder(context);
		}else{
			result = new NewInvoiceBuilder(context);
		}		
		return result;		
	}
}

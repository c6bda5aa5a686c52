/*
 * Picks the credit note builder from the context's REPRINT flag: true looks up an existing credit
 * note, false creates a new one.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.builders;

import com.quabelor.tplinux.webapp.commonpt.invoices.util.InvoiceContextEnum;

import org.apache.commons.chain.Context;

public class CreditNoteBuilderFactory {

	public static InvoiceBuilderInterface getCreditNoteBuilder(Context c){
		InvoiceBuilderInterface result = null;
		// The context must hold a Boolean under REPRINT; a missing value fails when unboxed.
		boolean reprint = ((Boolean)c.get(InvoiceContextEnum.REPRINT.toString())).booleanValue();
		if (reprint){
			result = new ExistentCreditNoteBuilder(c);
		}else{
			result = new CreditNoteBuilder(c);
		}
		return result;
	}	
	
}

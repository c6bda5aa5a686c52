/*
 * A contract for a numbered running total with a rate, from which a derived amount is computed.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.interfaces;

public interface InvoiceItmzInterface {

	public long getTaxAmnt();

	public int getNumber();

	public void setNumber(int number);

	public long getTotalAmnt();

	public void setTotalAmnt(long totalamnt);

	public void add2TotalAmnt(long totalamnt);

	public float getTax();

	public void setTax(float tax);

}

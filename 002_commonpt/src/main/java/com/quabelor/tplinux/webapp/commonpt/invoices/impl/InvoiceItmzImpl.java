/*
 * Accumulates a running total for one numbered group together with a rate, and derives a rounded
 * amount from them on request.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.impl;

import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.InvoiceItmzInterface;

public class InvoiceItmzImpl implements InvoiceItmzInterface {

	private int number;
	private long totalamnt;
	private float tax;

	@Override
	public long getTaxAmnt() {
		double _tax_amount = 0;
		// Takes the share tax / (100000 + tax) of the total and rounds it to a whole unit: with
		// tax 23000 and total 12300 the result is 12300 * 23000 / 123000 = 2300.
		_tax_amount = totalamnt * (tax / (100000.0 + tax));
		return Math.round(_tax_amount);
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public long getTotalAmnt() {
		return totalamnt;
	}

	@Override
	public void setTotalAmnt(long totalamnt) {
		this.totalamnt = totalamnt;
	}

	@Override
	public void add2TotalAmnt(long totalamnt) {
		this.totalamnt += totalamnt;
	}

	@Override
	public float getTax() {
		return tax;
	}

	@Override
	public void setTax(float tax) {
		this.tax = tax;
	}

}

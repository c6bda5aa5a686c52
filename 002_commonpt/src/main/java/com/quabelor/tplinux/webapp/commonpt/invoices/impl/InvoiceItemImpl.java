/*
 * A mutable value object for one invoice line, with fields set and read through plain accessors.
 * Equality and hashing cover every field, and the boolean flag array is compared by content. Two
 * distinct items built from the same data are therefore equal and hash alike.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.impl;

import com.quabelor.tplinux.webapp.commonpt.invoices.interfaces.InvoiceItemInterface;

import java.util.Arrays;

public class InvoiceItemImpl implements InvoiceItemInterface {

	/**
	 * The size of the flag array that each new item starts with; setItmz may replace it with an
	 * array of any length.
	 */
	private static final int ITMZ_LEN = 32;

	private long plunmbr;
	private String pludesc;
	private int linenmbr;
	/**
	 * Each instance creates its own array, so items share a flag array only when setItmz is given
	 * the same one.
	 */
	private boolean[] itmz = new boolean[ITMZ_LEN];
	private long qty;
	private int unit;
	private long price;
	private long amtsold;
	private long amtmkdn;
	private long amtdisc;

	public InvoiceItemImpl() {
		Arrays.fill(itmz, 0, ITMZ_LEN - 1, false);
	}

	@Override
	public long getPlunmbr() {
		return plunmbr;
	}

	@Override
	public void setPlunmbr(long plunmbr) {
		this.plunmbr = plunmbr;
	}

	@Override
	public String getPludesc() {
		return pludesc;
	}

	@Override
	public void setPludesc(String pludesc) {
		this.pludesc = pludesc;
	}

	@Override
	public int getLinenmbr() {
		return linenmbr;
	}

	@Override
	public void setLinenmbr(int linenmbr) {
		this.linenmbr = linenmbr;
	}

	@Override
	public boolean[] getItmz() {
		// Returns the stored array itself, so writes by the caller change this item, including its
		// hashCode and equals results.
		return itmz;
	}

	@Override
	public void setItmz(boolean[] itmz) {
		// Stores the given reference without copying. A null array is kept, and Arrays.hashCode
		// and Arrays.equals accept it.
		this.itmz = itmz;
	}

	@Override
	public long getQty() {
		return qty;
	}

	@Override
	public void setQty(long qty) {
		this.qty = qty;
	}

	@Override
	public int getUnit() {
		return unit;
	}

	@Override
	public void setUnit(int unit) {
		this.unit = unit;
	}

	@Override
	public long getPrice() {
		return price;
	}

	@Override
	public void setPrice(long price) {
		this.price = price;
	}

	@Override
	public long getAmtsold() {
		return amtsold;
	}

	@Override
	public void setAmtsold(long amtsold) {
		this.amtsold = amtsold;
	}

	@Override
	public long getAmtmkdn() {
		return amtmkdn;
	}

	@Override
	public void setAmtmkdn(long amtmkdn) {
		this.amtmkdn = amtmkdn;
	}

	@Override
	public long getAmtdisc() {
		return amtdisc;
	}
	
	@Override
	public void setAmtdisc(long amtdisc) {
		this.amtdisc = amtdisc;
	}

	@Override
	public int hashCode() {
		// Combines the fields with the usual 31-based scheme. Each long is folded to an int by XOR
		// of its high and low halves; for example, 0x100000002 gives 1 ^ 2 = 3.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (amtdisc ^ (amtdisc >>> 32));
		result = prime * result + (int) (amtmkdn ^ (amtmkdn >>> 32));
		result = prime * result + (int) (amtsold ^ (amtsold >>> 32));
		result = prime * result + Arrays.hashCode(itmz);
		result = prime * result + linenmbr;
		result = prime * result + ((pludesc == null) ? 0 : pludesc.hashCode());
		result = prime * result + (int) (plunmbr ^ (plunmbr >>> 32));
		result = prime * result + (int) (price ^ (price >>> 32));
		result = prime * result + (int) (qty ^ (qty >>> 32));
		result = prime * result + unit;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match rather than instanceof, so a subclass instance never equals an
		// InvoiceItemImpl, even with the same fields.
		if (getClass() != obj.getClass())
			return false;
		InvoiceItemImpl other = (InvoiceItemImpl) obj;
		if (amtdisc != other.amtdisc)
			return false;
		if (amtmkdn != other.amtmkdn)
			return false;
		if (amtsold != other.amtsold)
			return false;
		if (!Arrays.equals(itmz, other.itmz))
			return false;
		if (linenmbr != other.linenmbr)
			return false;
		// Two null descriptions count as equal; a null description and a non-null one do not.
		if (pludesc == null) {
			if (other.pludesc != null)
				return false;
		} else if (!pludesc.equals(other.pludesc))
			return false;
		if (plunmbr != other.plunmbr)
			return false;
		if (price != other.price)
			return false;
		if (qty != other.qty)
			return false;
		if (unit != other.unit)
			return false;
		return true;
	}

}

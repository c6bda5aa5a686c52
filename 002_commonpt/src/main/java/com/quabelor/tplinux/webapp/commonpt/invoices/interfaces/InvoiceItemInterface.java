/*
 * An accessor contract for one invoice line, covering its identifiers, description, flag array,
 * quantity, unit, price and the sold, markdown and discount amounts.
 */
package com.quabelor.tplinux.webapp.commonpt.invoices.interfaces;

public interface InvoiceItemInterface {

	public long getPlunmbr();

	public void setPlunmbr(long plunmbr);

	public String getPludesc();

	public void setPludesc(String pludesc);

	public int getLinenmbr();

	public void setLinenmbr(int linenmbr);

	/**
	 * InvoiceItemImpl returns its stored array, so callers can change the item through it.
	 */
	public boolean[] getItmz();

	public void setItmz(boolean[] itmz);

	public long getQty();

	public void setQty(long qty);

	public int getUnit();

	public void setUnit(int unit);

	public long getPrice();

	public void setPrice(long price);

	public long getAmtsold();

	public void setAmtsold(long amtsold);

	public long getAmtmkdn();

	public void setAmtmkdn(long amtmkdn);
	
	public long getAmtdisc();
	
	public void setAmtdisc(long amtdisc);

}

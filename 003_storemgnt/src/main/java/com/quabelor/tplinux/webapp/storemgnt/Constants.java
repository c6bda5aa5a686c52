/*
 * Groups fixed int and String values as public static final fields for use across the package.
 */
package com.quabelor.tplinux.webapp.storemgnt;

public class Constants {
	public static final int BarcodeType128 = 128;
	public static final int FixedIDBCTempTypeID = 18;
	public static final int MaxNumBCTempFields = 17;
	public static final String DefaultFixedID = "#";
	public static final int AmountOfTaxType = 6;
}

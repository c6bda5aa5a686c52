/*
 * Loads one row of the media table for a given medium number in the constructor and exposes its
 * columns through plain getters and setters. If no row matches, every field keeps its initializer
 * default, so a mediaNumbr of -1 afterwards shows the lookup found nothing. The connection is used
 * only during construction and nothing is re-read later, so setter changes stay local to the
 * object.
 */
package com.quabelor.tplinux.webapp.banking.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Media {
	static String SVNid = "SVN$Id: Media.java 8712 2008-06-20 08:19:25Z jdoe $";
	private int mediaNumbr = -1; // media number
	private String medcurrDesc = ""; // description
	/**
	 * Divisor for the stored exchange rate; the default of 1 applies only when no row was found.
	 */
	private int factExchg = 1;
	private float drateExchg = 1;
	private int medcurrFlag = 1; // currency symbol location,1 = before num
									// enother, 2 = after num enother,default 1
	private int roundMethod = 3; // number rounding method
	private int decPos = 0; // number of decimal places
	private String numType = ""; // database sql type
	private int autoDeclare = 0; // automatic declaration
	private int coinsAreFloat = 0; // annahmeeinrichtung
	private long changeVal = 0; // wechselgeld limit
	private int changeFlag = 0; // wechselgeld mode

	/**
	 * 
	 * @param mediaNmbr
	 *            media number in db
	 * @param db
	 *            controlled database connection object
	 */

	//	changeFlag: 1= flag_auto_change not set; 2= flag_auto_change and abschlussbestand; 3= flag_auto_change and sollbestand; 
	public Media(int mediaNmbr, Connection db) throws Exception {
		PreparedStatement stmt = db
				.prepareStatement("select decpos, drateexchg, roundmethod, medcurrflag, medcurrdesc, factexchg, substring(medflags from 5 for 1) as autodeclare, substring(currflags from 1 for 1) as coinsarefloat, changeval, changeflg  from media where medcurrnmbr="
						+ mediaNmbr);

		try {
		ResultSet rs_media = stmt.executeQuery();
		if (rs_media.next()) {
			// The prefix ":num" is joined with decpos, so a decpos of 2 yields ":num2".
			numType = ":num" + rs_media.getInt(1);
			// The rate is the float drateexchg divided by factexchg, for example 150.0 / 100 =
			// 1.5. This is float division, so a factexchg of 0 gives Infinity or NaN instead of an
			// exception.
			drateExchg = rs_media.getFloat(2) / rs_media.getInt(6);
			roundMethod = rs_media.getInt(3);
			medcurrFlag = rs_media.getInt(4);
			medcurrDesc = rs_media.getString(5);

			// Column 1 is read a second time here; it is the same decpos value used for numType
			// above.
			decPos = rs_media.getInt(1);
			factExchg = rs_media.getInt(6);
			autoDeclare = rs_media.getInt(7);
			coinsAreFloat = rs_media.getInt(8);
			changeVal = rs_media.getLong(9);
			changeFlag = rs_media.getInt(10);

			// Set last and only when a row was found, so -1 reliably marks a failed lookup.
			mediaNumbr = mediaNmbr;
		}
		} finally {
			stmt.close();
		}
	}

	public int getChangeFlag() {
		return changeFlag;
	}

	public void setChangeFlag(int changeFlag) {
		this.changeFlag = changeFlag;
	}

	public long getChangeVal() {
		return changeVal;
	}

	public void setChangeVal(long changeVal) {
		this.changeVal = changeVal;
	}

	public int getAutoDeclare() {
		return autoDeclare;
	}

	public void setAutoDeclare(int autoDeclare) {
		this.autoDeclare = autoDeclare;
	}

	public int getCoinsAreFloat() {
		return coinsAreFloat;
	}

	public void setCoinsAreFloat(int coinsAreFloat) {
		this.coinsAreFloat = coinsAreFloat;
	}

	public int getFactExchg() {
		return factExchg;
	}

	public void setFactExchg(int factExchg) {
		this.factExchg = factExchg;
	}

	public String getMedcurrDesc() {
		return medcurrDesc;
	}

	public void setMedcurrDesc(String medcurrDesc) {
		this.medcurrDesc = medcurrDesc;
	}

	public float getDrateExchg() {
		return drateExchg;
	}

	public void setDrateExchg(float drateExchg) {
		this.drateExchg = drateExchg;
	}

	public int getMedcurrFlag() {
		return medcurrFlag;
	}

	public void setMedcurrFlag(int medcurrFlag) {
		this.medcurrFlag = medcurrFlag;
	}

	public int getMediaNumbr() {
		return mediaNumbr;
	}

	public void setMediaNumbr(int mediaNumbr) {
		this.mediaNumbr = mediaNumbr;
	}

	public String getNumType() {
		return numType;
	}

	public void setNumType(String numType) {
		this.numType = numType;
	}

	public int getRoundMethod() {
		return roundMethod;
	}

	public void setRoundMethod(int roundMethod) {
		this.roundMethod = roundMethod;
	}

	public int getDecPos() {
		return decPos;
	}

	public void setDecPos(int decPos) {
		this.decPos = decPos;
	}

}; // class Media

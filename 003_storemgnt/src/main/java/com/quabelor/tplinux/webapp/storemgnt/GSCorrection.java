/*
 * Reads and writes single form fields of store-management pages in the database, chosen by the
 * request's id parameter (the page) and a field id. getInputValue turns stored rows into the value
 * a page shows, and storeValue writes a submitted value back, often as the inverse of the matching
 * read branch. Both walk an if/else-if chain where the first matching page/field pair wins, so
 * branch order decides which code runs. storeValue passes multi-column work to private helpers for
 * itemizer, posgrp and msrtemp_remain rows and ends with a commit on the given connection. The
 * other public statics fill flag strings and trait positions, parse dates, and build an itemizer
 * update as SQL text.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class GSCorrection {
	static String SVNid = "SVN$Id: GSCorrection.java 9364 2008-09-29 12:11:09Z svnuser $" ;


	// validationtext for validations begin at index 6 not 0
	static final int VALIDATIONTEXT_OFFSET = 6;


	/**
	 * Returns the display value for field specialid on the page named by the id parameter, or ""
	 * when no branch matches or a lookup finds no row. It only reads: statements are closed, and
	 * the connection's transaction state is left alone. The smallCurr and taxiddef branches must
	 * stay ahead of the general SMGSselectiveAcc branch, which would otherwise catch those fields
	 * too.
	 */
	public static String getInputValue(String specialid, CRequest request, Connection conn) throws Exception {
		String val;
		String id = request.getParameter("id");
		val = "";
		// Collapses two flag strings into one choice. A '1' at yesno position 5 gives "3";
		// otherwise the first '1' among specialmode positions 0, 1, 2, 4 and 6 gives "1", "2",
		// "4", "5" or "6", and none gives "0". So yesno "000001" yields "3" whatever specialmode
		// holds. storeValue's specialmode branch writes the same mapping back.
		if ((id.startsWith("SMPSposTerminalMap")) && (specialid.equals("specialmode"))) {
			String termnmbr = request.getParameter("termnmbr");
			if ((termnmbr == null) || (termnmbr.length() == 0)) {
				throw new Exception("Can not read terminal number!");
			}
			PreparedStatement ps;
			ps = conn.prepareStatement("select yesno, specialmode from tcf where termnmbr=?");
			ps.setString(1, termnmbr);
			ResultSet rset = ps.executeQuery();
			// A missing terminal row is an error here, while the other lookups in this method just
			// return "".
			if (rset.next()) {
				String yesno = rset.getString("yesno");
				if (yesno.charAt(5) == '1') {
					val = "3";
				} else {
					String specialmode = rset.getString("specialmode");
					val = "0";
					if (specialmode.charAt(0) == '1') {
						val = "1";
					} else if (specialmode.charAt(1) == '1') {
						val = "2";
					} else if (specialmode.charAt(2) == '1') {
						val = "4";
					} else if (specialmode.charAt(4) == '1') {
						val = "5";
					} else if (specialmode.charAt(6) == '1') {
						val = "6";
					}
				}
				rset.close();
				ps.close();
			} else {
				rset.close();
				ps.close();
				throw new Exception("termnmbr " + termnmbr + " not found in tcf!");
			}
		} else if ((id.startsWith("SMPSbarCodeTemplates")) && (specialid.equals("specnum"))) {
			PreparedStatement ps;
			ps = conn.prepareStatement("select auchnum0, auchnum1, auchnum2 from bctemp "
							+ "where bctempid = ?");
			ps.setString(1, request.getParameter("bctempid"));

			ResultSet rset = ps.executeQuery();
			int auchnum0 = 0;
			int auchnum1 = 0;
			int auchnum2 = 0;

			// the values of the last row read are used
			while (rset.next()) {
				auchnum0 = rset.getInt("auchnum0");
				auchnum1 = rset.getInt("auchnum1");
				auchnum2 = rset.getInt("auchnum2");
			}
			ps.close();

			if ((auchnum0 == 0) && (auchnum1 == 0) && (auchnum2 == 0)) {
				val = "";
			} else {
				if (auchnum0 != 0) {
					// The cast takes the stored int as a single Java char (one UTF-16 unit).
					val += new Character((char) auchnum0).toString();
				}
				if (auchnum1 != 0) {
					val += new Character((char) auchnum1).toString();
				}
				if (auchnum2 != 0) {
					val += new Character((char) auchnum2).toString();
				}
			}
		} else if ((id.equals("SMGSstore2")) && (specialid.startsWith("ueShort"))) {
			String statementString = "select number from scf where structmember='gstScfParam.usShort' and index=";
			if (specialid.equals("ueShort_1")) {
				val = statementString + "5";
			} else if (specialid.equals("ueShort_2")) {
				val = statementString + "6";
			} else if (specialid.equals("ueShort_3")) {
				val = statementString + "9";
			} else if (specialid.equals("ueShort_4")) {
				val = statementString + "10";
			}
		} else if ((id.startsWith("SMGSselectiveAcc")) && (specialid.startsWith("smallCurr"))){
			// account type 8: tree level
			if (((request.getParameter("seltype_a") != null ) && (request.getParameter("seltype_a").equals("8")))
				|| ((request.getParameter("seltype_b") != null ) && (request.getParameter("seltype_b").equals("8")))) {
				val = "1";
			} else {
				// Other account types read sdoc for selaccu. With several rows the last one wins,
				// and no row leaves val as "".
				PreparedStatement ps;
				ps = conn.prepareStatement("select sdoc  from itemizer where selaccu  = ?");
				ps.setString(1, request.getParameter("selaccu"));
				ResultSet rset = ps.executeQuery();
				while (rset.next()) {
					val = rset.getString("sdoc");
				}
				ps.close();
			}
				
		} else if ((id.startsWith("SMGSselectiveAcc")) && (specialid.startsWith("taxiddef"))){
			// account type 3: base amount
			if (((request.getParameter("seltype_a") != null ) && (request.getParameter("seltype_a").equals("3")))
				|| ((request.getParameter("seltype_b") != null ) && (request.getParameter("seltype_b").equals("3")))) {
				val = "1";
			} else {
				// Other account types read ttable for selaccu, with the same last-row-wins and
				// empty-on-no-row rules as sdoc above.
				PreparedStatement ps;
				ps = conn.prepareStatement("select ttable  from itemizer where selaccu  = ?");
				ps.setString(1, request.getParameter("selaccu"));
				ResultSet rset = ps.executeQuery();
				while (rset.next()) {
					val = rset.getString("ttable");
				}
				ps.close();
			}
				
		} else if (id.startsWith("SMGSselectiveAcc")) { 
				PreparedStatement ps;
				ps = conn.prepareStatement("select code   from itemizer where selaccu = ?");
				ps.setString(1, request.getParameter("selaccu"));
				ResultSet rset = ps.executeQuery();
				int code = 0;
				while (rset.next()) {
                    code = rset.getInt("code");
				}
				ps.close();
				if (code == 0) {
                    val = "";
                } else {
                    val = new Character((char) code).toString();
                }
				if (val.length() > 1) {val = " ";}
				
				
		} else if (id.equals("SMGStaxRatesTables") && (specialid.equals("threshpercent")|| specialid.equals("rate"))) {
			double amount = 0;
			amount = SMUtil.getDBDoubleParam(request, conn, "rate", "taxtable","taxid",request.getParameter("taxid"));
			val = SMUtil.formatNum3Display(request, conn, amount);
			
		} else if (id.equals("SMGStaxRatesTables") && (specialid.equals("threshamount") || specialid.equals("amttax"))){
			double amount = 0;
			amount = SMUtil.getDBDoubleParam(request, conn, specialid.equals("amttax") ? "amttax" : "baserateamt", "taxtable", "taxid", request.getParameter("taxid"));
			val = SMUtil.formatPriceDisplay(request, conn, amount);
		}
		return val;
	}

	/**
	 * Writes the field specialid of the page named by id, taking val or, in many branches, request
	 * parameters directly. Returns an update count; 1 for a rewrite of several rows; 0 when there
	 * was nothing to write; or -1 when a yesno terminal branch finds no row. Branches are tried in
	 * order and the first match wins, and an unmatched pair throws. The statement left in ps is
	 * closed at the end, and commit is called on every path that does not throw, which also
	 * commits any earlier pending work on the connection.
	 */
	public static int storeValue(String specialid, String val, String locale, CRequest request, Connection conn) throws Exception {
		int ret = -1;
		String id = request.getParameter("id");
		PreparedStatement ps = null;
		String position = null;
		ResultSet rS = null;

		// Field ids of the form name_n carry a row or line number, so "bold_3" gives position "3".
		// Only the second token is kept, and an id without "_" leaves position null.
		if (specialid.indexOf("_") != -1) {
			StringTokenizer tokennumbers = new StringTokenizer(specialid, "_");
			tokennumbers.nextToken();
			position = tokennumbers.nextToken();
		}

		// Clears all six flag positions that getInputValue reads, then turns on the one chosen by
		// val, so at most one is on ("0" leaves all off). Example: val "5" sets specialmode
		// position 4 and leaves yesno position 5 at '0'. yesno must have at least 6 characters and
		// specialmode at least 7, or setCharAt throws.
		if ((id.startsWith("SMPSposTerminalMap")) && (specialid.equals("specialmode"))) {
			String termnmbr = request.getParameter("termnmbr");
			if ((termnmbr == null) || (termnmbr.length() == 0)) {
				throw new Exception("Can not read terminal number!");
			}
			PreparedStatement ps2;
			ps2 = conn.prepareStatement("select yesno, specialmode from tcf where termnmbr=?");
			ps2.setString(1, termnmbr);
			ResultSet rset = ps2.executeQuery();
			if (rset.next()) {
				String yesno = rset.getString("yesno");
				String specialmode = rset.getString("specialmode");
				ps2.close();

				// Copies into StringBuffers so single positions can change while the rest of each
				// flag string is kept.
				StringBuffer yesno2 = new StringBuffer(yesno);
				StringBuffer specialmode2 = new StringBuffer(specialmode);
				yesno2.setCharAt(5, '0');
				specialmode2.setCharAt(0, '0');
				specialmode2.setCharAt(1, '0');
				specialmode2.setCharAt(2, '0');
				specialmode2.setCharAt(4, '0');
				specialmode2.setCharAt(6, '0');
				if (val.equals("1")) {
					specialmode2.setCharAt(0, '1');
				} else if (val.equals("2")) {
					specialmode2.setCharAt(1, '1');
				} else if (val.equals("3")) {
					yesno2.setCharAt(5, '1');
				} else if (val.equals("4")) {
					specialmode2.setCharAt(2, '1');
				} else if (val.equals("5")) {
					specialmode2.setCharAt(4, '1');
				} else if (val.equals("6")) {
					specialmode2.setCharAt(6, '1');
				} else if (val.equals("0")) {
					// do nothing
				} else {
					// An unknown val throws before the update, so the terminal row is untouched.
					throw new Exception("new value for specialmode " + val + " is unknown!");
				}

				PreparedStatement ps3;
				// Both strings are written back, even when only one of them changed.
				ps3 = conn.prepareStatement("update tcf set yesno = ?, specialmode = ? where termnmbr = ?");
				ps3.setString(1, yesno2.toString());
				ps3.setString(2, specialmode2.toString());
				ps3.setString(3, termnmbr);
				ret = ps3.executeUpdate();
				ps3.close();
			} else {
				ps2.close();
				throw new Exception("termnmbr " + termnmbr + " not found in tcf!");
			}
		} else if ((id.startsWith("SMPSposTerminalMap")) && (specialid.equals("autoonline"))) {
			String termnmbr = request.getParameter("termnmbr");
			if ((termnmbr == null) || (termnmbr.length() == 0)) {
				throw new Exception("Can not read terminal number!");
			}
			PreparedStatement ps2;
			ps2 = conn.prepareStatement("select yesno from tcf where termnmbr=?");
			ps2.setString(1, termnmbr);
			ResultSet rset = ps2.executeQuery();
			if (rset.next()) {
				String yesno = rset.getString("yesno");
				StringBuffer yesno2 = new StringBuffer(yesno);

				if (val.equals("1")) {
					yesno2.setCharAt(2, '1');
				} else {
					yesno2.setCharAt(2, '0');
				}

				PreparedStatement ps3;
				ps3 = conn.prepareStatement("update tcf set yesno = ? where termnmbr = ?");
				ps3.setString(1, yesno2.toString());
				ps3.setString(2, termnmbr);
				ret = ps3.executeUpdate();
				ps3.close();
			}
			ps2.close();
		} else if ((id.startsWith("SMPSposTerminalMap")) && (specialid.equals("variablechange"))) {
			String termnmbr = request.getParameter("termnmbr");
			if ((termnmbr == null) || (termnmbr.length() == 0)) {
				throw new Exception("Can not read terminal number!");
			}
			PreparedStatement ps2;
			ps2 = conn.prepareStatement("select yesno from tcf where termnmbr=?");
			ps2.setString(1, termnmbr);
			ResultSet rset = ps2.executeQuery();
			if (rset.next()) {
				String yesno = rset.getString("yesno");
				StringBuffer yesno2 = new StringBuffer(yesno);

				if (val.equals("1")) {
					yesno2.setCharAt(4, '1');
				} else {
					yesno2.setCharAt(4, '0');
				}

				PreparedStatement ps3;
				ps3 = conn.prepareStatement("update tcf set yesno = ? where termnmbr = ?");
				ps3.setString(1, yesno2.toString());
				ps3.setString(2, termnmbr);
				ret = ps3.executeUpdate();
				ps3.close();
			}
			ps2.close();
		} else if ((id.startsWith("SMPSposTerminalMap")) && (specialid.equals("24hourmode"))) {
			String termnmbr = request.getParameter("termnmbr");
			if ((termnmbr == null) || (termnmbr.length() == 0)) {
				throw new Exception("Can not read terminal number!");
			}
			PreparedStatement ps2;
			ps2 = conn.prepareStatement("select yesno from tcf where termnmbr=?");
			ps2.setString(1, termnmbr);
			ResultSet rset = ps2.executeQuery();
			if (rset.next()) {
				String yesno = rset.getString("yesno");
				StringBuffer yesno2 = new StringBuffer(yesno);

				if (val.equals("1")) {
					yesno2.setCharAt(6, '1');
				} else {
					yesno2.setCharAt(6, '0');
				}

				PreparedStatement ps3;
				ps3 = conn.prepareStatement("update tcf set yesno = ? where termnmbr = ?");
				ps3.setString(1, yesno2.toString());
				ps3.setString(2, termnmbr);
				ret = ps3.executeUpdate();
				ps3.close();
			}
			ps2.close();
		} else if ((id.startsWith("SMPSposGroup")) && (specialid.equals("posGroupDesc"))) {
			String posGroup = request.getParameter("posGroup");
			PreparedStatement psExists = conn.prepareStatement("select * from posgrp where htbpid=? and htbptype=111 and htbpline=0 and locale=?");
			psExists.setString(1, posGroup);
			psExists.setString(2, locale);
			if (psExists.executeQuery().next()) {
				PreparedStatement psDesc = conn.prepareStatement("update posgrp set htbptext=? where htbpid=? and htbptype=111 and htbpline=0 and locale=?");
				psDesc.setString(1, request.getParameter("posGroupDesc"));
				psDesc.setString(2, posGroup);
				psDesc.setString(3, locale);
				ret = psDesc.executeUpdate();
				psDesc.close();
			} else {
				// Each checked box submits a bit index from 0 to 7, and the mask is the sum of the
				// matching powers of two. Checked indexes "0" and "2" give 1 + 4 = 5. An index
				// outside 0..7 throws ArrayIndexOutOfBoundsException, and no boxes give 0.
				int[] c = { 1, 2, 4, 8, 16, 32, 64, 128 };
				String[] cd = request.getParameterValues("condPrintMethod");
				int condPrintTmp = 0;

				if (cd != null) {
					for (int i = 0; i < cd.length; i++) {
						condPrintTmp += c[Integer.parseInt(cd[i])];
					}
				}
				int[] c1 = { 1, 2, 4, 8, 16, 32, 64, 128 };
				String[] cd1 = request.getParameterValues("printBarcode");
				int barcodePTmp = 0;

				if (cd1 != null) {
					for (int i2 = 0; i2 < cd1.length; i2++) {
						barcodePTmp += c1[Integer.parseInt(cd1[i2])];
					}
				}

				// Auto-commit is turned off so the description insert and both batches commit
				// together. The caller's setting is restored afterwards.
				boolean ac = conn.getAutoCommit();
				conn.setAutoCommit(false);
				PreparedStatement s0 = conn.prepareStatement("insert into posgrp values (111, ?, 0, NULL, NULL, ?, ?)");
				s0.setString(1, posGroup);
				s0.setString(2, request.getParameter("posGroupDesc"));
				s0.setString(3, locale);
				s0.executeUpdate();
				s0.close();
				// Every setting row uses htbpline 1 and carries its slot number and value in the
				// next two columns. The condPrintMethod and printBarcode branches later find slots
				// 8 and 9 with htbpnum1 = 8 and 9 and rewrite htbpnum2.
				PreparedStatement s = conn.prepareStatement("insert into posgrp values (111, ?, 1, ?, ?, ?, ?)");
				addPosgrpLine(s, posGroup, 1, request.getParameter("smHeader"), "HeaderSale", locale);
				addPosgrpLine(s, posGroup, 2, request.getParameter("smTrailer"), "FooterSale", locale);
				addPosgrpLine(s, posGroup, 3, request.getParameter("tmHeader"), "HeaderTrain", locale);
				addPosgrpLine(s, posGroup, 4, request.getParameter("tmTrailer"), "FooterTrain", locale);
				addPosgrpLine(s, posGroup, 5, request.getParameter("logoFile"), "Logo", locale);
				addPosgrpLine(s, posGroup, 6, request.getParameter("promoBanner"), "Promotext", locale);
				addPosgrpLine(s, posGroup, 7, request.getParameter("condPrinting"), "PrintMethod", locale);
				addPosgrpLine(s, posGroup, 8, String.valueOf(condPrintTmp), "CondPrintMeth0", locale);
				addPosgrpLine(s, posGroup, 9, String.valueOf(barcodePTmp), "CondPrintMeth1", locale);
				addPosgrpLine(s, posGroup, 10, "0", "CharFields", locale);
				addPosgrpLine(s, posGroup, 11, "0", "PosGrpFlags", locale);
				// Slots 12 to 25 are placeholders labelled with line - 10, so slot 12 is
				// "ulReserved 2" and slot 25 is "ulReserved 15".
				for (int line = 12; line <= 25; line++) {
					addPosgrpLine(s, posGroup, line, "0", "ulReserved " + (line - 10), locale);
				}
				PreparedStatement sUe = conn.prepareStatement("insert into posgrp_ue values (111, ?, ?, ?, ?, ?, ?, ?)");

				// A loop for inserting information in user entries
				for (int i3 = 1; i3 <= 4; i3++) {
					String uechar = "ueChar_" + i3;
					String ueshort = "ueShort_" + i3;
					String uelong = "ueLong_" + i3;

					// Each user-entry value is read under its mixed-case parameter name, falling
					// back to the lower-case name.
					String uechardef = ((request.getParameter(uechar) == null) ? request.getParameter(uechar.toLowerCase()) : request.getParameter(uechar));
					String ueshortdef = ((request.getParameter(ueshort) == null) ? request.getParameter(ueshort.toLowerCase()) : request.getParameter(ueshort));
					String uelongdef = ((request.getParameter(uelong) == null) ? request.getParameter(uelong.toLowerCase()) : request.getParameter(uelong));
					String allFlags = "";
					// A non-empty raw ueflags string is used as is when no ueFlags boxes were
					// submitted. Otherwise the flags are built from the checked indexes, so boxes
					// "1" and "6" give "01000010". All four user-entry rows get the same flags.
					if ((request.getParameter("ueFlags") == null) && !request.getParameter("ueflags").equals("")) {
						allFlags = request.getParameter("ueflags");
					} else {
						StringBuffer ueFlag = new StringBuffer("00000000");
						String[] allFlagsTemp = request.getParameterValues("ueFlags");
						if (allFlagsTemp != null) {
							for (int k = 0; k < allFlagsTemp.length; k++) {
								ueFlag.setCharAt(Integer.parseInt(allFlagsTemp[k]), '1');
							}
						}
						allFlags = ueFlag.toString();
					}

					// Empty entries are stored as "0", and empty flags as eight zeros.
					if (uechardef.equals("")) {
						uechardef = "0";
					}
					if (ueshortdef.equals("")) {
						ueshortdef = "0";
					}
					if (uelongdef.equals("")) {
						uelongdef = "0";
					}

					if (allFlags.equals("")) {
						allFlags = "00000000";
					}
					sUe.setString(1, posGroup);
					sUe.setInt(2, i3);
					sUe.setString(3, allFlags);
					sUe.setString(4, uechardef);
					sUe.setString(5, ueshortdef);
					sUe.setString(6, uelongdef);
					sUe.setString(7, locale);
					sUe.addBatch();
				}

				// Only the posgrp batch result decides ret. It holds one count per queued setting
				// row, so 25 entries here.
				int[] i4 = s.executeBatch();
				sUe.executeBatch();
				s.close();
				sUe.close();
				conn.commit();
				conn.setAutoCommit(ac);
				if ((i4 != null) && (i4.length > 0)) {
					ret = 1;
				}
			}
			psExists.close();
		} else if ((id.startsWith("SMPSposGroup")) && (specialid.equals("condPrintMethod"))) {
			int[] c = { 1, 2, 4, 8, 16, 32, 64, 128 };
			String[] cd = request.getParameterValues(specialid);
			int tmp = 0;
			if (cd != null) {
				for (int i = 0; i < cd.length; i++) {
					tmp += c[Integer.parseInt(cd[i])];
				}
			}
			StringBuffer updateCond = new StringBuffer("update posgrp set htbpnum2 =");
			updateCond.append(tmp).append(" where htbpid=?");
			updateCond.append(" and htbpnum1 = 8 and htbptype=111 and locale=?");
			ps = conn.prepareStatement(updateCond.toString());
			ps.setString(1, request.getParameter("posGroup"));
			ps.setString(2, locale);
			ret = ps.executeUpdate();
		} else if ((id.startsWith("SMPSposGroup")) && (specialid.equals("printBarcode"))) {
			int[] c = { 1, 2, 4, 8, 16, 32, 64, 128 };
			String[] cd = request.getParameterValues(specialid);
			int tmp = 0;
			if (cd != null) {
				for (int i = 0; i < cd.length; i++) {
					tmp += c[Integer.parseInt(cd[i])];
				}
			}
			StringBuffer updateCond = new StringBuffer("update posgrp set htbpnum2 =");
			updateCond.append(tmp).append(" where htbpid=?");
			updateCond.append(" and htbpnum1 = 9 and htbpline=1 and htbptype=111 and locale=?");
			ps = conn.prepareStatement(updateCond.toString());
			ps.setString(1, request.getParameter("posGroup"));
			ps.setString(2, locale);
			ret = ps.executeUpdate();
		} else if ((id.startsWith("SMPSbarCodeTemplates")) && (specialid.equals("specnum"))) {
			String[] numRough = { "", "", "" };
			int num = 0;

			for (int i = 0; i < request.getParameter("specnum").length(); i++) {
				String specIndex = request.getParameter("specnum").substring((i), i + 1);
				if (specIndex.trim().length() != 0) {
					num = i;
				}
			}
			if ((num != 0) || (request.getParameter("specnum").length() == 1)) {
				num = num + 1;
			}
			for (int i_two = 0; i_two < num; i_two++) {
				String test = request.getParameter("specnum").substring((i_two), i_two + 1);
				numRough[i_two] = test;
			}
			ps = conn.prepareStatement("update bctemp set auchnum0 = (select ascii(?)), auchnum1 = (select ascii(?)), auchnum2 = (select ascii(?))  where  bctempid  = ?");
			ps.setString(1, numRough[0]);
			ps.setString(2, numRough[1]);
			ps.setString(3, numRough[2]);
			ps.setString(4, request.getParameter("bctempid"));
			ret = ps.executeUpdate();
		} else if ((id.startsWith("SMPSbarCodeTemplates"))
						&& (specialid.equals("number") || specialid.startsWith("bctempstartpos_") || specialid.startsWith("bctempnumchar_")
										|| specialid.startsWith("bctempfieldtype_"))) {
			// Any of these field ids rewrites all eight bctemp_remain subrows. Subids 1..number
			// take the submitted field type, start position and character count; the rest are set
			// to 0, 0, 0. With number 3, subids 4 to 8 are zeroed. ret ends as the count of the
			// subid-8 update.
			int count = Integer.parseInt(request.getParameter("number"));
			ps = conn.prepareStatement("update bctemp_remain set bctempfieldtype =?, "
							+ "bctempstartpos =?, bctempnumchar =?" + " where bctempid =?" + " and subid=?");
			ps.setString(4, request.getParameter("bctempid"));
			for (int i = 1; i <= 8; i++) {
				if (i <= count) {
					ps.setInt(1, Integer.parseInt(request.getParameter("bctempfieldtype_" + i)));
					ps.setInt(2, Integer.parseInt(request.getParameter("bctempstartpos_" + i)));
					ps.setString(3, request.getParameter("bctempnumchar_" + i));
				} else {
					ps.setInt(1, 0);
					ps.setInt(2, 0);
					ps.setInt(3, 0);
				}
				ps.setInt(5, i);
				ret = ps.executeUpdate();
			}
		} else if ((id.startsWith("SMPSbarCodeTemplates")) && (specialid.startsWith("bctemplinenum_"))) {
			// Same pattern for the five line-number subrows, driven by linenum instead of number.
			int count = Integer.parseInt(request.getParameter("linenum"));
			ps = conn.prepareStatement("update bctemp_remain set bctemplinenum =? " + "where bctempid =?" + " and subid=?");
			ps.setString(2, request.getParameter("bctempid"));
			for (int i = 1; i <= 5; i++) {
				if (i <= count) {
					ps.setInt(1, Integer.parseInt(request.getParameter("bctemplinenum_" + i)));
				} else {
					ps.setInt(1, 0);
				}
				ps.setInt(3, i);
				ret = ps.executeUpdate();
			}
		} else if ((id.startsWith("SMPSbarCodeTemplates")) && (specialid.startsWith("lineincrbct_"))) {
			// The column name comes from the id suffix, so lineincrbct_2 updates column bctempid2.
			// The value is parsed as an int.
			ps = conn.prepareStatement("update bctemp set bctempid" + specialid.substring(specialid.indexOf("_") + 1) + " =? " + "where bctempid =?");
			ps.setInt(1, Integer.parseInt(request.getParameter(specialid)));
			ps.setString(2, request.getParameter("bctempid"));
			ret = ps.executeUpdate();

		} else if (id.equals("SMMDhierarchyLevel2n")) {
			// Runs for any field of this page. It relinks the level-2 department from request
			// parameters and ignores val.
			ps = conn.prepareStatement("update dept set deptlink = ? where level = 2 and deptnmbr = ?");
			ps.setString(1, request.getParameter("linklevel2"));
			ps.setString(2, request.getParameter("level2"));
			ret = ps.executeUpdate();
		} else if (id.equals("SMGSselectiveAcc")) {
			System.out.println("**********for id SMGSselectiveAcc and paramid is " + specialid);
			if (specialid.equalsIgnoreCase("SMPGroundingOnly") && ((request.getParameter("seltype_b") != null ) && (request.getParameter("seltype_b").equals("8")))){
			    ret = 0; // rounding is not stored for tree level accounts
            } else if (specialid.equalsIgnoreCase("taxiddef") && ((request.getParameter("seltype_b") != null ) && (request.getParameter("seltype_b").equals("3")))){
                ret = 0; // default tax id is not stored for base amount accounts
            } else {
                // Every other field rewrites the whole itemizer row from the form. ps keeps the
                // statement so it is closed at the end.
                ret = (ps = GSCorrection.prepareSelUpdate(request, conn)).executeUpdate();
            }
		} else if (id.equals("SMGStaxRatesTablesSave")) {
			ps = conn.prepareStatement("update taxtable"
	                 + " set description = ?"
					 + " where taxid = ?");
			ps.setString(1, request.getParameter("taxdesc"));
			ps.setString(2, request.getParameter("taxid_saveas"));
			ret = ps.executeUpdate();
		} else if (id.startsWith("SMGStaxRatesTables") && (specialid.equals("threshpercent")|| specialid.equals("rate"))) {
			
			// Percentages are kept scaled by 1000, so "7.5" is stored as 7500.0. The number is
			// concatenated into the SQL and only taxid is bound. Non-numeric input throws
			// NumberFormatException.
			double amount    = 0;
			if( specialid.equals("threshpercent")){
			               amount    = (new Double(request.getParameter("threshpercent"))).doubleValue()*1000;
			}else{
						   amount    = (new Double(request.getParameter("rate"))).doubleValue()*1000;
			}
			ps = conn.prepareStatement("update taxtable "
					 + " set rate   = " +   amount
					 + " where taxid = ?");
			ps.setString(1, request.getParameter("taxid"));
			ret = ps.executeUpdate();
		} else if (id.startsWith("SMGStaxRatesTables") && specialid.equals("amttax")) {
			double amount    = 0;
			// The entered amount is converted by SMUtil.formatPrice before it goes into the SQL
			// text.
			amount    = SMUtil.formatPrice(request, conn,  request.getParameter("amttax") );
			ps = conn.prepareStatement("update taxtable "
					 + " set amttax   = " +   amount
					 + " where taxid = ?");
			ps.setString(1, request.getParameter("taxid"));
			ret = ps.executeUpdate();
		}else if (id.startsWith("SMGStaxRatesTables") && specialid.equals("threshamount")) {
			double amount    = 0;
			 // The threshold amount is scaled by 100, so "12.5" is stored as 1250.0.
			 amount    = (new Double(request.getParameter("threshamount"))).doubleValue() * 100 ;
			ps = conn.prepareStatement("update taxtable "
					 + " set baserateamt   = " +   amount
					 + " where taxid = ?");
			ps.setString(1, request.getParameter("taxid"));
			ret = ps.executeUpdate();
		}
		else if (id.equals("SMGSsecurity") && (specialid.equals("SMPSSaooaop"))) {
			 // Reads the bits string of scf index 10, sets its position 4 from the checkbox
			 // (present gives '1', absent '0') and writes it back. Found rows are concatenated, so
			 // a single row is expected.
			 StringBuffer yesnoset = new StringBuffer();
			 PreparedStatement ps2;
			 ps2 = conn.prepareStatement("select bits from scf where structmember='gstScfParam.uchYesNoSet' and index=10");
			 ResultSet rset = ps2.executeQuery();
			 while (rset.next()) {
					yesnoset.append(rset.getString("bits"));
			 }
				
			 if (request.getParameter("SMPSSaooaop") != null) {
				  yesnoset.setCharAt(4, '1');
			 } else {
				  yesnoset.setCharAt(4, '0');
			 }
			 ps2.close();
			 ps2 = conn.prepareStatement("update scf set bits =? where structmember='gstScfParam.uchYesNoSet' and index=10");
			 ps2.setString(1, yesnoset.toString());
			 ret = ps2.executeUpdate();
			 ps2.close();
		}else if (id.startsWith("SMPSpromoBanner") && specialid.equals("number1") ) {
			  System.out.println("mememe update pban/pban_ue");
			  int count = Integer.parseInt(val);
			  ret = 1;
			  boolean ac = conn.getAutoCommit();
			  conn.setAutoCommit(false);
			  StringBuffer deleteQ = new StringBuffer();
			  deleteQ.append("delete from pban where ");
			  deleteQ.append("  locale=? and htbpid=?");
			  ps = conn.prepareStatement(deleteQ.toString());
			  ps.setString(1, locale);
			  ps.setString(2, request.getParameter("promoBanner"));
			  ps.executeUpdate();
			  ps.close();

			  StringBuffer deleteQ_ue = new StringBuffer("");
			  deleteQ_ue.append("delete from pban_ue where ");
			  deleteQ_ue.append("  locale=? and htbpid=?");
			  ps = conn.prepareStatement(deleteQ_ue.toString());
			  ps.setString(1, locale);
			  ps.setString(2, request.getParameter("promoBanner"));
			  ps.executeUpdate();
			  ps.close();

			  StringBuffer insertQ = new StringBuffer("");
			  insertQ.append("insert into pban(htbptype, htbpid , htbpline , htbpnum1 , htbpnum2 ,  htbptext , locale ) values (105,?,?,?,?,?,?)");

			  ps = conn.prepareStatement(insertQ.toString());

			  for (int i = 0; i <= count; i++) {
				 ps.setString(1, request.getParameter("promoBanner"));
                 ps.setInt(2, i);
                 if (i == 0) {
                 	ps.setString(3, request.getParameter("nosbtba"));
                    ps.setString(4, request.getParameter("nombm"));
                    ps.setString(5, request.getParameter("promoPrintingDesc"));
                 }
             	 else {
                 	ps.setString(3, request.getParameter("position_" + i));
                 	ps.setString(4, ((request.getParameter("bold_" + i) == null) ? "0" : "1"));
                    ps.setString(5, request.getParameter("postext_" + i));
				 }
				ps.setString(6, locale);
				ps.executeUpdate();
				
			  }
			  ps.close();

			/*Insert to table pban_ue*/
			StringBuffer insertQ_ue = new StringBuffer("");
		    insertQ_ue.append("insert into pban_ue( htbptype , htbpid , userarray , userflags , userchar , usershort , userlong , locale ) values (105,?,?,?,?,?,?,?)");
			ps = conn.prepareStatement(insertQ_ue.toString());
			// Only user-entry row 1 stores flags, taken from the checked ueFlags indexes or else
			// from a non-blank raw ueflags string. Rows 2 to 4 get "00000000", and blank entries
			// become "0".
			String[] ueFlag = request.getParameterValues("ueFlags");
			
			for (int j = 1; j <= 4; j++) {
				String uechar_rough = "ueChar_" + j;
			    String ueshort_rough = "ueShort_" + j;
			    String uelong_rough = "ueLong_" + j;
				String uechardef_rough = ((request.getParameter(uechar_rough) == null) ? request.getParameter(uechar_rough.toLowerCase()) : request.getParameter(uechar_rough));
				String ueshortdef_rough = ((request.getParameter(ueshort_rough) == null) ? request.getParameter(ueshort_rough.toLowerCase()) : request.getParameter(ueshort_rough));
				String uelongdef_rough = ((request.getParameter(uelong_rough) == null) ? request.getParameter(uelong_rough.toLowerCase()) : request.getParameter(uelong_rough));
				String uechardef = uechardef_rough.trim().equals("") ? "0" : uechardef_rough;
				String ueshortdef = ueshortdef_rough.trim().equals("") ? "0" : ueshortdef_rough;
				String uelongdef = uelongdef_rough.trim().equals("") ? "0" : uelongdef_rough;
				if(j == 1){
					StringBuffer ueflagsB = new StringBuffer("00000000");
					if(ueFlag != null && ueFlag.length >0){
						for (int i = 0; i < ueFlag.length; i++) {
							ueflagsB.setCharAt(Integer.parseInt(ueFlag[i]), '1');
						}
					}else{
						ueflagsB = request.getParameter("ueflags").trim().equals("") ? ueflagsB : new StringBuffer(request.getParameter("ueflags"));
					}
				    ps.setString(1, request.getParameter("promoBanner"));
					ps.setInt(2, j);
					ps.setString(3, ueflagsB.toString());
					ps.setString(4, uechardef);
					ps.setString(5, ueshortdef);
					ps.setString(6, uelongdef);
					ps.setString(7, locale);
				
				}else{
					ps.setString(1, request.getParameter("promoBanner"));
					ps.setInt(2, j);
					ps.setString(3, "00000000");
					ps.setString(4, uechardef);
					ps.setString(5, ueshortdef);
					ps.setString(6, uelongdef);
					ps.setString(7, locale);
				}
			    ps.executeUpdate();
			}
			// Auto-commit is restored before commit. Under JDBC, switching it back on during a
			// transaction commits the pending deletes and inserts when the caller had it on.
			conn.setAutoCommit(ac);
			conn.commit();
		} 

		else if (id.equals("SMPSvalidation") && specialid.equals("number1") ) {
			 int count = Integer.parseInt(val);
			 ret = 1;
			 StringBuffer deleteRemainMax = new StringBuffer();
			 deleteRemainMax.append("delete from postext where id =?");
			 deleteRemainMax.append(" and locale=?");
			 deleteRemainMax.append(" and seq!=0");//don't delete validation heading in the table postext	
			 //delete prev user entres keys
			 ps = conn.prepareStatement(deleteRemainMax.toString());
			 ps.setString(1, request.getParameter("validation"));
			 ps.setString(2, locale);
			 ps.executeUpdate();
			 ps.close();
			 StringBuffer insertPostext = new StringBuffer("");
			 insertPostext.append("insert into postext "
							 + " values (?"
							 + ",?,"
							 + "3"
							 + ",?,"
							 + " ?, ?, ?"
							 + ")");
			 ps = conn.prepareStatement(insertPostext.toString()); 
			 ps.setString(1, request.getParameter("validation"));
			 ps.setString(6, locale);
			 for (int i = 1; i <= count; i++) {
				 int bold = ((request.getParameter("bold_" + i) == null) ? 0 : 1);
				 ps.setInt(2,i);
				 ps.setInt(3, Integer.parseInt(request.getParameter("position_" + i)));
			     ps.setInt(4,bold);
				 ps.setString(5,request.getParameter("validationtext_" + i)) ;
				 ps.executeUpdate();
		 }
				
		} 
		else if (id.equals("SMPSvalidation") && (specialid.startsWith("validationtext") || specialid.startsWith("bold") || specialid.startsWith("position"))){
			// Maps the field id to a column: validationtext to postext, and bold and position to
			// themselves, so "bold_2" updates column bold of seq 2.
			// Newformular.getValidationtextIdType appends the rest of the where clause.
			String fieldType = (specialid.startsWith("validationtext")) ? "postext" : ((specialid.startsWith("bold")) ? "bold" : "position");
			StringBuffer updateField = new StringBuffer("update postext set " + fieldType + " =?");
			updateField.append(" where locale=?");
			updateField.append(" and type =").append(3).append(" and seq=?");
			updateField.append(Newformular.getValidationtextIdType(id, request));
			ps = conn.prepareStatement(updateField.toString());
			ps.setString(1,val);
			ps.setString(2, locale);
			ps.setString(3, position);
			ret = ps.executeUpdate();
		}
		else if (id.equals("SMPSvalidation") && (specialid.startsWith("validationdesc"))){
			// The description is stored at seq 0 with type 4. When fromRpt is present and no such
			// row exists, it is inserted from the validationdesc parameter. In every other case
			// the row is updated with val.
			boolean insertValidation = false ;
			rS = null ;
			 if (request.getParameter("fromRpt") != null) {
			 StringBuffer remainingKeys = new StringBuffer("");
	         remainingKeys.append("select id from postext where id =?");
			 remainingKeys.append(" and seq = 0 and type=").append(4).append("  and locale=?");
	         ps = conn.prepareStatement(remainingKeys.toString());
	         ps.setString(1, request.getParameter("validation"));
	         ps.setString(2, locale);
	         rS = ps.executeQuery();
	         if (!rS.next()) {
	        	insertValidation = true;
	         }
	         rS.close();
	         ps.close();
			 }
			 if(insertValidation){
				 StringBuffer insertValidationDesc = new StringBuffer("");
				 insertValidationDesc.append("insert into postext "
								 + " values (?"
								 + ",0,"
								 + "4"
								 + ",0,0, ?, ?"
								 + ")");
				 ps = conn.prepareStatement(insertValidationDesc.toString());
				 ps.setString(1, request.getParameter("validation"));
				 ps.setString(2, request.getParameter("validationdesc"));
				 ps.setString(3, locale);
			 }else{	
				StringBuffer updateValidation = new StringBuffer("update postext set postext=?");
				updateValidation.append(" where locale=?");
				updateValidation.append(" and seq=0").append(" and type=").append(4);//update validations description
				updateValidation.append(Newformular.getValidationtextIdType(id, request));
				ps = conn.prepareStatement(updateValidation.toString());
				ps.setString(1,val);
				ps.setString(2, locale);
			 }
			 ret = ps.executeUpdate();
		}
		else if ((id.startsWith("SMPSsmHeader") || id.startsWith("SMPSsmTrailer") || id.startsWith("SMPStmTrailer") || id.startsWith("SMPStmHeader"))
			&& specialid.equals("number1") ){
			// count is the new number of lines and countDB the number the page loaded with. Fewer
			// lines delete those above count, more lines insert from countDB + 1 to count, and an
			// equal count sets ret to 0. htbpType 101 to 104 and the id parameter are chosen by
			// the page id, as in the ueFlags and description branches.
			int count = Integer.parseInt(val);
			int countDB = Integer.parseInt(request.getParameter("number1_store"));
			boolean ac = conn.getAutoCommit();
			conn.setAutoCommit(false);
			ret = 1;
			int htbpType = 0;
			String idString;
			String smHeaderDesc = null;
			if (id.startsWith("SMPSsmHeader")) {
					idString = request.getParameter("smHeader");
					htbpType = 101;
					smHeaderDesc = request.getParameter("smHeaderDesc");
			}else if (id.startsWith("SMPStmHeader")) {
					idString = request.getParameter("tmHeader");
					htbpType = 103;
					smHeaderDesc = request.getParameter("tmHeaderDesc");
			}else if ((id.startsWith("SMPSsmTrailer"))) {
					idString = request.getParameter("smTrailer");
					htbpType = 102;
					smHeaderDesc = request.getParameter("smTrailerDesc");
			}else {
					idString = request.getParameter("tmTrailer");
					htbpType = 104;
					smHeaderDesc = request.getParameter("tmTrailerDesc");
			}

			StringBuffer insertHeader = new StringBuffer("");
			StringBuffer deleteHeader = new StringBuffer();

			if (count < countDB) {//for delete
				deleteHeader = new StringBuffer();
				deleteHeader.append("delete from header where htbpline >").append(count);
				deleteHeader.append(" and locale=?");
				deleteHeader.append(Newformular.getPostextIdType(id, request));
				//delete previous user entries
				PreparedStatement psDelete = conn.prepareStatement(deleteHeader.toString());
				psDelete.setString(1, locale);
				psDelete.executeUpdate();
				psDelete.close();

			}else if (count > countDB){//for add
				String stringst = "select htbpid from header where locale=?";
				PreparedStatement prepareSt = conn.prepareStatement(stringst+" and htbptype ="+htbpType+" and htbpid =?");
				prepareSt.setString(1, locale);
				prepareSt.setString(2, idString);
				ResultSet rs1 = prepareSt.executeQuery();
				if(rs1 != null && rs1.next()){
					deleteHeader = new StringBuffer();
					deleteHeader.append("delete from header where htbpline != 0 and locale=?");
					deleteHeader.append(Newformular.getPostextIdType(id, request));
					//delete prev user entres keys
					PreparedStatement ps1 = conn.prepareStatement(deleteHeader.toString());
					ps1.setString(1, locale);
					if (ps1.executeUpdate()>0){
						countDB = 0;
					}
					ps1.close();
					insertHeader.append("insert into header "
							 + " values (?"
							 + ", ?"
							 + ", ?"
							 + ", ?"
							 + ", ?"
							 + ", ?, ?"
							 + ")");
				}else{
					insertHeader.append("insert into header "
							 + " values (?"
							 + ", ?"
							 + ", ?"
							 + ", ?"
							 + ", ?"
							 + ", ?, ?"
							 + ")");
				   if( request.getParameter("fromRpt") != null ){
					   countDB --;
				   }
			}
		    rs1.close();
			prepareSt.close();

			ps = conn.prepareStatement(insertHeader.toString());
			ps.setInt(1, htbpType);
			ps.setString(2, idString);
			ps.setString(7, locale);
			// Insert columns are bound as type, id, line, position, bold, text and locale. Type,
			// id and locale are set once and reused for every line.
			for (int i = countDB + 1; i <= count; i++) {
				ps.setInt(3, i);
				if( i == 0){
					ps.setInt(4, 0);
					ps.setInt(5, 0);
					ps.setString(6, smHeaderDesc);
					String[] ueFlag = request.getParameterValues("ueFlags");
					
					//read the user entries values from the request
					String uechar = null;
					String ueshort = null;
					String uelong = null;
					StringBuffer ueFlags = null;
					for (int j = 1; j <= 4; j++) {
						uechar = "ueChar_" + j;
						ueshort = "ueShort_" + j;
						uelong = "ueLong_" + j;
						
						String uechardef =  (request.getParameter(uechar) == null) ? "0" : request.getParameter(uechar);  
						String ueshortdef = (request.getParameter(ueshort) == null) ? "0" : request.getParameter(ueshort);
						String uelongdef = (request.getParameter(uelong) == null) ? "0" : request.getParameter(uelong);
						
						// the user entry flags are kept as a string of "0" and "1"
						int len = 0;
						if (j == 1){
							ueFlags = new StringBuffer("00000000");
							if(ueFlag != null){
								len = ueFlag.length;
							}
							
							for (int k = 0; k < len; k++) {
								    ueFlags.setCharAt(Integer.parseInt(ueFlag[k]), '1');
							}
						}
						String ueSt = null;
						if (ueFlags == null) {
							ueSt = "insert into header_ue "
								+ "values (?, ?, ?, NULL, ?, ?, ?, ?)";
						} else {
							ueSt = "insert into header_ue "
								+ "values (?, ?, ?, ?, ?, ?, ?, ?)";
						}
						PreparedStatement ps1 = conn.prepareStatement(ueSt);
						int p = 1;
						ps1.setInt(p++, htbpType);
						ps1.setString(p++, idString);
						ps1.setInt(p++, j);
						if (ueFlags != null) {
							ps1.setString(p++, ueFlags.toString());
						}
						ps1.setString(p++, uechardef);
						ps1.setString(p++, ueshortdef);
						ps1.setString(p++, uelongdef);
						ps1.setString(p, locale);
						ps1.executeUpdate();
						ps1.close();
					}
				}else{
					int bold = 0;
					// bold here is the submitted number, with absent or empty giving 0, unlike the
					// presence test used on validation and banner pages.
					if (request.getParameter("bold_" + i) != null) {
						if (request.getParameter("bold_" + i).length() == 0) {
							bold = 0;
						} else {
							bold = Integer.parseInt(request.getParameter("bold_" + i));
						}
					}
					ps.setInt(4, Integer.parseInt(request.getParameter("position_" + i)));
					ps.setInt(5, bold);
					ps.setString(6, request.getParameter("postext_" + i));
				}
				ps.executeUpdate();
			}
			// Only the add path commits and restores auto-commit here. The delete path is
			// committed by the commit at the end of this method.
			conn.commit();
			conn.setAutoCommit(ac);
			}else{
				ret = 0;
			}
		}
		else if ((id.startsWith("SMPSsmHeader") || id.startsWith("SMPSsmTrailer") || id.startsWith("SMPStmTrailer") || id.startsWith("SMPStmHeader")
		|| id.startsWith("SMPSpromoBanner") || id.startsWith("SMPSposGroup"))  
			&& specialid.equals("ueFlags")) {
				// val "00000000" means no box is checked and keeps the mask all zero; otherwise
				// each checked index sets a '1'. The user-entry table is chosen by page id
				// (header_ue, pban_ue or posgrp_ue), and every existing row of that type, id and
				// locale gets the same flags. When no row exists, nothing is written and ret is 1.
				int lineNums= 0;
			    StringBuffer updatePos = new StringBuffer("00000000");
				if (val.equals("00000000")) {
					lineNums = 1;
				}
			    if (lineNums != 1) {
					String[] ueFlag = request.getParameterValues("ueFlags");
					int len = ueFlag.length;
					for (int k = 0; k < len; k++) {
					updatePos.setCharAt(Integer.parseInt(ueFlag[k]), '1');
					}
				}
				
				int htbpType = 0;
				String idString = null;
				String ueTable = "header_ue";
				if (id.startsWith("SMPSsmHeader")) {
					 idString = request.getParameter("smHeader");
					 htbpType = 101;
				}else if (id.startsWith("SMPStmHeader")) {
					 idString = request.getParameter("tmHeader");
					 htbpType = 103;
				}else if ((id.startsWith("SMPSsmTrailer"))) {
					 idString = request.getParameter("smTrailer");
					 htbpType = 102;
				}else if ((id.startsWith("SMPStmTrailer"))) {
					 idString = request.getParameter("tmTrailer");
					 htbpType = 104;
				}else if (id.startsWith("SMPSpromoBanner")) {
					 idString = request.getParameter("promoBanner");
					 htbpType = 105;
					 ueTable = "pban_ue";
				}else {
					 idString = request.getParameter("posGroup");
					 htbpType = 111;
					 ueTable = "posgrp_ue";
				}
				
				String st1 = "select htbpid from " +ueTable+ " where locale=?";
				PreparedStatement prepareSt = conn.prepareStatement(st1+" and htbptype ="+htbpType+" and htbpid =?");
				prepareSt.setString(1, locale);
				prepareSt.setString(2, idString);
				ResultSet rs = prepareSt.executeQuery();
				int chFlag = 0;
				if(rs != null && rs.next()){
					chFlag = 1;
				}
				rs.close();
				prepareSt.close();
				//1: for update
				if(chFlag == 1){
					PreparedStatement prepareSt2 = conn.prepareStatement("update "+ueTable+" set userflags = ? where locale=?"+" and htbptype ="+htbpType+" and htbpid =?");
					prepareSt2.setString(1, updatePos.toString());
					prepareSt2.setString(2, locale);
					prepareSt2.setString(3, idString);
                    ret = prepareSt2.executeUpdate();
                    prepareSt2.close();
				}else{
					ret = 1;
				}
				
		}
		else if (id.startsWith("SMGSdataEntrySequence") && specialid.equals("number")) {
			// Grows or shrinks the sub-rows of a data entry sequence. Fewer removes subids above
			// count; more inserts subids countDB + 1..count with empty texts, zero numbers and
			// "00000000" flags; equal returns 0. Example: number_store 2 and a new count of 4
			// insert subids 3 and 4.
			int count = Integer.parseInt(val);
			int countDB = Integer.parseInt(request.getParameter("number_store"));
			int dataentseq = Integer.parseInt(request.getParameter("dataentseq"));
			ret = 1;
			StringBuffer updateRemain = new StringBuffer();
			if (count < countDB) {//for delete
				updateRemain.append("delete from dataent_remain where subid>").append(count);
				updateRemain.append(" and dataentseq=").append(dataentseq);
				(ps = conn.prepareStatement(updateRemain.toString())).executeUpdate();
			}else if (count > countDB){//for add
				// The select lists only values, so each execution inserts one row with the bound
				// sequence and subid.
				updateRemain.append("insert into dataent_remain select ?, ?, '', '', 0, 0, '00000000'");
				ps = conn.prepareStatement(updateRemain.toString());
				for (int i = countDB + 1; i <= count; i++) {
					ps.setInt(1, dataentseq);
					ps.setInt(2, i);
					ps.executeUpdate();
				}
			} else {
				ret = 0;
			}
		}
		else if ((id.startsWith("SMPSsmHeader") || id.startsWith("SMPSsmTrailer") || id.startsWith("SMPStmTrailer") || id.startsWith("SMPStmHeader"))
							&& (specialid.startsWith("postext") || specialid.startsWith("bold") || specialid.startsWith("position"))) {
                // Maps the field to a header column: postext to htbptext, bold to htbpnum2 and
                // position to htbpnum1, the same order the line inserts use. The line is the
                // number after "_", and Newformular.getPostextIdType adds the rest of the where
                // clause.
                String fieldName = (specialid.startsWith("postext")) ? "htbptext" : ((specialid.startsWith("bold")) ? "htbpnum2" : "htbpnum1");
				StringBuffer updateField = new StringBuffer("update header set " + fieldName + " =?");
				updateField.append(" where locale=?");
                updateField.append(" and htbpline=?");
				updateField.append(Newformular.getPostextIdType(id, request));
				ps = conn.prepareStatement(updateField.toString());
				ps.setString(1,val);
				ps.setString(2, locale);
				ps.setString(3, position);
				ret = ps.executeUpdate();
		}
		else if ((id.startsWith("SMPSsmHeader") && specialid.startsWith("smHeaderDesc"))
				|| (id.startsWith("SMPSsmTrailer") && specialid.startsWith("smTrailerDesc"))
				|| (id.startsWith("SMPStmTrailer") && specialid.startsWith("tmTrailerDesc"))
				|| (id.startsWith("SMPStmHeader") && specialid.startsWith("tmHeaderDesc"))) {
			int htbpType = 0;
			String idString;
			String smHeaderDesc = null;
			if (id.startsWith("SMPSsmHeader")) {
					idString = request.getParameter("smHeader");
					htbpType = 101;
					smHeaderDesc = request.getParameter("smHeaderDesc");
			}else if (id.startsWith("SMPStmHeader")) {
					idString = request.getParameter("tmHeader");
					htbpType = 103;
					smHeaderDesc = request.getParameter("tmHeaderDesc");
			}else if ((id.startsWith("SMPSsmTrailer"))) {
					idString = request.getParameter("smTrailer");
					htbpType = 102;
					smHeaderDesc = request.getParameter("smTrailerDesc");
			}else {
					idString = request.getParameter("tmTrailer");
					htbpType = 104;
					smHeaderDesc = request.getParameter("tmTrailerDesc");
			}
			StringBuffer updateHeader = new StringBuffer("");
			updateHeader.append("select htbpid from header where htbpline=0");
			updateHeader.append(" and locale=?");
			updateHeader.append(Newformular.getPostextIdType(id, request));
			PreparedStatement ps0= conn.prepareStatement(updateHeader.toString());
			ps0.setString(1, locale);
			ResultSet rs = ps0.executeQuery();
			if (rs.next()) {
				rs.close();
				ps0.close();
				StringBuffer updateHeaderDesc = new StringBuffer("");
				updateHeaderDesc.append("update header set htbptext=?");
				updateHeaderDesc.append(" where locale=?");
				updateHeaderDesc.append(" and htbpline =0");
				updateHeaderDesc.append(" and htbptype =? and htbpid = ?");
				ps0 = conn.prepareStatement(updateHeaderDesc.toString());
				ps0.setString(1, smHeaderDesc);
				ps0.setString(2, locale);
				ps0.setInt(3, htbpType);
				ps0.setInt(4, Integer.parseInt(idString));
			}else {
				StringBuffer insertHeaderDesc = new StringBuffer("");
				insertHeaderDesc.append("insert into header "
						+ " values (?"
						+ ", ?"
						+ ", 0, 0"
						+ ", 0, ?"
						+ ", ?)");
				 ps0.close();
				 ps0 = conn.prepareStatement(insertHeaderDesc.toString()); 
				 ps0.setInt(1, htbpType);
				 ps0.setString(2, idString);
				 ps0.setString(3, smHeaderDesc);
				 ps0.setString(4, locale);
			}
			ret = ps0.executeUpdate();
			ps0.close();
		}else if ((id.startsWith("SMPSstubPrinting1") && specialid.equals("number1"))) {
			// Fewer lines delete the Basic rows above count. More lines insert one row per new seq
			// by selecting from the Basic row with seq 1 in this locale, so without that row
			// nothing is inserted; ret is 1 either way.
			int count = Integer.parseInt(val);
			int countDB = Integer.parseInt(request.getParameter("number1_store"));
			ret = 1;
			StringBuffer deleteRemain = new StringBuffer();
			if (count < countDB) {//for delete
				deleteRemain.append("delete from stubprint where structuremember = 'Basic' and seq>").append(count);
				deleteRemain.append(" and locale=?");
                //delete prev user entres keys
				ps = conn.prepareStatement(deleteRemain.toString());
				ps.setString(1, locale);
				ps.executeUpdate();
			}else if (count > countDB){//for last entries add
				deleteRemain.append("insert into stubprint select "
                                + "1, 7, ?, 0, 0, '', 'Basic',0,'', ? from stubprint");
            	deleteRemain.append(" where structuremember = 'Basic' and locale=?");
            	deleteRemain.append(" and seq=1");
            	ps = conn.prepareStatement(deleteRemain.toString());
            	ps.setString(2, locale);
            	ps.setString(3, locale);
            	for (int i = countDB + 1; i <= count; i++) {
                	ps.setInt(1,i);
                	ps.executeUpdate();
            	}
			} else {
				ret = 0;
			}
		}
		else if ((id.startsWith("SMPSstubPrinting1") && specialid.startsWith("postext"))) {
			// Updates the text of one Basic line; seq is the number after "_" in the field id.
			StringBuffer updateRemain = new StringBuffer("update stubprint set postext=? ");
           	updateRemain.append(" where structuremember = 'Basic' and locale=?");
			updateRemain.append(" and seq=?");
			ps = conn.prepareStatement(updateRemain.toString());
                    	ps.setString(1,val);
                    	ps.setString(2, locale);
                    	ps.setString(3, position);
                    	ret = ps.executeUpdate();
		}else if (id.startsWith("SMPSmsrTemplates") && specialid.startsWith("fieldtype_")){
			// field n of the template (up to number) is its 6maxNumFields row subid n-1
			ret = 0;
			// Fields beyond the current number are not stored, and ret stays 0. Example:
			// fieldtype_3 with number 5 writes v1..v4 of subid 2 from val and the tracknum_3,
			// msrstartpos_3 and msrnumchar_3 parameters.
			if (Integer.parseInt(position) <= Integer.parseInt(request.getParameter("number")))
				ret = storeMsrRemain(conn, request.getParameter("msrtempid"), "6maxNumFields", Integer.parseInt(position) - 1, new String[] { "v1", "v2", "v3", "v4" },
					new String[] { val, request.getParameter("tracknum_" + position), request.getParameter("msrstartpos_" + position), request.getParameter("msrnumchar_" + position) });
		}else if (id.startsWith("SMPSmsrTemplates") && (specialid.equals("firstaccttype") || specialid.equals("secacctype") || specialid.equals("thirdacctype") || specialid.startsWith("mediagrpiddef_"))){
			// the types of the first, second and third account and the media groups of the types credit, debit and
			// reverse credit are accttype and v1 of the 2acctTypes rows 0, 1 and 2
			int subid = specialid.startsWith("mediagrpiddef_") ? "abc".indexOf(position) : specialid.startsWith("first") ? 0 : specialid.startsWith("sec") ? 1 : 2;
			// mediagrpiddef_a, _b and _c map to subids 0, 1 and 2 by their letter's position in
			// "abc" and store v1. The three account-type fields store accttype.
			ret = storeMsrRemain(conn, request.getParameter("msrtempid"), "2acctTypes", subid, new String[] { specialid.startsWith("mediagrpiddef_") ? "v1" : "accttype" }, new String[] { val });
		}else if (id.startsWith("SMPSmsrTemplates") && specialid.equals("number")){
			 // Shrinking the template zeroes v1..v5 of every row from subid number upward that
			 // still holds a nonzero value, so with number 3 the rows for fields 4 onward are
			 // cleared. Then numoffields is set on the template.
			 ps = conn.prepareStatement("update msrtemp_remain set v1=0, v2=0, v3=0, v4=0, v5=0 where"+
                    " msrtempid=? and subid>=? and (v1!=0 or v2!=0 or v3!=0 or v4!=0 or v5!=0)");
                    ps.setString(1,request.getParameter("msrtempid"));
                    ps.setString(2,request.getParameter("number"));
                    ps.executeUpdate();
                    ps.close();

                    ps = conn.prepareStatement("update msrtemp set numoffields=? where msrtempid=?");
                    ps.setString(1,request.getParameter("number"));
                    ps.setString(2,request.getParameter("msrtempid"));
                    ret = ps.executeUpdate();
		}
		else {
			// An unknown page/field pair throws instead of being ignored.
			throw new Exception(specialid + " " + id + ": No definition for storeValue found!");
		}
		// A branch may already have closed ps; under JDBC, closing a closed statement has no
		// effect.
		if (ps != null) ps.close();
		conn.commit();			
		return ret;
	}

	/** Writes the columns of a row of msrtemp_remain, made when the template has none of its type and subid. */
	private static int storeMsrRemain(Connection conn, String msrtempid, String type, int subid, String[] columns, String[] values) throws SQLException {
		StringBuffer set = new StringBuffer(), names = new StringBuffer(), marks = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			// For columns v1 and v2, set becomes "v1=?, v2=?", names ", v1, v2" and marks ", ?,
			// ?".
			set.append(i == 0 ? "" : ", ").append(columns[i]).append("=?");
			names.append(", ").append(columns[i]);
			marks.append(", ?");
		}
		PreparedStatement ps = conn.prepareStatement("update msrtemp_remain set " + set + " where msrtempid=? and type=? and subid=?");
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		ps.setString(values.length + 1, msrtempid);
		ps.setString(values.length + 2, type);
		ps.setInt(values.length + 3, subid);
		int n = ps.executeUpdate();
		ps.close();
		if (n > 0)
			return 1;
		// The insert names only the key columns and the given ones, so other columns take their
		// table defaults.
		ps = conn.prepareStatement("insert into msrtemp_remain (msrtempid, type, subid" + names + ") values (?, ?, ?" + marks + ")");
		ps.setString(1, msrtempid);
		ps.setString(2, type);
		ps.setInt(3, subid);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 4, values[i]);
		n = ps.executeUpdate();
		ps.close();
		return n;
	}

	/**
	 * Binds the five placeholders of the posgrp setting-row insert (group id, slot number, value,
	 * label, locale) and queues the row. Nothing runs until the caller executes the batch.
	 */
	private static void addPosgrpLine(PreparedStatement ps, String htbpid, int line, String value, String text, String locale) throws SQLException {
		ps.setString(1, htbpid);
		ps.setInt(2, line);
		ps.setString(3, value);
		ps.setString(4, text);
		ps.setString(5, locale);
		ps.addBatch();
	}

	/**
	 * Builds the itemizer update with bound parameters, choosing columns by the account type in
	 * seltype_b. Types 3 and 4 skip ttable; only types 1, 2, 3, 4, 5, 7 and 9 write round and
	 * sdoc; specdescr is skipped for types 2, 3 and 4. values is filled in placeholder order, so
	 * type "2" yields 10 parameters, from selaccudesc through selaccu. The column choice matches
	 * selUpdateQuery.
	 */
	private static PreparedStatement prepareSelUpdate(CRequest request, Connection conn) throws SQLException {
		// The checked dcf boxes become an eight-character flag string.
		StringBuffer dccValue2 = GSCorrection.getPriceAttr(request.getParameterValues("dcf"), new StringBuffer("00000000"));
		String selAccountBctrl1 = request.getParameter("seltype_b");
		if (selAccountBctrl1 == null)
			selAccountBctrl1 = "";
		boolean baseType = selAccountBctrl1.equals("3") || selAccountBctrl1.equals("4");
		boolean roundType = baseType || selAccountBctrl1.equals("1") || selAccountBctrl1.equals("2") || selAccountBctrl1.equals("5")
						|| selAccountBctrl1.equals("7") || selAccountBctrl1.equals("9");
		ArrayList values = new ArrayList();
		StringBuffer sql = new StringBuffer("update itemizer set selaccudesc = ?, selaccutype = ?");
		values.add(request.getParameter("desc"));
		values.add(selAccountBctrl1);
		if (!baseType) {
			sql.append(", ttable = ?");
			values.add(request.getParameter("taxiddef"));
		}
		if (roundType) {
			sql.append(", round = ?, sdoc = ?");
			values.add(request.getParameter("SMPGroundingOnly"));
			values.add(request.getParameter("smallCurrNew"));
		}
		sql.append(", dcf = ?, gendesc = ?");
		values.add(dccValue2.toString());
		values.add(request.getParameter("gendesc"));
		if (!baseType && !selAccountBctrl1.equals("2")) {
			sql.append(", specdescr = ?");
			values.add(request.getParameter("printdesc"));
		}
		sql.append(", linktoaccum = ?, taxprtpos = ? where selaccu = ?");
		values.add(request.getParameter("linktoaccum"));
		values.add(request.getParameter("taxprtpos_c"));
		values.add(request.getParameter("selaccu"));
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		for (int i = 0; i < values.size(); i++) {
			ps.setString(i + 1, (String) values.get(i));
		}
		return ps;
	}

	/**
	 * Spreads the first 18 characters of dbValue onto display positions in a fixed, non-sequential
	 * order, for example 0 to 18 and 13 to 1. It only ever sets '1', so display should start as
	 * all '0' and hold at least 20 characters; dbValue needs at least 18. The same buffer is
	 * returned.
	 */
	public static StringBuffer setTraitValue(String dbValue, StringBuffer display) {
		if (dbValue.charAt(0) == '1') {
			//set the bit 18
			display.setCharAt(18, '1');
		}
		if (dbValue.charAt(1) == '1') {
			//set the bit 3
			display.setCharAt(3, '1');
		}
		if (dbValue.charAt(2) == '1') {
			//set the bit 4
			display.setCharAt(4, '1');
		}
		if (dbValue.charAt(3) == '1') {
			//set the bit 5
			display.setCharAt(5, '1');
		}
		if (dbValue.charAt(4) == '1') {
			//set the bit 6
			display.setCharAt(6, '1');
		}
		if (dbValue.charAt(5) == '1') {
			//set the bit 7
			display.setCharAt(7, '1');
		}
		if (dbValue.charAt(6) == '1') {
			//set the bit 8
			display.setCharAt(8, '1');
		}
		if (dbValue.charAt(7) == '1') {
			//set the bit 9
			display.setCharAt(9, '1');
		}
		if (dbValue.charAt(8) == '1') {
			//set the bit 13
			display.setCharAt(13, '1');
		}
		if (dbValue.charAt(9) == '1') {
			//set the bit 14
			display.setCharAt(14, '1');
		}
		if (dbValue.charAt(10) == '1') {
			//set the bit 15
			display.setCharAt(15, '1');
		}
		if (dbValue.charAt(11) == '1') {
			//set the bit 16
			display.setCharAt(16, '1');
		}
		if (dbValue.charAt(12) == '1') {
			//set the bit 12
			display.setCharAt(12, '1');
		}
		if (dbValue.charAt(13) == '1') {
			//set the bit 1
			display.setCharAt(1, '1');
		}
		if (dbValue.charAt(14) == '1') {
			//set the bit 2
			display.setCharAt(2, '1');
		}
		if (dbValue.charAt(15) == '1') {
			//set the bit 17
			display.setCharAt(17, '1');
		}
		if (dbValue.charAt(16) == '1') {
			//set the bit 10
			display.setCharAt(10, '1');
		}
		if (dbValue.charAt(17) == '1') {
			//set the bit 19
			display.setCharAt(19, '1');
		}
		return display;
	}

	/**
	 * This method converts a date in a specific format in one Calendar object.
	 * In the end it calculates the corresponding millisecond value.
	 * @param date, the date time in a formatted style
	 * @param time, the time in a formatted mode
	 * @param dateFmt, the date format
	 * @return the exacte millisecond related to the date 
	 */
	public static long getMillDateTime(String date, String time, String dateFmt) {
		// Fields are cut at fixed offsets. Format "1" reads month, day and year from positions
		// 0-1, 3-4 and 6 onward; format "2" reads day, month and year; any other format reads
		// year, month and day. Time gives hours at 0-1, minutes at 3-4 and seconds at 6-7, and for
		// format "1" an AM/PM marker from position 9.
		int month = 0;
		int day = 0;
		int year = 0;
			int hour = Integer.parseInt(time.substring(0,2));
			int min = 0;
			int sec = 0;
			if (dateFmt.equals("1")) {
			    day = Integer.parseInt(date.substring(3,5));
			    month = Integer.parseInt(date.substring(0,2));
			    year = Integer.parseInt(date.substring(6));
            } else if (dateFmt.equals("2")) {
				day = Integer.parseInt(date.substring(0,2));
				month = Integer.parseInt(date.substring(3,5));
				year = Integer.parseInt(date.substring(6));
			} else {
                day = Integer.parseInt(date.substring(6));
                month = Integer.parseInt(date.substring(3,5));
                year = Integer.parseInt(date.substring(0,2));
			}
			// For format "1", PM gives 12 plus the hour modulo 12, so "02" becomes 14 and "12"
			// stays 12.
			if ((dateFmt.equals("1")) && time.substring(9).equalsIgnoreCase("PM")) {
				hour = 12 + Integer.parseInt(time.substring(0, 2)) % 12;
			}
			min = Integer.parseInt(time.substring(3, 5));
			sec = Integer.parseInt(time.substring(6, 8));
			// Two-digit years pivot at 70: 69 becomes 2069 and 70 becomes 1970. The calendar gets
			// month - 1 because GregorianCalendar months are zero-based, and the result uses the
			// default time zone.
			if (year >= 70) year = 1900 + year;
			else year = 2000 + year;
		//return the millisecond equivalent to the given date and time
		return new GregorianCalendar(year, month - 1, day, hour, min, sec).getTimeInMillis();
	}
	
	/**
	 * Resets the first eight characters of ret to '0', sets a '1' at each index listed in s and
	 * returns the same buffer. s = {"0", "3"} gives "10010000", and a null s leaves all eight at
	 * '0'. ret must hold at least eight characters and each index must fall inside it.
	 */
	public static StringBuffer getPriceAttr(String[] s, StringBuffer ret){
		if(s==null){
			for (int i = 0; i < 8; i++)
				ret.setCharAt(i, '0');
		}else{
			for (int i = 0; i < 8; i++)
				ret.setCharAt(i, '0');
			for (int i = 0; i < s.length; i++)
				ret.setCharAt(Integer.parseInt(s[i]), '1');
		}
		
		return ret;
	}
	
	/**
	 * Builds the same itemizer update as prepareSelUpdate, but as one SQL string with values
	 * placed through BASE.sqlLiteral. Columns depend on seltype_b: 1, 5, 7 and 9 write all of
	 * them; 2 leaves out specdescr; 3 and 4 leave out ttable and specdescr; any other type leaves
	 * out round and sdoc. The dcf flag string is placed between quotes directly.
	 */
	public static String selUpdateQuery(CRequest request){
		StringBuffer dccValue= null;
		dccValue    = new StringBuffer("00000000");
		StringBuffer dccValue2 = GSCorrection.getPriceAttr(request.getParameterValues("dcf"),dccValue);
		String selAccountBctrl1 =request.getParameter("seltype_b");
		
	    if(selAccountBctrl1==null)
	    	selAccountBctrl1="";
	    return
	    "update itemizer set selaccudesc = " + BASE.sqlLiteral(request.getParameter("desc")) + ", selaccutype = " + BASE.sqlLiteral(selAccountBctrl1) + 
	    ( ((selAccountBctrl1.equals("1")) || (selAccountBctrl1.equals("9"))) ? (", ttable = "+BASE.sqlLiteral(request.getParameter("taxiddef"))+", round = "+BASE.sqlLiteral(request.getParameter("SMPGroundingOnly")) + " , sdoc = " + BASE.sqlLiteral(request.getParameter("smallCurrNew")) + ",dcf  = '" + dccValue2 + "' , gendesc = " + BASE.sqlLiteral(request.getParameter("gendesc")) + " , specdescr  = " + BASE.sqlLiteral(request.getParameter("printdesc")) + ", linktoaccum = "+ BASE.sqlLiteral(request.getParameter("linktoaccum"))+ ", taxprtpos = "+ BASE.sqlLiteral(request.getParameter("taxprtpos_c"))) : 
	    	
	    	(  (selAccountBctrl1.equals("2")) ? (", ttable = "+BASE.sqlLiteral(request.getParameter("taxiddef"))+", round = "+BASE.sqlLiteral(request.getParameter("SMPGroundingOnly")) + " , sdoc = " + BASE.sqlLiteral(request.getParameter("smallCurrNew")) + ",dcf  = '" + dccValue2 + "' , gendesc = " + BASE.sqlLiteral(request.getParameter("gendesc")) + ", linktoaccum = "+ BASE.sqlLiteral(request.getParameter("linktoaccum"))+ ", taxprtpos = "+ BASE.sqlLiteral(request.getParameter("taxprtpos_c"))) : 
	    											   (  ((selAccountBctrl1.equals("3")) || (selAccountBctrl1.equals("4"))) ? (",  round = "+BASE.sqlLiteral(request.getParameter("SMPGroundingOnly")) + " , sdoc = " + BASE.sqlLiteral(request.getParameter("smallCurrNew")) + ",dcf  = '" + dccValue2 + "' , gendesc = " + BASE.sqlLiteral(request.getParameter("gendesc")) + ", linktoaccum = "+ BASE.sqlLiteral(request.getParameter("linktoaccum"))+ ", taxprtpos = "+ BASE.sqlLiteral(request.getParameter("taxprtpos_c")) + " ")  :
	    												  			 ( (selAccountBctrl1.equals("5")) ? (", ttable = "+BASE.sqlLiteral(request.getParameter("taxiddef"))+", round = "+BASE.sqlLiteral(request.getParameter("SMPGroundingOnly")) + " , sdoc = " + BASE.sqlLiteral(request.getParameter("smallCurrNew")) + ",dcf  = '" + dccValue2 + "' , gendesc = " + BASE.sqlLiteral(request.getParameter("gendesc")) + " , specdescr  = " + BASE.sqlLiteral(request.getParameter("printdesc")) + ", linktoaccum = "+ BASE.sqlLiteral(request.getParameter("linktoaccum"))+ ", taxprtpos = "+ BASE.sqlLiteral(request.getParameter("taxprtpos_c"))) : 
	    													   (  (selAccountBctrl1.equals("7")) ? (", ttable = "+BASE.sqlLiteral(request.getParameter("taxiddef"))+", round = "+BASE.sqlLiteral(request.getParameter("SMPGroundingOnly")) + " , sdoc = " + BASE.sqlLiteral(request.getParameter("smallCurrNew")) + ",dcf  = '" + dccValue2 + "' , gendesc = " + BASE.sqlLiteral(request.getParameter("gendesc")) + " , specdescr  = " + BASE.sqlLiteral(request.getParameter("printdesc")) + ", linktoaccum = "+ BASE.sqlLiteral(request.getParameter("linktoaccum"))+ ", taxprtpos = "+ BASE.sqlLiteral(request.getParameter("taxprtpos_c"))) : 
	    												  			 (", ttable = "+ BASE.sqlLiteral(request.getParameter("taxiddef"))+ ",dcf  = '" + dccValue2 + "' , gendesc = " + BASE.sqlLiteral(request.getParameter("gendesc")) + " , specdescr  = " + BASE.sqlLiteral(request.getParameter("printdesc")) + ", linktoaccum = "+ BASE.sqlLiteral(request.getParameter("linktoaccum"))+ ", taxprtpos = "+ BASE.sqlLiteral(request.getParameter("taxprtpos_c")))
	    			   	)
	    		) ) ) )
	    	
	    
	    + " where selaccu = " + BASE.sqlLiteral(request.getParameter("selaccu"));
		
	}
}

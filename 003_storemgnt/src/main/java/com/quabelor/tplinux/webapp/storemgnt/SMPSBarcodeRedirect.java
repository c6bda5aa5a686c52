package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class SMPSBarcodeRedirect {

	private static final Logger logger = Logger
			.getLogger(SMPSBarcodeRedirect.class);

	public static CRequest redirect(CRequest cRequest, Connection con)
			throws Exception {
		String goback = cRequest.getParameter("goback");
		String bcTempType = cRequest.getParameter("bctemptype");
		if (goback != null && goback.equals("1") && bcTempType != null
				&& bcTempType.equals("128")) {

			cRequest = ParameterValidator.reverseBcTempSetting(cRequest);
			cRequest.replaceParameter("bclength", getBCTempLength(cRequest
					.getParameter("bctempid"), con)
					+ "");
		}

		return cRequest;
	}

	/**
	 * Determine visibility of SMPS_Barcode parameter
	 * 
	 * @param tName
	 *            Parameter's tag name
	 * @param cRequest
	 * @param con
	 * @return two blank separated tokens: first is connector, he following
	 *         tokens are conditions. The connector is of the following type:
	 *         "AND"/"OR"/"NOT" and will combine the conditions. Each condition
	 *         is a blank separated pair of first modifier "NOT"/ and a test.
	 *         Currently these tests are known: Test = "A value" -> previous
	 *         parameter should be set to this value p.id = item (show) p.id <>
	 *         (hide) p.id = '*' (not NULL) p.inputName = 'name' (only Name is
	 *         allowed) p.inputValues = 'values' p.inputValue = 'value'
	 *         p.inputType = 'type' Test - select; id.inputValue == null then
	 *         ??
	 * @exception Exception
	 */
	public static String getShow(String tName, CRequest cRequest, Connection con)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		String bcTempType = cRequest.getParameter("bctemptype");

		if (tName.equals("fixedID")) {
			if("0".equals(cRequest.getParameter("setfixedid"))) {
				sb.append("select 1=0");
			} else if("1".equals(cRequest.getParameter("setfixedid"))){
				sb.append("select 1=1");
			} else if (isBcTempFixedIDSet(cRequest, con)) {
				sb.append("select 1=1");
			} else {
				sb.append("select 1=0");
			}
		} else if (tName.startsWith("bctempnumchar1_") && !tName.endsWith("_store")) {
			if (isBcTempFixedIDSet(cRequest, new Integer(tName.substring("bctempnumchar1_".length())).intValue())) {
				sb.append("select 1=1");
			} else {
				sb.append("select 1=0");
			}
		} else if (tName.startsWith("bctempnumchar_") && !tName.endsWith("_store")) {
			if (isBcTempFixedIDSet(cRequest, new Integer(tName.substring("bctempnumchar_".length())).intValue())) {
				sb.append("select 1=0");
			} else {
				sb.append("select 1=1");
			}
		} else if (tName.equals("bclength")) {
			if (bcTempType == null) {
				bcTempType = getBCTempType(cRequest.getParameter("bctempid"), con);
			}
			if ("128".equals(bcTempType)) {
				sb.append("select 1=1");
			} else {
				sb.append("select 1=0");
			}
		}
		return sb.toString();
	}

	/**
	 * Determin the possible menu/input type for some SMPS_BarcodeTemp
	 * parameters.
	 * 
	 * @param name
	 * @param cRequest
	 * @param con
	 * @return
	 * @throws Exception
	 */
	public static String getInputType(String name, CRequest cRequest, Connection con)
			throws Exception {
		String result = "";
		String bcTempType = cRequest.getParameter("bctemptype");

		if (bcTempType == null) {
			bcTempType = getBCTempType(cRequest.getParameter("bctempid"), con);
		}

		if (name.startsWith("bctempnumchar1_") && !name.endsWith("_store")) {
			if(isBcTempFixedIDSet(cRequest, new Integer(name.substring("bctempnumchar1_".length())).intValue())) {
				result += "+:help";
			} else {
				result += "text:noParam";
			}
		} else if (name.equals("bclength")) {
			if (bcTempType.equals("128")) {
				result += "+:save:help";
			} else {
				result += "text:noParam";
			}
		}
		return result;
	}

	/**
	 * Build the select for the field type values of a barcode template.
	 * 
	 * @param name
	 * @param cRequest
	 * @param con
	 * @return
	 */
	public static String getInputValues(String name, CRequest cRequest, Connection con) {
		String result = "";
		String bcTempType = cRequest.getParameter("bctemptype");
		if (name.startsWith("bctempfieldtype_") && !name.endsWith("_store")) {
			if (bcTempType == null) {
				bcTempType = getBCTempType(cRequest.getParameter("bctempid"), con);
			}
			String dataEntSeq0 = cRequest.getParameter("dataentseq0");
			int eleNum = 0;

			// the sequence number is inserted into the SQL text, so only numeric values are used
			if (dataEntSeq0 != null && !dataEntSeq0.equals("0")
					&& dataEntSeq0.trim().matches("-?\\d+(\\.\\d+)?")) {
				dataEntSeq0 = dataEntSeq0.trim();
				eleNum = getDataEntSeqEleNum(dataEntSeq0, con);
			}

			String whenClause = "";
			int id = 7;

			for (int subId = 1; subId <= eleNum; subId++) {
				whenClause += "when id = " + id
						+ " then (select deprompt from dataent_remain where "
						+ "dataentseq = " + dataEntSeq0 + " and subid = "
						+ subId + ") ";
				id++;
			}

			String translation;

			if (!whenClause.equals("")) {
				translation = "(case " + whenClause + "else translation end)";
			} else {
				translation = "translation";
			}

			if ("128".equals(bcTempType)) {// code128
				result = "select id,id ||': '|| " + translation + " "
						+ "from translations "
						+ "where id > 0 and "
						+ "locale='$locale$' and file='store.clt.FIELD_TYPES,A' "
						+ "order by id";
			} else {
				result = "select id,id ||': '|| "
						+ translation
						+ " "
						+ "from translations "
						+ "where id > 0 and "
						+ "locale='$locale$' and file='store.clt.FIELD_TYPES,A' "
						+ "and id <> " + Constants.FixedIDBCTempTypeID + " "
						+ "order by id";
			}
		}
		return result;
	}

	/**
	 * Determin the special inputValue for some SMPS_BarcodeTemp parameters.
	 * 
	 * @param name
	 * @param cRequest
	 * @param con
	 * @return
	 * @throws Exception
	 */
	public static String getInputValue(String name, CRequest cRequest, Connection con)
			throws Exception {
		String result = "";
		String sql = "select case when bctempnumchar='0' then '1' else bctempnumchar end "
				+ "as bctempnumchar from bctemp_remain where bctempid = ? and subid = ?";
		PreparedStatement stmt = con.prepareStatement(sql);
		try {
		if (name.startsWith("bctempnumchar1_") && !name.endsWith("_store")) {
			if (cRequest.getParameter("bctempnumchar_" + name.substring("bctempnumchar1_".length()) + "") != null) {
				result = cRequest.getParameter("bctempnumchar_" + name.substring("bctempnumchar1_".length()));
			} else {
				stmt.setInt(1, new Integer(cRequest.getParameter("bctempid")).intValue());
				stmt.setInt(2, new Integer(name.substring("bctempnumchar1_".length())).intValue());
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		}
		} finally {
			closeStatement(stmt);
		}
		return result;
	}

	/**
	 * Check whether Fixed ID has been set in current barcode template
	 * 
	 * @return
	 */
	private static boolean isBcTempFixedIDSet(CRequest cRequest, Connection con) {
		String bctempid = "bctempid";
		PreparedStatement stmt = null;
		try {
			stmt = con
					.prepareStatement("select 'Y' from bctemp_remain where bctempid = ? and bctempfieldtype = ?");
			stmt.setInt(1, new Integer(cRequest.getParameter(bctempid))
					.intValue());
			stmt.setInt(2, Constants.FixedIDBCTempTypeID);
			ResultSet rs = stmt.executeQuery();

			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		} finally {
			closeStatement(stmt);
		}

		return false;
	}

	/**
	 * Check whether Fixed ID has been set in current barcode template
	 * 
	 * @param subId
	 * @param cRequest
	 * @return
	 */
	public static boolean isBcTempFixedIDSet(CRequest cRequest, int subId) {
		String fieldTypeName = "bctempfieldtype_";
		try {
			if (!cRequest.getParameter(fieldTypeName + subId).equals("18")) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			System.out.println("2----------");
			ex.printStackTrace();
			logger.error(ex);
		}
		return false;
	}

	/**
	 * get the type of bar code template
	 * 
	 * @param
	 * @return
	 */
	private static String getBCTempType(String bctempid, Connection con) {
		String result = "";

		PreparedStatement stmt = null;
		try {
			stmt = con
					.prepareStatement("select bctemptype from bctemp where bctempid = ?");
			stmt.setInt(1, new Integer(bctempid).intValue());

			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				result = "" + rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		} finally {
			closeStatement(stmt);
		}

		return result;
	}

	/**
	 * get the length of bar code
	 * 
	 * @param
	 * @return
	 */
	private static int getBCTempLength(String bctempid, Connection con) {
		int result = 0;

		PreparedStatement stmt = null;
		try {
			stmt = con
					.prepareStatement("select reserved1 from bctemp where bctempid = ?");
			stmt.setInt(1, new Integer(bctempid).intValue());

			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		} finally {
			closeStatement(stmt);
		}

		return result;
	}
	
	/**
	 * get the dataentseq element number
	 * 
	 * @param
	 * @return
	 */
	private static int getDataEntSeqEleNum(String dataEntSeq, Connection con) {
		int result = 0;

		PreparedStatement stmt = null;
		try {
			// quotes are doubled so the value stays inside the SQL string literal
			String sql = "select count(*) from dataent_remain where dataentseq = '" + dataEntSeq.replace("'", "''") + "' " +
					"and deprompt <> ''";
			stmt = con.prepareStatement(sql);
			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex);
		} finally {
			closeStatement(stmt);
		}

		return result;
	}

	private static void closeStatement(PreparedStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
	}
}

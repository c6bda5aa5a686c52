/*
 * Decides how the amttax field of a tax form behaves, depending on the tax type. The type comes
 * from the taxtype_b parameter; when that is absent or empty, getTaxType resolves it from
 * taxtypeold's displayed "id: translation" text or, failing that, from the taxtable row. Type "6"
 * makes getShow return "select 1=1" and getInputType return a numeric input spec; other types give
 * "select 1=0" and "text:noParam". Any other id gives an empty string.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class TaxMappingTool {

    private static final Logger logger = Logger.getLogger(TaxMappingTool.class);

    public static String getShow(String id, CRequest request, Connection conn) throws Exception {
        StringBuffer ret = new StringBuffer();
        String taxtypeValue = request.getParameter("taxtype_b");
        if (taxtypeValue == null || taxtypeValue.equals("")) {
            taxtypeValue = getTaxType(request.getParameter("taxtypeold"), request, conn);
        }

        if (id.equals("amttax")) {
            if (taxtypeValue != null && taxtypeValue.equals("6")) {
                ret.append("select 1=1");
            } else {
                ret.append("select 1=0");
            }
        }

        return ret.toString();
    }

    public static String getInputType(String id, CRequest request, Connection conn) throws Exception {
        String inputType = "";

        String taxtypeValue = request.getParameter("taxtype_b");
        if (taxtypeValue == null || taxtypeValue.equals("")) {
            taxtypeValue = getTaxType(request.getParameter("taxtypeold"), request, conn);
        }

        if (id.equals("amttax")) {
            if (taxtypeValue != null && taxtypeValue.equals("6")) {
                // Two decimals are the default when the media query returns no row.
                int decpos = 2;
                try (PreparedStatement ps = conn.prepareStatement("select decpos from media where medcurrnmbr=0");
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        decpos = rs.getInt(1);
                        break;
                    }
                }

                // Example: decpos 3 gives "+:num3:save".
                inputType = "+:num" + decpos + ":save";
            } else {
                inputType = "text:noParam";
            }
        }

        return inputType;
    }

    /**
     * Returns null on any failure, and callers treat null like any type other than "6".
     */
    private static String getTaxType(String taxtypeNameWithIdPrefix, CRequest request, Connection conn) {
        try {
            if (taxtypeNameWithIdPrefix == null) {
                // a page opened without the form's fields (menu, arrows, a save's result): the table's own type
                try (PreparedStatement ps = conn.prepareStatement("select type from taxtable where taxid::text=?")) {
                    ps.setString(1, request.getParameter("taxid"));
                    try (ResultSet rs = ps.executeQuery()) {
                        return rs.next() ? rs.getString(1) : null;
                    }
                }
            }
            // The second element of the locale array is the language matched against translations;
            // getSession(false) does not create a session.
            String language = (String) BASE.getLocales(conn, request.getRequest().getSession(false), null)[1];
            try (PreparedStatement pst = conn
                    .prepareStatement("select id  from translations where file='store.clt.TAX_TYPE,A' "
                            + " and locale=? and id || ': ' || translation = ?")) {
                pst.setString(1, language);
                pst.setString(2, taxtypeNameWithIdPrefix);
                try (ResultSet rs1 = pst.executeQuery()) {
                    if (!rs1.next()) {
                        return null;
                    }
                    return rs1.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            return null;
        }
    }
}

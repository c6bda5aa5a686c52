/*
 * Extends the shared parameter validation with rules for discount wizard fields, adding "_error"
 * entries with i18n keys to the request returned by the base validator. The parameter name selects
 * the rule: indexed "xplunmbr_" and "discprice_" fields, or the display and receipt message
 * fields. Any other name gets only the base checks.
 */
package com.quabelor.tplinux.webapp.commonpt.helpers;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.ParameterValidatorBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.log4j.Logger;

public class DiscWizParameterValidator {

    private static final Logger logger = Logger.getLogger(DiscWizParameterValidator.class);

    public static CRequest checkParameter(String uri, Request request, String dbColumn, String prefix,
            CRequest httpRequest, String rp, String rv, Connection conn, Locale locale) throws SQLException {
        Session session = request.getSession(false);
        CRequest cRequest = ParameterValidatorBase.checkParameter(uri, request, dbColumn, prefix, httpRequest, rp, rv, conn, locale);
        String id = httpRequest.getParameter("id");
        logger.debug("checkParameter:: id=" + id + ";rp=" + rp + ";rv=" + rv);

        // A non-empty PLU number must match a row in the plu table; if no row matches, it is
        // flagged as an invalid EAN.
        if (rp.startsWith("xplunmbr_") && rv != null && rv != "" && rv.length() > 0) {

            PreparedStatement pst = conn.prepareStatement("select * from plu where plunmbr=?");
            try {
                pst.setString(1, rv);
                ResultSet rs = pst.executeQuery();
                if (!rs.next())
                    cRequest.addParameter(rp + "_error", "i18n:must_have_valid_ean");
                rs.close();
            } finally {
                pst.close();
            }
        } else if (rp.startsWith("discprice_") && rv != null && rv != "" && rv.length() > 0) {

            // Cutting off the 10 characters of "discprice_" turns "discprice_3" into index "3",
            // which pairs it with "xplunmbr_3". A discounted line with no PLU flags the PLU field,
            // not the price.
            String idx = rp.substring(10);
            String plu = cRequest.getParameter("xplunmbr_" + idx);
            if (plu == null || plu == "" || plu.length() == 0)
                cRequest.addParameter("xplunmbr_" + idx + "_error", "i18n:must_have_ean_if_discounted");

            if (rv != null && rv != "" && rv.length() > 0) {

                // The session's price format is used when it is present; otherwise the value is
                // parsed as a plain double. In both cases the parsed number serves only to test
                // that the text is a valid number.
                DecimalFormat df = (DecimalFormat) session.getAttribute("priceFormatNoUnitNoGrouping");
                if (df != null) {
                    try {
                        double dDiscPrice = df.parse(rv).doubleValue();
                    } catch (ParseException pex) {
                        cRequest.addParameter(rp + "_error", "i18n:discount_price_must_be_valid_number");
                    }
                } else {
                    try {
                        long lDiscPrice = (long) (Double.valueOf(rv).doubleValue() * 100);
                    } catch (Exception ex) {
                        cRequest.addParameter(rp + "_error", "i18n:discount_price_must_be_valid_number");
                    }
                }
            }
        } else if (rp.equals("displaymsg") && rv != null) {

            // An empty message is flagged as an error; a null value skips the check.
            if (rv.length() <= 0)
                cRequest.addParameter(rp + "_error", "i18n:Must have a discount display message");
        } else if (rp.equals("receiptmsg") && rv != null) {

            if (rv.length() <= 0)
                cRequest.addParameter(rp + "_error", "i18n:Must have a discount recepit message");
        }
        return cRequest;
    }
}

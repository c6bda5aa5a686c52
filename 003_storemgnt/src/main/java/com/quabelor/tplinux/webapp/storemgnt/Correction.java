/*
 * Translates between values stored in media-handling, discount-link and user-exit tables and the
 * values a form shows or submits. getInputValue reads a column for the request's record and maps
 * it to a form value. storeValue writes a submitted form value back with an update. Both choose
 * their branch by the prefix of the request id and by the field name. The two methods are inverse
 * for secondreceipt, held in bits 13 and 14 of medgrp.mediabits, and for medcurrflag, stored as
 * 1/2 versus form 1/0. The key lookups in both methods throw when mediagrpid or medcurrnmbr
 * matches no row.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.cocoon.environment.Session;

public class Correction {

    static String SVNid = "SVN$Id: Correction.java 7661 2008-03-06 15:48:51Z asmith $";

    /**
     * Returns the form value for fieldname, or an empty string when no branch applies or the
     * stored value maps to nothing. For the user-exit parameters the result is a SQL query text
     * rather than a value.
     */
    public static String getInputValue(String fieldname, CRequest crequest, Connection con)
                                                                  throws Exception {
        String id = crequest.getParameter("id");
        String ret = "";
        if (id.startsWith("SMMMmediahandGroups") &&
            fieldname.equals("secondreceipt")) {
            String mediagrpid = crequest.getParameter("mediagrpid");
            PreparedStatement ps = con.prepareStatement("select mediabits from medgrp where mediagrpid=?");
            ps.setString(1, mediagrpid);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                ps.close();
                throw (new Exception("mediagrpid " + mediagrpid +
                                     " not found in medgrp!"));
            }
            String str = rs.getString("mediabits");
            ps.close();
            // mediabits must have at least 15 characters. Bit 13 set means 2, bit 14 set means 3,
            // and neither set means 1. Because 13 is tested first, "11" also gives 2, and other
            // characters leave the empty result.
            if (str.charAt(13) == '0' && str.charAt(14) == '0') {
                ret = "1";
            } else if (str.charAt(13) == '1') {
                ret = "2";
            } else if (str.charAt(14) == '1') {
                ret = "3";
            }
        } else if (id.startsWith("SMMMmediahandMedia") &&
                   fieldname.equals("medcurrflag")) {
            String medcurrnmbr = crequest.getParameter("medcurrnmbr");
            PreparedStatement ps = con.prepareStatement("select medcurrflag from media where medcurrnmbr=?");
            ps.setString(1, medcurrnmbr);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                ps.close();
                throw (new Exception("medcurrnmbr " + medcurrnmbr +
                                     " not found in media!"));
            }
            String str = rs.getString("medcurrflag");
            ps.close();
            // Stored flag 2 becomes form value 0 and 1 stays 1, matching the unchecked/checked
            // mapping in storeValue; any other stored value yields the empty string.
            if (str.equals("2")) {
                ret = "0";
            } else if (str.equals("1")) {
                ret = "1";
            }
        } else if (id.equals("SMPuserExitParam") &&
                   fieldname.startsWith("ueShort")) {
            // The caller receives a query rather than a number: ueShort_1 to ueShort_4 append
            // index 5, 6, 9 and 10, so ueShort_3 yields a query ending in index=9. Any other
            // ueShort name returns the empty string.
            String query = "select number from scf where structmember='gstScfParam.usShort' and index=";
            if (fieldname.equals("ueShort_1")) ret = query + "5";
            else if (fieldname.equals("ueShort_2")) ret = query + "6";
            else if (fieldname.equals("ueShort_3")) ret = query + "9";
            else if (fieldname.equals("ueShort_4")) ret = query + "10";
        }
        return ret;
    }

    /**
     * Writes one submitted form field back to its table and returns the row count from
     * executeUpdate. A combination of id and fieldname with no branch throws. Field names match by
     * prefix, so medcurrflag_store also reaches the medcurrflag branch.
     */
    public static int storeValue(String fieldname, String def, String name,
                                 CRequest crequest, Connection con)
                                                                  throws Exception {
        int ret = -1;
        String id = crequest.getParameter("id");
        String sql = null;
        String intfield = null;
        String stringfield = null;
        if (fieldname.indexOf("_") != -1) {
            StringTokenizer st = new StringTokenizer(fieldname, "_");
            String table = st.nextToken();
        }
        // mediahand
        if (id.startsWith("SMMMmediahandGroups") &&
            fieldname.startsWith("secondreceipt")) {
            String mediagrpid = crequest.getParameter("mediagrpid");
            String secondreceipt = crequest.getParameter("secondreceipt");

            PreparedStatement ps = con.prepareStatement("select mediabits from medgrp where mediagrpid=?");
            ps.setString(1, mediagrpid);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                ps.close();
                throw (new Exception("mediagrpid " + mediagrpid +
                                     " not found in medgrp!"));
            }
            // The stored bit string is read first, so only positions 13 and 14 change and the rest
            // of mediabits is written back as it was.
            StringBuffer str = new StringBuffer(rs.getString("mediabits"));
            ps.close();
            // Inverse of getInputValue: 1 clears both bits, 2 sets bit 13, and 3 sets bit 14. For
            // example, 2 turns 00 at positions 13-14 into 10. Any other value rewrites the string
            // unchanged.
            if (secondreceipt.equals("1")) {
                str.setCharAt(13, '0');
                str.setCharAt(14, '0');
            } else if (secondreceipt.equals("2")) {
                str.setCharAt(13, '1');
                str.setCharAt(14, '0');
            } else if (secondreceipt.equals("3")) {
                str.setCharAt(13, '0');
                str.setCharAt(14, '1');
            }
            StringBuffer sb = new StringBuffer("update medgrp set mediabits=?");
            sb.append(" where mediagrpid=?");

            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, str.toString());
            stmt2.setString(2, mediagrpid);
            ret = stmt2.executeUpdate();
            stmt2.close();

        } else if (id.startsWith("SMDHandlingLink") &&
                   (fieldname.startsWith("ruleidentifierid") ||
                    fieldname.startsWith("ruletypecodeid"))) {
            // Either rule field name triggers one update that writes both rule columns of the
            // link, so both values are taken from the request together.
            String discountlinkid = crequest.getParameter("discountlinkid");
            String ruletypecodeid = crequest.getParameter("ruletypecodeid");
            String ruleidentifierid = crequest.getParameter("ruleidentifierid");

            StringBuffer sb = new StringBuffer(
                                               "update disc_lin set ruletypecode_id=?");
            sb.append(" ,ruleidentifier_id=?");
            sb.append(" where discountlink_id=?");

            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, ruletypecodeid);
            stmt2.setString(2, ruleidentifierid);
            stmt2.setString(3, discountlinkid);
            ret = stmt2.executeUpdate();
            stmt2.close();
        } else if (id.startsWith("SMMMmediahandM") &&
                   fieldname.startsWith("medcurrflag")) {
            String medcurrflag = null;
            // A checked box (value 1) stores 1 and anything else stores 2, the reverse of the
            // mapping in getInputValue.
            if (BASE.getCheckboxValue(crequest.getParameter("medcurrflag_store"),
                                      crequest.getParameter("medcurrflag")).equals("1")) {
                medcurrflag = "1";
            } else {
                medcurrflag = "2";
            }
            String medcurrnmbr = crequest.getParameter("medcurrnmbr");
            StringBuffer sb = new StringBuffer("update media set medcurrflag=?");
            sb.append(" where medcurrnmbr=?");

            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, medcurrflag);
            stmt2.setString(2, medcurrnmbr);
            ret = stmt2.executeUpdate();
            stmt2.close();
        } else if (id.startsWith("SMMMmediahandM") &&
                   fieldname.startsWith("decpos")) {
            crequest.printAlphabetic(true);
            String value = null;
            String medcurrnmbr = crequest.getParameter("medcurrnmbr");
            // When the currency flag checkbox is on, the decimal places are copied from the first
            // row with medcurrflag 0 instead of taken from the form; if no such row exists, value
            // stays null.
            if (BASE.getCheckboxValue(crequest.getParameter("medcurrflag_store"),
                                      crequest.getParameter("medcurrflag")).equals("1")) {
                PreparedStatement stmt = con.prepareStatement(
                                                              "select decpos from media where medcurrflag=0");
                ResultSet rs = stmt.executeQuery();
                // getInt reads the column as a number, and the concatenation turns it back into
                // text for setString.
                if (rs.next()) value = "" + rs.getInt(1);
                stmt.close();
            } else value = crequest.getParameter("decpos");
            StringBuffer sb = new StringBuffer("update media set decpos=?");
            sb.append(" where medcurrnmbr=?");

            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, value);
            stmt2.setString(2, medcurrnmbr);
            ret = stmt2.executeUpdate();
            stmt2.close();
        } else if (id.startsWith("SMMMmediahandM") &&
                   fieldname.startsWith("currsym")) {
            String value = null;
            String medcurrnmbr = crequest.getParameter("medcurrnmbr");
            // Same rule as decpos: a checked flag copies currsym from the first row with
            // medcurrflag 0, otherwise the form value is used.
            if (BASE.getCheckboxValue(crequest.getParameter("medcurrflag_store"),
                                      crequest.getParameter("medcurrflag")).equals("1")) {
                PreparedStatement stmt = con.prepareStatement(
                                                              "select currsym from media where medcurrflag=0");
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) value = "" + rs.getString(1);
                stmt.close();
            } else value = crequest.getParameter("currsym");
            StringBuffer sb = new StringBuffer("update media set currsym=?");
            sb.append(" where medcurrnmbr=?");

            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, value);
            stmt2.setString(2, medcurrnmbr);
            ret = stmt2.executeUpdate();
            stmt2.close();
        } else if (id.startsWith("SMMMmediahandM") &&
                   fieldname.startsWith("smalldenom")) {
            // The input type from MappingTool and a NumberFormat for the first locale returned by
            // BASE.getLocales are passed with the raw value to BASE.parseNum, and its result is
            // what gets stored.
            String type = MappingTool.getInputType("smalldenom", crequest, con);
            String value = null;
            String medcurrnmbr = crequest.getParameter("medcurrnmbr");
            String val = crequest.getParameter("smalldenom");
            Session session = crequest.getSession();
            crequest.getRequest();
            String result = BASE.parseNum(type, NumberFormat.getInstance((Locale) BASE.getLocales(con, session, null)[0]), val);
            StringBuffer sb = new StringBuffer("update media set smalldenom=?");
            sb.append(" where medcurrnmbr=?");
            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, result);
            stmt2.setString(2, medcurrnmbr);
            ret = stmt2.executeUpdate();
            stmt2.close();
        } else if (id.startsWith("SMMMmediahandM") &&
                   fieldname.startsWith("dpexchg")) {
            String value = null;
            String medcurrnmbr = crequest.getParameter("medcurrnmbr");
            // Same copy-from-medcurrflag-0 rule as decpos, with the column read as an int.
            if (BASE.getCheckboxValue(crequest.getParameter("medcurrflag_store"),
                                      crequest.getParameter("medcurrflag")).equals("1")) {
                PreparedStatement stmt = con.prepareStatement(
                                                              "select dpexchg from media where medcurrflag=0");
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) value = "" + rs.getInt(1);
                stmt.close();
            } else value = crequest.getParameter("dpexchg");
            StringBuffer sb = new StringBuffer("update media set dpexchg=?");
            sb.append(" where medcurrnmbr=?");

            PreparedStatement stmt2 = con.prepareStatement(sb.toString());
            stmt2.setString(1, value);
            stmt2.setString(2, medcurrnmbr);
            ret = stmt2.executeUpdate();
            stmt2.close();
        } else {
            // Reached for any id/fieldname pair not handled above; every other branch sets ret
            // from executeUpdate, so the initial -1 is never returned.
            throw (new Exception(fieldname + " " + id +
                                 ": No definition for storeValue found!"));
        }
        return ret;
    }

}

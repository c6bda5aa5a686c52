package com.quabelor.tplinux.webapp.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.cocoon.environment.Request;

/**
 * Generic validation of one posted form field, run by every sub-app validator before its own
 * checks. The field's data type and maximum input length come from table datatypes_<subapp>
 * (row whose colnames list ":col1:col2:" holds the field). An empty value always passes.
 */
public class ParameterValidatorBase {

    /**
     * Adds <param>_error to crequest when value is longer than max_inp_len (i18n:error_need_less_input)
     * or is not a number for datatype integer (i18n:error_int) or numeric (i18n:invalidEntry).
     * The sub-app comes from crequest; field names the datatypes entry; caller and parent are not used.
     */
    public static CRequest checkParameter(String caller, Request request, String field, String parent,
            CRequest crequest, String param, String value, Connection conn, Locale locale) throws SQLException {
        if (value == null || value.length() == 0)
            return crequest;
        PreparedStatement ps = conn.prepareStatement("select datatype, max_inp_len from datatypes_"
                + crequest.getSubApp() + " where colnames like ?");
        try {
            ps.setString(1, "%:" + field + ":%");
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return crequest;
            String type = rs.getString(1);
            int max = rs.getInt(2);
            if (max > 0 && value.length() > max)
                crequest.addParameter(param + "_error", "i18n:error_need_less_input");
            else if ("integer".equals(type) && !value.trim().matches("[+-]?\\d+"))
                crequest.addParameter(param + "_error", "i18n:error_int");
            else if ("numeric".equals(type) && !isNumber(value.trim(), locale))
                crequest.addParameter(param + "_error", "i18n:invalidEntry");
        } finally {
            ps.close();
        }
        return crequest;
    }

    /** A number of the locale; its grouping separators only between groups of three digits ("1,99" is none in en_US). */
    private static boolean isNumber(String value, Locale locale) {
        ParsePosition pos = new ParsePosition(0);
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(locale);
        format.parse(value, pos);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        String group = Pattern.quote(String.valueOf(symbols.getGroupingSeparator()));
        String whole = value.replaceFirst(Pattern.quote(String.valueOf(symbols.getDecimalSeparator())) + ".*", "");
        return pos.getIndex() > 0 && pos.getIndex() == value.length()
                && (whole.split(group, -1).length == 1 || whole.matches("[+-]?\\d{1,3}(" + group + "\\d{3})+"));
    }
}

package com.quabelor.tplinux.webapp.base;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Row colouring and amount printing for the banking report formatters. Colours are CSS colour
 * words written per column into the report argument array at slot 18: a negative row is red,
 * an informational (statistical) row grey. The info colour wins over the negative one.
 */
public class CXXXUtility {

    static final int colorN = 18;
    static final String NEGATIVE = "red";
    static final String INFO = "grey";

    /** The colour of an informational cell. */
    public static String getColorInfo() {
        return INFO;
    }

    /** Marks the row red when value is a negative number, otherwise takes the red mark away. */
    public static void setNegativeRow(String[] columns, String value, Object[] vars) {
        mark(columns, vars, isNegative(value) ? NEGATIVE : null);
    }

    /** Marks the row red when any cell holds a negative number, otherwise takes the red mark away. */
    public static void setNegativeRow(String[] columns, Object[] vars) {
        String colour = null;
        for (String c : columns)
            if (isNegative(c))
                colour = NEGATIVE;
        mark(columns, vars, colour);
    }

    /** Marks the whole row grey. */
    public static void setInfoRow(String[] columns, Object[] vars) {
        String[] colours = colours(columns, vars);
        for (int i = 0; i < columns.length; i++)
            colours[i] = INFO;
    }

    /** Prints an amount stored in minor units with decPos decimal places, e.g. "-12345", 2 gives "-123.45". */
    public static String printForeignCurrency(String amount, int decPos, NumberFormat nf) {
        if (amount == null || amount.trim().length() == 0)
            return amount;
        NumberFormat f = (NumberFormat) nf.clone();
        f.setMinimumFractionDigits(decPos);
        f.setMaximumFractionDigits(decPos);
        return f.format(new BigDecimal(amount.trim()).movePointLeft(decPos));
    }

    private static void mark(String[] columns, Object[] vars, String colour) {
        String[] colours = colours(columns, vars);
        for (int i = 0; i < columns.length; i++)
            if (!INFO.equals(colours[i]))
                colours[i] = colour;
    }

    private static String[] colours(String[] columns, Object[] vars) {
        if (vars[colorN] == null)
            vars[colorN] = new String[columns.length];
        return (String[]) vars[colorN];
    }

    private static boolean isNegative(String value) {
        try {
            return value != null && new BigDecimal(value.trim()).signum() < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

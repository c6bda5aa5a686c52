package com.quabelor.tplinux.webapp.commonpt.lists;

/**
 * Title:Letter.java Description:This class contains a bunch of lexicographical constants.
 * 
 */

public class Letter {

    /**
     * The line feed character
     */
    public static final char LF = '\n';
    /**
     * The carriage return character
     */
    public static final char CR = '\r';
    /**
     * The standard quote
     */
    public static final char QUOTE = '\"';
    /**
     * The standard comma.
     */
    public static final String COMMA = ",";
    /**
     * Yet another syntactic sugar.
     */
    public static final char COMMA_CHAR = ',';
    /**
     * The standard space character
     */
    public static final char SPACE = ' ';
    /**
     * The standard string space character
     */
    public static final String SPACE_STRING = " ";

    /**
     * The tab character
     */
    public static final char TAB = '\t';
    /**
     * The pound character
     */
    public static final char POUND = '#';

    /**
     * The backslash character
     */
    public static final char BACKSLASH = '\\';

    /**
     * This will utilize the fact unassigned char U0 is NULL
     */
    public static final char NULL = 0;

    /**
     * The plus sign
     */
    public static final char PLUS_SIGN = '+';
    /**
     * The less sign
     */
    public static final char LESS_SIGN = '-';
    /**
     * The same as a String
     */
    public static final CharSequence LESS_SIGN_CHARS = LESS_SIGN + "";

    /**
     * The semicolon...
     */
    public static final String SEMICOLON = ";";
    /**
     * Open parentheses.
     */
    public static final String OPEN_PARENTHESES = "(";
    /**
     * Closed parentheses.
     */
    public static final String CLOSE_PARENTHESES = ")";
    /**
     * Open brace.
     */
    public static final String OPEN_BRACES = "{";
    /**
     * Closed brace.
     */
    public static final String CLOSE_BRACES = "}";
    /**
     * The <i>point char</i>
     */
    public static final char POINT_CHAR = '.';
    /**
     * The plica
     */
    public static final String PLICA = "'";

    /**
     * The backslash
     */
    public static final String BACKSLASH_STRING = "\\";
    /**
     * The right angular accent
     */
    public static final String RIGHTACCENT = "\ufffd\ufffd";

    /**
     * The left angular accent
     */
    public static final String LEFTACCENT = "`";
    /**
     * The equals sign.
     */
    public static final String EQUALS = "=";
    /**
     * The check box yes option
     */
    public static final String CHECKED = "1";
    /**
     * The check box not option
     */
    public static final String UNCHECKED = "0";
    /**
     * The enumeration delimiter sign
     */
    public static final String PIPE = "|";
    /**
     * The default symbol of a checked checkbox in our reports
     */
    public static final String CHECKED_EX = "X";
    /**
     * A handy shortcut
     */
    public static final char cTrue = "1".charAt(0);
    /**
     * Again a handy shortcut
     */
    public static final char cFalse = "0".charAt(0);

}

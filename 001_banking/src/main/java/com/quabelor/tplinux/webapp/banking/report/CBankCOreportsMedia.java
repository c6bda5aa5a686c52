/*
 * Sets up the media report's column layout for the shared ReportFormatter and rewrites the
 * readable text of one record type. The constructor puts amounts in column 10, base amounts in 11,
 * the media number in 1, the record type in 6 and the bank function in 7, and turns off two escape
 * checks. insertReadableText reads the numeric record type before the base call, then for type 12
 * puts a localized key and the terminal from column 12 into the record-type cell.
 */
package com.quabelor.tplinux.webapp.banking.report;

/**
 * Filter class for CBankCOreportsMedia.html report.
 */
public class CBankCOreportsMedia
    extends ReportFormatter
{
    static String SVNid = "SVN$Id: CBankCOreportsMedia.java 8712 2008-06-20 08:19:25Z dev $";

    /**
     * Column with the terminal shown in brackets after the readable text of record type 12.
     */
    private int idxTerminal = 12;

/******************************************************************************/
    public CBankCOreportsMedia()
    { // constructor
        idxAmt             = new int[1];
        idxAmt[0]          = 10;
        idxBaseAmt         = new int[1];
        idxBaseAmt[0]      = 11;
        idxMediaNum        = 1;
        idxRecType         = 6;
        idxBankFuncType    = 7;
        escapeCheckStatistic = false;
        escapeCheckNegative = false;
        setIdxAllAmt();
    } // constructor
/******************************************************************************/
    protected void insertReadableText(String[] rowArray, int recTypeCol,
        int bankFuncCol)
    {
        // The type must be read before the super call, which may replace that cell with text; a
        // column of -1 leaves it 0, so the type-12 branch is skipped.
        int recType = 0;
        if (recTypeCol > -1)
            recType = Integer.parseInt(rowArray[recTypeCol]);

        super.insertReadableText(rowArray, recTypeCol, bankFuncCol);
        // Example: a row with 12 in column 6 and "3" in column 12 ends with the key followed by "
        // (3)" in column 6.
        if (recType == 12)
            rowArray[recTypeCol] = "i18n:bankfunc_pos1:i18n: " +
                "(" + rowArray[idxTerminal] + ")";
    }
} // class CBankCOreportsMedia

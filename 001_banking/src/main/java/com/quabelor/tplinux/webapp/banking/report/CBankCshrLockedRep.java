/*
 * Formats the locked-cashier report as a count per group. reportFormatHandleRows adds one to
 * rowNum for each detail row and then passes the row on, and reportFormatHandleSubtotal writes
 * that count into column 3, resets it and puts a right-aligned label on the subtotal row. The
 * counter is instance state, so rows and their subtotal must reach the same instance in order. The
 * subtotal handler does not call the base hook and always returns 0.
 */
package com.quabelor.tplinux.webapp.banking.report;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Filter class for CBankCshrLocked.html report.
 */
public class CBankCshrLockedRep
    extends ReportFormatter
{
    private static final Logger logger = Logger.getLogger(ReportFormatter.class);
    /**
     * Counts the rows of the current group passed through reportFormatHandleRows; the subtotal
     * shows it and starts the next group at 0.
     */
    private int rowNum = 0;    
    static String SVNid = "SVN$Id: CBankCshrLockedRep.java 8712 2008-06-20 08:19:25Z dev $";
    
   public CBankCshrLockedRep()
    { // constructor
        // No amount, base-amount, media, record-type or bank-function columns are configured for
        // this report.
        idxAmt           = null;
        idxBaseAmt       = null;
        idxMediaNum      = -1;
        idxRecType       = -1;
        idxBankFuncType  = -1;
    } // constructor

/******************************************************************************/    
    public int reportFormatHandleRows(ContentHandler contentHandler,
            AttributesImpl atts, String qname, ResultSetMetaData rsmd,
            Connection connection, String qry, String[] rowValuesAsText,
            double[] sectionAmounts, double[][] gtlTable, Object[] colProp)
            throws Exception
    {
        rowNum += 1;
        return super.reportFormatHandleRows(contentHandler, atts, qname, rsmd,
                connection, qry, rowValuesAsText, sectionAmounts, gtlTable, colProp);
    }
    

public int reportFormatHandleSubtotal(ContentHandler contentHandler,
      AttributesImpl atts, String qname, ResultSetMetaData rsmd,
      Connection connection, String qry, String[] rowValuesAsText,
      double[] sectionAmounts, double[][] gtlTable, Object[] colProp)
      throws SQLException, Exception
{
    logger.debug("entering reportFormatHandleSubtotal");
  int rc = 0;
    
    // E.g. after four detail rows the subtotal shows "4" in column 3, and the reset makes the next
    // group count from 0.
    rowValuesAsText[3] = rowNum + "";
    rowNum = 0;
    
    final int idxSubtotalTextColIdx    = 21;
    final int idxAlignmentAtts         = 26;
    
    // colProp[21] gives the label column, and colProp[26] is a String array of per-column
    // alignments.
    int columnNumber  = (Integer) colProp[idxSubtotalTextColIdx];
    //set TextAlignmentProperties
    rowValuesAsText[columnNumber] = "i18n:totalloggedincashier";
    ((String[]) colProp[idxAlignmentAtts])[columnNumber] = "right";

    return rc;
   
}
    
} // class CBankCshrLockedRep

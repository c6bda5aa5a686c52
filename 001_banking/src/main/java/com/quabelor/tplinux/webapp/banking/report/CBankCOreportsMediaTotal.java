/*
 * Formats the media total report, where each of thirteen amount columns (the even columns 4 to 28)
 * is paired with the base-amount column to its right. On subtotal rows whose label contains
 * "currflag", and on every total row, the amount cells are overwritten with their base amounts
 * before the inherited handler runs. Totals also set a flag for each amount column in the int
 * array at colProp[1]. Both methods change only the row text and column properties and leave the
 * output to the base hooks.
 */
package com.quabelor.tplinux.webapp.banking.report;

import java.sql.Connection;
import java.sql.ResultSetMetaData;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Filter class for CBankCOreportsMediaTotal.html report.
 */
public class CBankCOreportsMediaTotal
    extends ReportFormatter
{
    static String SVNid = "SVN$Id: CBankCOreportsMediaTotal.java 8712 2008-06-20 08:19:25Z dev $";
    private static final Logger logger = Logger.getLogger(CBankCOreportsMediaTotal.class);
    /**
     * Index-aligned with idxAmt: idxAmt[i] pairs with idxBaseAmt1[i], e.g. column 4 with 5 and 28
     * with 29, so both arrays must keep the same length.
     */
    private int[] idxBaseAmt1 = new int[] {5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29};

/******************************************************************************/
    public CBankCOreportsMediaTotal()
    { // constructor
        idxAmt             = new int [] {4,  6,  8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28};
        idxMediaNum         = 1;
	    noGrandTotalForForeignCurr = false;
    } // constructor
/******************************************************************************/
     public int reportFormatHandleSubtotal(ContentHandler contentHandler,
            AttributesImpl atts, String qname, ResultSetMetaData rsmd,
            Connection connection, String qry, String[] rowValuesAsText,
            double[] sectionAmounts, double[][] gtlTable, Object[] colProp)
            throws Exception
    {
         logger.debug("entering reportFormatHandleSubtotal");
        int i;
        // colProp[21] holds the column index of the subtotal label, boxed as an Integer.
        int subtotalTextCol = (Integer) colProp[21];
        
        String mediaTextTemp = rowValuesAsText[subtotalTextCol];
        
        // A subtotal whose label names "currflag" shows base amounts instead of amounts.
        if (mediaTextTemp.indexOf("currflag") > -1) //found
        {
        	// Each amount cell takes its base amount's text, e.g. column 6 gets the value of
        	// column 7.
        	for (i = 0; i < idxAmt.length; i++)
            {
                rowValuesAsText[idxAmt[i]] = rowValuesAsText[idxBaseAmt1[i]];
            }
        }
        
        // the base hook formats the amounts by the media that the label "medcurrnmbr <n>" names, then gives the label
        // the media's name
        return super.reportFormatHandleSubtotal(contentHandler, atts, qname, rsmd,
                connection, qry, rowValuesAsText,sectionAmounts, gtlTable, colProp);
    }
     
    public int reportFormatHandleTotal(ContentHandler contentHandler,
            AttributesImpl atts, String qname, ResultSetMetaData rsmd,
            Connection connection, String qry, String[] rowValuesAsText,
            double[] sectionAmounts, double[][] gtlTable, Object[] colProp)
            throws Exception
    {
        logger.debug("entering reportFormatHandleTotal");

        // Unlike subtotals, every total row shows base amounts, and for each amount column the
        // matching entry of the int array in colProp[1] is set to 1.
        for (int i = 0; i < idxAmt.length; i++)
        {
            rowValuesAsText[idxAmt[i]] = rowValuesAsText[idxBaseAmt1[i]];
            ((int[]) colProp[1])[idxAmt[i]] = 1;
          } //for i

        return super.reportFormatHandleTotal(contentHandler, atts, qname, rsmd,
                                             connection, qry, rowValuesAsText,
                                             sectionAmounts, gtlTable, colProp);
    }

} // class CBankCOreportsMediaTotal

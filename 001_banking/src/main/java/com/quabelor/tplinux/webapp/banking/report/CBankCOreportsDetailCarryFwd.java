/*
 * Configures the shared ReportFormatter for the carry-forward detail report by setting no amount
 * columns and no media-number column; all row handling is inherited.
 */
package com.quabelor.tplinux.webapp.banking.report;

/**
 * Filter class for CBankCOreportsDetail.html report.
 */
public class CBankCOreportsDetailCarryFwd
    extends ReportFormatter
{
    static String SVNid = "SVN$Id: CBankCOreportsDetailCarryFwd.java 8712 2008-06-20 08:19:25Z dev $";

/******************************************************************************/
    public CBankCOreportsDetailCarryFwd()
    { // constructor
        // A null amount index array and a media column of -1 leave this report with neither amount
        // nor media columns, unlike the sibling media filters.
        idxAmt = null;
        idxMediaNum = -1;
    } // constructor
/******************************************************************************/
} // class CBankCOreportsDetailCarryFwd

/*
 * Configures the shared ReportFormatter for the media overview report, with the media number in
 * column 1 and one base-amount column, 6; the rest is inherited.
 */
package com.quabelor.tplinux.webapp.banking.report;

/**
 * Filter class for CBankCOreportsMediaOverview.html report.
 */
public class CBankCOreportsMediaOverview
    extends ReportFormatter
{
    static String SVNid = "SVN$Id: CBankCOreportsMediaOverview.java 8712 2008-06-20 08:19:25Z dev $";

/******************************************************************************/
    public CBankCOreportsMediaOverview()
    { // constructor
        idxMediaNum = 1;
        // Only the base amounts are set here; idxAmt is not assigned by this constructor.
        idxBaseAmt = new int [1] ;
        idxBaseAmt[0] = 6;
    } // constructor
/******************************************************************************/
} // class CBankCOreportsMediaOverview

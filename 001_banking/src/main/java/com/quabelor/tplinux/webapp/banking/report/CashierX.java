package com.quabelor.tplinux.webapp.banking.report;

/**
 * Filter class for the CashierX.html and CashierXcashbalPeriod.html reports: the amounts of each
 * row with the decimal places of its media.
 */
public class CashierX
    extends ReportFormatter
{
/******************************************************************************/
    public CashierX()
    { // constructor
        idxAmt = new int[] {5, 6, 7, 8, 9};
        idxMediaNum = 3;
        idxRecType = -1;
        idxBankFuncType = -1;
    } // constructor
/******************************************************************************/
} // class CashierX

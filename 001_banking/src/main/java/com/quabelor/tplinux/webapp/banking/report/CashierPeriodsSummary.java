/*
 * Adjusts each cashier row of the periods summary before the inherited row handling. It blanks a
 * cashier name repeated from the previous row, points the name column's link at a detail page
 * limited to that cashier, and treats period 0 apart. A period-0 row links to CashierX.html
 * without period bounds, and a non-zero start float on it is highlighted and subtracted from the
 * section and grand totals. Other rows link to CashierXcashbalPeriod.html with both period bounds
 * set to the row's period. prevName and prevPeriod carry state between rows, so rows must arrive
 * in report order.
 */
package com.quabelor.tplinux.webapp.banking.report;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.CXXXUtility;

import java.sql.Connection;
import java.sql.ResultSetMetaData;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Filter class for CashierXPeriodsSummary.html report.
 * <p>
 * This filter does some time-related highlighting of the amounts on the summary line for each cashier.
 * </p> 
 */
public class CashierPeriodsSummary extends ReportFormatter{

    static String SVNid = "SVN$Id: CashierPeriodsSummary.java 8712 2008-06-20 08:19:25Z dev $";
    private static final Logger logger = Logger.getLogger(CashierPeriodsSummary.class);
    private int idxPeriod = 4;
    private int idxCashier = 0;
    private int idxCashierName =1;
    private int idxStartFloat = 7;
    private int idxStartFloatBase = 8;
    private int prevPeriod = -1;

    public CashierPeriodsSummary() {
        // Amounts and their base amounts alternate from column 5 to 14, and idxStartFloat and
        // idxStartFloatBase form the second pair.
        idxAmt = new int [] {5, 7, 9, 11, 13};
        idxBaseAmt = new int [] {6, 8, 10, 12, 14};
        idxMediaNum = 19;
        idxRecType = -1;
        idxBankFuncType = -1;
    }
    String prevName = "";
    public int reportFormatHandleRows(ContentHandler contentHandler,
            AttributesImpl atts, String qname, ResultSetMetaData rsmd,
            Connection connection, String qry, String[] rowValuesAsText,
            double[] sectionAmounts, double[][] gtlTable,
            Object[] colProp) throws Exception
    {
        logger.debug("entering reportFormatHandleRows");
        
        //for period processing of records        
        int period = Integer.parseInt(rowValuesAsText[idxPeriod]);
        
        logger.debug(period + " ::: " + prevPeriod + " ::: " + rowValuesAsText[idxCashierName]);
        // Both branches only set prevPeriod to the row's period; a period change triggers nothing
        // else here.
        if ( prevPeriod == -1 ) //first 
        {
            prevPeriod = period;
        }
        else if ( period != prevPeriod) //control-break occured 
        { 
            prevPeriod = period;
        }
        
        //process non-period column values here as well
        String aktName = rowValuesAsText[idxCashierName]; //remember for next line
        // E.g. rows named A, A, B show A, blank, B, because the comparison uses the unblanked name
        // kept in aktName.
        if (rowValuesAsText[idxCashierName].equals(prevName))
        {
         	rowValuesAsText[idxCashierName] = ""; //do not print it
        }
        prevName = aktName;
      
    	// colProp[3] holds one request per column; the name column's request is changed and then
    	// stored back.
    	CRequest request = ((CRequest[]) colProp[3])[idxCashierName];
    	// Both pages are limited to the cashier of the row.
    	request.replaceParameter("t3.empnmbr_ge", rowValuesAsText[idxCashier]);
    	request.replaceParameter("t3.empnmbr_le", rowValuesAsText[idxCashier]);
    	if (rowValuesAsText[idxPeriod].equals("0")) //start-/end-float
        {
            // highlight a non-zero start float and take it out of the sums
    		 if (!rowValuesAsText[idxStartFloatBase].equals("0")) {
    		    ((String[]) colProp[18])[idxStartFloat] = CXXXUtility.getColorInfo();
		        ((String[]) colProp[18])[idxStartFloatBase] = CXXXUtility.getColorInfo();
				// The start float's base amount comes off the section sum and off every
				// grand-total entry of that column, e.g. a float of 50 lowers each of them by 50.
				sectionAmounts[idxStartFloatBase] -= Double.parseDouble(rowValuesAsText[idxStartFloatBase]);
				for (int i = 0; i < gtlTable[idxStartFloatBase].length; i++)
				{
				    gtlTable[idxStartFloatBase][i] -= Double.parseDouble(rowValuesAsText[idxStartFloatBase]);
				}
		    }
           // The period bounds are removed, so this page is not limited to one period.
           request.setPageInSubApp("CashierX.html");
           if (request.getParameter("period_ge") !=null) request.deleteParameter("period_ge");
           if (request.getParameter("period_le") !=null) request.deleteParameter("period_le");
        }
        else {
	        request.setPageInSubApp("CashierXcashbalPeriod.html");
	        // Each bound is added when absent and replaced otherwise, so for period 3 both
	        // period_ge and period_le end as "3".
	        if( request.getParameter("period_ge")==null ) request.addParameter("period_ge",rowValuesAsText[idxPeriod]);
	        else request.replaceParameter("period_ge",rowValuesAsText[idxPeriod]);
	        if( request.getParameter("period_le")==null ) request.addParameter("period_le",rowValuesAsText[idxPeriod]);
	        else request.replaceParameter("period_le",rowValuesAsText[idxPeriod]);
        }
        
       	((CRequest[]) colProp[3])[idxCashierName] = request;
       	
       	return super.reportFormatHandleRows(contentHandler, atts, qname, rsmd,
              connection, qry, rowValuesAsText, sectionAmounts, gtlTable, colProp);

    }
    
} // class CashierPeriodsSummary

/*
 * Declares the hooks a banking report formatter supplies: a request rewrite, and a query rewrite
 * whose returned array carries the new query text. It also declares row, subtotal and total
 * handlers that receive the row's columns, the grand and partial sums and the shared vars array,
 * and that may change them in place.
 */
package com.quabelor.tplinux.webapp.banking.report;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

public interface ReportFormatterInterface {

    static String SVNid = "SVN$Id: ReportFormatterInterface.java 8712 2008-06-20 08:19:25Z bjones $";
    
    /**
     * Gets the request and a connection for lookups, and returns the request to continue with.
     */
    CRequest redirect(CRequest request, Connection connection) throws Exception;

    int reportFormatHandleRows(ContentHandler handler, AttributesImpl atts, String qname,
            ResultSetMetaData rsmd, Connection connection, String qry, 
            String[] columns, double[] sumAll, double[][] sumPart, Object[] vars) throws Exception;
    
    /**
     * ReportFormatter returns the rewritten query as the first element and null as the second.
     */
    Object[] reportFormatHandleQuery(ContentHandler handler, AttributesImpl atts, String qname,
            ResultSetMetaData rsmd, Connection connection, String qry,
            String[] columns, double[] sumAll, double[][] sumPart, Object[] vars) throws Exception;
    
    int reportFormatHandleTotal(ContentHandler handler, AttributesImpl atts, String qname, 
        ResultSetMetaData rsmd, Connection connection, String qry, 
        String[] columns, double[] sumAll, double[][] sumPart, Object[] vars) 
        throws SQLException, Exception;

    int reportFormatHandleSubtotal(ContentHandler handler, AttributesImpl atts, String qname, 
            ResultSetMetaData rsmd, Connection connection, String qry, 
            String[] columns, double[] sumAll, double[][] sumPart, 
            Object[] vars) throws SQLException, Exception;    

}

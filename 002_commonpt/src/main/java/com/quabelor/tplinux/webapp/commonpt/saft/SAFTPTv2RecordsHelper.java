package com.quabelor.tplinux.webapp.commonpt.saft;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;
import com.quabelor.tplinux.webapp.commonpt.misc.Constants;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Helper class that fills the table saft_reports_log with the SAFT-PT v2
 * reports available per year.
 * 
 */
public class SAFTPTv2RecordsHelper {

    /**
     * Matches databases named "saft" plus a year. substring(datname,5,4) takes characters 5 to 8,
     * e.g. "saft2012" gives "2012".
     */
    private final static String SAFT_DB_QUERY =
        "select substring(datname,5,4) from pg_catalog.pg_database where datname like 'saft%'";

    private static final String SAFT_REPORTS_HREF = "Csaftptv2.html";

    /**
     * Rebuilds the saft_reports_log records and returns the page to show them.
     * 
     * @param id
     * @param conn
     * @return the href of the reports page
     * @throws Exception
     */
    public static String getHref (String id, TPConnection conn) throws Exception {

        String[] _reports;
        // getYears never returns null, so the check below always passes. No saft databases means
        // an empty table after cleanTable.
        int[] _years = getYears(conn);
        PreparedStatement st;

        // Every call deletes all rows first, so the table holds only the current scan.
        cleanTable(conn);

        if (null != _years) {

            _reports = getAvailableReports(conn, _years);
            String _action = BASE.getStoreOption(conn, Constants.SAFT_REPORTS_LIST_ACTION_CREATE_KEY, Constants.SUBAPP);

            st = conn.prepareStatement("insert into " + Constants.SAFT_REPORTS_TABLE + "(year,file,action)"
                + "values(?,?,?)");
            // _reports is indexed like _years. A year with no file gets a NULL file column.
            try {
            for (int i = 0; i < _years.length; i++) {

                st.setInt(1, _years[i]);
                st.setString(2, _reports[i]);
                st.setString(3, _action);

                st.execute();
            }
            } finally {
                st.close();
            }

        }

        return SAFT_REPORTS_HREF;

    }

    /**
     * Report hook of the list Csaftptv2 (year, file, action): the links of the row's file and action
     * (args[3], from its common_format) take the year of the row.
     */
    public int saftHandleRows (ContentHandler hd, AttributesImpl att, String report, ResultSetMetaData md, Connection c, String query,
                               String[] row, double[] sums, double[][] sumsPart, Object[] args) {
        for (CRequest link : (CRequest[]) args[3]) {
            if (null != link) link.replaceParameter(Constants.REQUEST_YEAR_PARAM, row[0]);
        }
        return 0;
    }

    /**
     * Removes every row of saft_reports_log.
     */
    private static void cleanTable (Connection c) throws Exception {
        Statement stat = c.createStatement();
        try {
            stat.execute("delete from " + Constants.SAFT_REPORTS_TABLE);
        } finally {
            stat.close();
        }
    }

    /**
     * This method just retrieves the possible SAFT reports "years"
     * 
     * @return the year or years of the report(s)
     * @throws SQLException
     */
    private static int[] getYears (Connection c) throws SQLException {

        int[] result = null;

        ResultSet r = null;

        Statement stat = c.createStatement();

        r = stat.executeQuery(SAFT_DB_QUERY);

        List _years = new ArrayList();

        while (r.next()) {
            _years.add(r.getString(1));
        }

        result = new int[_years.size()];
        for (int i = 0; i < _years.size(); i++) {
            // parseInt throws when the four characters after "saft" are not digits, e.g. a
            // database named "saft_abc".
            result[i] = Integer.parseInt((String) _years.get(i));
        }

        r.close();
        stat.close();

        return result;
    }

    /**
     * @param c the database connection
     * @param years the report years
     * @return for each year the name of its existing report file, or NULL if
     *         the file does not exist
     * @throws Exception
     */
    private static String[] getAvailableReports (Connection c, int[] years) throws Exception {

        String[] result = null;

        File _file = null;

        String _folder = BASE.getStoreOption(c, Constants.SAFT_REPORTS_FOLDER_KEY, Constants.SUBAPP);
        String _file_prefix = BASE.getStoreOption(c, Constants.SAFT_REPORTS_FILE_PREFIX_KEY, Constants.SUBAPP);
        String _file_suffix = BASE.getStoreOption(c, Constants.SAFT_REPORTS_FILE_SUFFIX_KEY, Constants.SUBAPP);

        result = new String[years.length];
        for (int i = 0; i < years.length; i++) {

            // Name is prefix + year + suffix, e.g. "SAFT_" and ".xml" give "SAFT_2012.xml". This
            // is the same naming as SAFTv2CreationAction.doIt.
            _file =
                new File(_folder + System.getProperty("file.separator") + _file_prefix + years[i] + _file_suffix);

            if (_file.exists()) {
                result[i] = _file.getName();
            } else {
                result[i] = null;
            }
        }

        return result;
    }

}

/*
 * Checks, before a save-as, whether the target record number already exists in the database. The
 * request's id parameter picks one table and the matching *_saveas request parameter, plus level
 * for departments. A prepared lookup then tells whether any row matches. The caller gets the same
 * request back on a hit, and null on a miss or an unrecognised id.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CheckOverwrite {

    static String SVNid = "SVN$Id: CheckOverwrite.java 8562 2008-06-09 00:38:05Z jdoe $";

    // returns the request if the entry exists already, otherwise null
    static public CRequest entryExists(CRequest crequest, Connection con)
                                                                  throws SQLException {
        // id must be present, because a null id makes the first equals call throw
        // NullPointerException.
        String id = crequest.getParameter("id");
        String query = null;
        String[] values = null;
        // employee
        if (id.equals("MEemp_f1SaveAs")) {
            // Employees match only the exact id MEemp_f1SaveAs, while the other types accept any
            // id of the form ME<type>_f...SaveAs; for example, MEcust_f2SaveAs selects the
            // customer branch.
            query = "select * from employee where empnmbr=?";
            values = new String[] { crequest.getParameter("empnmbr_saveas") };
        } else if (id.startsWith("MEcust_f") && id.endsWith("SaveAs")) {
            // customer
            query = "select * from customer where custnmbr=?";
            values = new String[] { crequest.getParameter("custnmbr_saveas") };
        } else if (id.startsWith("MEplu_f") && id.endsWith("SaveAs")) {
            // plu
            query = "select * from plu where plunmbr=?";
            values = new String[] { crequest.getParameter("plunmbr_saveas") };
        } else if (id.startsWith("MEdept_f") && id.endsWith("SaveAs")) {
            // dept
            query = "select * from dept where level=? and deptnmbr=?";
            // Values are bound in array order, so level fills the first placeholder and the
            // save-as department number fills the second.
            values = new String[] { crequest.getParameter("level"),
                crequest.getParameter("deptnmbr_saveas") };
        } else if (id.startsWith("MEsku_f") && id.endsWith("SaveAs")) {
            // sku
            query = "select * from sku where skunmbr=?";
            values = new String[] { crequest.getParameter("skunmbr_saveas") };
        } else if (id.startsWith("MEaccount_f") && id.endsWith("SaveAs")) {
            // account
            query = "select * from account where accountnmbr=?";
            values = new String[] { crequest.getParameter("accountnmbr_saveas") };
        }
        // An id that matched no branch returns null without touching the database, which the
        // caller sees the same as no existing entry.
        if (query == null)
            return null;
        PreparedStatement ps = con.prepareStatement(query);
        try {
            // bind the request values as statement parameters
            for (int i = 0; i < values.length; i++)
                ps.setString(i + 1, values[i]);
            ResultSet rs = ps.executeQuery();
            try {
                // One row is enough to count as existing, and further rows are not read; the
                // finally blocks close the result set and then the statement even when returning.
                if (rs.next())
                    return crequest;
                return null;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

}

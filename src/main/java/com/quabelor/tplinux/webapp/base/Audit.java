package com.quabelor.tplinux.webapp.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.cocoon.environment.Session;

/**
 * Collects one audit event (who, which form, action, the key fields of the record and the changed
 * values) and writes it into table audit, one row per key and per value. An event without
 * entries writes one row with kind null. Instances are reused: newEvent() starts over.
 */
public class Audit {

    /** Entries {name, label, oldvalue, newvalue, type} of the fields identifying the record. */
    public Vector<String[]> keys = new Vector<String[]>();

    private Vector<String[]> values = new Vector<String[]>();
    private String action = "i18n:insert";
    private String empnmbr;
    private String subApp;
    private String formId;

    /** Starts a new event for the request: no entries, action i18n:insert. */
    public void newEvent(CRequest request) {
        keys.clear();
        values.clear();
        action = "i18n:insert";
        formId = request.getParameter("auditId") != null ? request.getParameter("auditId") : request.getParameter("id");
        subApp = request.getSubApp();
        Session session = request.getSession();
        Object emp = session == null ? null : session.getAttribute("empnmbr");
        empnmbr = emp == null ? null : emp.toString();
    }

    public void setAction(String action) { this.action = action; }

    public String getAction() { return action; }

    /** Records a field identifying the record; the third argument is not used. */
    public void setKey(String name, String label, String unused, String oldValue, String newValue) {
        keys.add(new String[] {name, label, oldValue, newValue, null});
    }

    /** Records a changed field; the third argument is not used. */
    public void setValue(String name, String label, String unused, String oldValue, String newValue) {
        setValue(name, label, unused, oldValue, newValue, null);
    }

    /** Records a changed field with its input type (SELECT, CHECKBOX or ""). */
    public void setValue(String name, String label, String unused, String oldValue, String newValue, String type) {
        values.add(new String[] {name, label, oldValue, newValue, type});
    }

    /** Writes the event on the given connection; commit and auto-commit are left to the caller. */
    public void save(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("insert into audit (empnmbr, subapp, formid, action, kind, "
                + "name, label, oldvalue, newvalue, type) values (?,?,?,?,?,?,?,?,?,?)")) {
            if (keys.isEmpty() && values.isEmpty())
                insert(ps, null, new String[5]);
            for (String[] e : keys)
                insert(ps, "key", e);
            for (String[] e : values)
                insert(ps, "value", e);
        }
    }

    private void insert(PreparedStatement ps, String kind, String[] e) throws SQLException {
        ps.setString(1, empnmbr);
        ps.setString(2, subApp);
        ps.setString(3, formId);
        ps.setString(4, action);
        ps.setString(5, kind);
        for (int i = 0; i < 5; i++)
            ps.setString(6 + i, e[i]);
        ps.executeUpdate();
    }
}

/*
 * Reads and writes single invoice layout settings in the invoices_config table, where each named
 * field maps to a (param, seq) row key. Three parallel arrays hold that mapping by position.
 * getFieldIndex finds the position, getValue reads the description, and execute uses isRecordSaved
 * to check whether the row exists before choosing update or insert. The caller supplies the
 * connection, and it is never closed here.
 */
package com.quabelor.tplinux.webapp.commonpt.helpers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InvoicesConfigHelper {

    private Connection connection;
    private static final String UPDATE_SQL = "update invoices_config set description=? where param=? and seq=?";
    private static final String INSERT_SQL = "insert into invoices_config(param,seq,description)values(?,?,?)";
    private static final String SELECT_COUNT_SQL = "select count(*) from invoices_config where param=? and seq=?";
    private static final String SELECT_VALUE_SQL = "select description from invoices_config where param=? and seq=?";

    /**
     * Parallel to seqs and fields: position i in all three arrays describes one setting, so all
     * three must keep the same length (25) and order. For example, "headerline2" is at index 4 and
     * gives param "invsrvln" with seq 2, and "middleline10" is at index 18 and gives
     * "invsrvfooterln" with seq 10.
     */
    private final String[] params = {
        "invsrvimg", "invsrvimg", "invsrvimg",
        "invsrvln", "invsrvln", "invsrvln", "invsrvln", "invsrvln", "invsrvln",
        "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln", "invsrvfooterln",
        "invsrvfoot", "invsrvfoot", "invsrvfoot", "invsrvfoot"
    };
    private static final int[] seqs = {1, 2, 3, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2, 3, 4};
    private static final String[] fields = {
        "logo", "logoWidth", "logoHeight",
        "headerline1", "headerline2", "headerline3", "headerline4", "headerline5", "headerline6",
        "middleline1", "middleline2", "middleline3", "middleline4", "middleline5", "middleline6", "middleline7", "middleline8", "middleline9", "middleline10", "middleline11", "middleline12",
        "footerline1", "footerline2", "footerline3", "footerline4"
    };

    public InvoicesConfigHelper(Connection conn) {
        this.connection = conn;
    }

    /**
     * Read the value from table invoices_config
     * @param field which filed should be read
     * @return field's value
     * @throws SQLException
     */
    public String getValue(String field) throws SQLException {
        String _result = null;
        int _seq = -1;
        String _param = null;
        String _value = null;

        // An unknown field gives index -1, so the array access below throws
        // ArrayIndexOutOfBoundsException before any query runs.
        int _index = getFieldIndex(field);
        _param = params[_index];
        _seq = seqs[_index];

        PreparedStatement stat_select = connection.prepareStatement(SELECT_VALUE_SQL);
        try {
            stat_select.setString(1, _param);
            stat_select.setInt(2, _seq);
            ResultSet _rst = stat_select.executeQuery();
            // Only the first matching row is read. A missing row and a null description both come
            // back as an empty string.
            if (_rst.next()) {
                _value = _rst.getString(1);
            }
            _rst.close();
        } finally {
            stat_select.close();
        }
        if (null == _value) {
            _result = "";
        } else {
            _result = _value;
        }
        return _result;
    }

    /**
     * Execute update or insert to save value into table invoices_config
     * @param field which filed should be save or updated
     * @param value field's value
     * @return execute result
     * @throws SQLException
     */
    public int execute(String field, String value) throws SQLException {
        int _r = -1;
        int _seq = -1;
        String _param = null;
        int _index = getFieldIndex(field);
        _param = params[_index];
        _seq = seqs[_index];
        // The value is trimmed before it is saved. The result is the affected-row count reported
        // by executeUpdate for whichever branch ran.
        if (isRecordSaved(_param, _seq)) {
            _r = update(value.trim(), _param, _seq);
        } else {
            _r = insert(value.trim(), _param, _seq);
        }

        return _r;
    }

    /**
     * Linear search over fields using an exact, case-sensitive match; returns the first matching
     * position, or -1.
     */
    private int getFieldIndex(String field) {
        int _result = -1;
        String _field = null;
        for (int i = 0; i < fields.length; i++) {
            _field = fields[i];
            if (_field.equals(field)) {
                _result = i;
                break;
            }
        }
        return _result;
    }

    private int update(String _value, String _param, int _seq) throws SQLException {
        int _result = 0;
        PreparedStatement stat_update = connection.prepareStatement(UPDATE_SQL);
        try {
            stat_update.setString(1, _value);
            stat_update.setString(2, _param);
            stat_update.setInt(3, _seq);
            _result = stat_update.executeUpdate();
        } finally {
            stat_update.close();
        }
        return _result;
    }

    /**
     * Binds param, seq, description in that order, while update binds the description first.
     */
    private int insert(String _value, String _param, int _seq) throws SQLException {
        int _result = 0;
        PreparedStatement stat_insert = connection.prepareStatement(INSERT_SQL);
        try {
            stat_insert.setString(1, _param);
            stat_insert.setInt(2, _seq);
            stat_insert.setString(3, _value);
            _result = stat_insert.executeUpdate();
        } finally {
            stat_insert.close();
        }
        return _result;
    }

    /**
     * True when at least one row has this param and seq; execute uses this to update an existing
     * row instead of inserting another.
     */
    private boolean isRecordSaved(String _param, int _seq) throws SQLException {
        boolean _result = false;
        int _count = 0;
        PreparedStatement stat_select = connection.prepareStatement(SELECT_COUNT_SQL);
        try {
            stat_select.setString(1, _param);
            stat_select.setInt(2, _seq);
            ResultSet _rst = stat_select.executeQuery();
            if (_rst.next()) {
                _count = _rst.getInt(1);
            }
            _rst.close();
        } finally {
            stat_select.close();
        }
        if (_count > 0) {
            _result = true;
        }
        return _result;
    }
}

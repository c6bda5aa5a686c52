/*
 * Wraps a JDBC Connection so that a request's session and a batch separator travel with it through
 * code that accepts a plain Connection. Each Connection method passes its arguments to the wrapped
 * connection, and its result or exception comes back unchanged, so transactions, statements and
 * savepoints all live in the wrapped object. Callers reach the extra data by casting, or by
 * unwrap(TPConnection.class), which answers from the wrapper before it asks the wrapped
 * connection. The batch separator is the only field that can change after construction, and only
 * setBatch changes it.
 */
package com.quabelor.tplinux.webapp.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.cocoon.environment.Session;

/**
 * Wrapper around a pooled JDBC connection (which may itself be a TPConnection). Every
 * java.sql.Connection method is passed unchanged to the wrapped connection; close() releases it.
 * The wrapper also carries the session of the request (storemgnt) and a batch separator string.
 * The store filter given by commonpt actions is accepted but does not change any statement.
 */
public class TPConnection implements Connection {

    /**
     * Set once and never replaced; it is the target of every forwarded call, so a null here makes
     * each forwarded method throw NullPointerException.
     */
    private final Connection conn;
    /**
     * No forwarded method reads this; it is held only so that callers can get it back through
     * getSession.
     */
    private final Session session;
    /**
     * Not final and not synchronized, so a wrapper shared between threads can show either value of
     * a concurrent setBatch.
     */
    private String batch = "";

    /** Wraps the pooled connection of a request whose session holds activeStore. */
    public TPConnection(Connection pooled, Session session) {
        // No null check: a null pooled connection is accepted here and fails only at the first
        // forwarded call.
        this.conn = pooled;
        this.session = session;
    }

    /** Wraps the pooled connection without a session; getSession() returns null. */
    public TPConnection(Connection pooled, String activeStore, boolean debug) {
        this(pooled, null);
    }

    public Session getSession() { return session; }

    /** The wrapped connection, as it was passed in. */
    public Connection getOriginalConnection() { return conn; }

    /** The batch separator, "" (the default) when not batching. */
    public String getBatch() { return batch; }

    /**
     * The value is stored as given, so setBatch(null) makes getBatch return null instead of the
     * empty default; the wrapped connection is not told of the change.
     */
    public void setBatch(String separator) { batch = separator; }

    /**
     * The statement factories return the driver's statements directly, so Statement.getConnection
     * on them returns the connection that created them, not this wrapper.
     */
    public Statement createStatement() throws SQLException { return conn.createStatement(); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { return conn.prepareStatement(sql); }
    public CallableStatement prepareCall(String sql) throws SQLException { return conn.prepareCall(sql); }
    public String nativeSQL(String sql) throws SQLException { return conn.nativeSQL(sql); }
    /**
     * Auto-commit, commit and rollback act only on the wrapped connection, so two wrappers around
     * the same pooled connection share one transaction.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException { conn.setAutoCommit(autoCommit); }
    public boolean getAutoCommit() throws SQLException { return conn.getAutoCommit(); }
    public void commit() throws SQLException { conn.commit(); }
    public void rollback() throws SQLException { conn.rollback(); }
    /**
     * The wrapper has no closed flag of its own: after close, later calls still reach the same
     * wrapped object, and isClosed answers from it.
     */
    public void close() throws SQLException { conn.close(); }
    public boolean isClosed() throws SQLException { return conn.isClosed(); }
    public DatabaseMetaData getMetaData() throws SQLException { return conn.getMetaData(); }
    public void setReadOnly(boolean readOnly) throws SQLException { conn.setReadOnly(readOnly); }
    public boolean isReadOnly() throws SQLException { return conn.isReadOnly(); }
    public void setCatalog(String catalog) throws SQLException { conn.setCatalog(catalog); }
    public String getCatalog() throws SQLException { return conn.getCatalog(); }
    public void setTransactionIsolation(int level) throws SQLException { conn.setTransactionIsolation(level); }
    public int getTransactionIsolation() throws SQLException { return conn.getTransactionIsolation(); }
    public SQLWarning getWarnings() throws SQLException { return conn.getWarnings(); }
    public void clearWarnings() throws SQLException { conn.clearWarnings(); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return conn.createStatement(resultSetType, resultSetConcurrency); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return conn.prepareStatement(sql, resultSetType, resultSetConcurrency); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return conn.prepareCall(sql, resultSetType, resultSetConcurrency); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return conn.getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { conn.setTypeMap(map); }
    public void setHoldability(int holdability) throws SQLException { conn.setHoldability(holdability); }
    public int getHoldability() throws SQLException { return conn.getHoldability(); }
    /**
     * Savepoints are created by the wrapped connection, and rollback and release hand them
     * straight back to it, so a savepoint from this wrapper is also valid on the wrapped
     * connection.
     */
    public Savepoint setSavepoint() throws SQLException { return conn.setSavepoint(); }
    public Savepoint setSavepoint(String name) throws SQLException { return conn.setSavepoint(name); }
    public void rollback(Savepoint savepoint) throws SQLException { conn.rollback(savepoint); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { conn.releaseSavepoint(savepoint); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return conn.prepareStatement(sql, autoGeneratedKeys); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return conn.prepareStatement(sql, columnIndexes); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return conn.prepareStatement(sql, columnNames); }
    public Clob createClob() throws SQLException { return conn.createClob(); }
    public Blob createBlob() throws SQLException { return conn.createBlob(); }
    public NClob createNClob() throws SQLException { return conn.createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return conn.createSQLXML(); }
    public boolean isValid(int timeout) throws SQLException { return conn.isValid(timeout); }
    /**
     * Declares SQLClientInfoException, as the interface does, so a driver failure passes through
     * with its map of failed properties.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException { conn.setClientInfo(name, value); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { conn.setClientInfo(properties); }
    public String getClientInfo(String name) throws SQLException { return conn.getClientInfo(name); }
    public Properties getClientInfo() throws SQLException { return conn.getClientInfo(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return conn.createArrayOf(typeName, elements); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return conn.createStruct(typeName, attributes); }
    public void setSchema(String schema) throws SQLException { conn.setSchema(schema); }
    public String getSchema() throws SQLException { return conn.getSchema(); }
    public void abort(Executor executor) throws SQLException { conn.abort(executor); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { conn.setNetworkTimeout(executor, milliseconds); }
    public int getNetworkTimeout() throws SQLException { return conn.getNetworkTimeout(); }
    /**
     * Checks the wrapper first: unwrap(TPConnection.class) and unwrap(Connection.class) both
     * return this object, even when the wrapped connection is itself a TPConnection. Any other
     * type, such as a driver class, is delegated, and the wrapped connection decides whether to
     * return an object or throw.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : conn.unwrap(iface); }
    /**
     * Mirrors the test in unwrap, so the two agree: true for any type this object is an instance
     * of, and otherwise the wrapped connection's answer.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || conn.isWrapperFor(iface); }
}

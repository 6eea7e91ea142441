/*
 * Wraps a ConnectionConfig as a JDBC connection and answers every property lookup from it.
 * Statements, prepared statements and metadata objects are made fresh on each call and hold this
 * connection, while one DataSource and one HttpClient are created lazily on first use and then
 * shared by all of them. A closed flag, set by close or abort, makes checkOpen throw for most
 * later calls. There are no transactions: commit only checks the connection is open, and rollback,
 * savepoints and every isolation level except TRANSACTION_NONE throw.
 */
package cdata.jdbc.kintone;

import ZenriRa.ConfigUtil;
import ZenriRa.ConnectionConfig;
import ZenriRa.ConnectionHandle;
import ZenriRa.DataSource;
import ZenriRa.DriverConfig;
import ZenriRa.MetadataException;
import ZenriRa.Parser;

import java.net.http.HttpClient;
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A JDBC connection to the Kintone REST service, made from the merged connection settings.
 * Requests are sent per statement through one HTTP client; with ConnectOnOpen the connection is
 * tested when it opens.
 */
public class KintoneConnection extends KintoneWrapper implements Connection, ZenriRa.Connection {
    /**
     * Source of every value read through getProperty; the constructor must assign it before
     * reading ConnectOnOpen.
     */
    private final ConnectionConfig config;
    private final ConnectionHandle handle = new ConnectionHandle();
    /**
     * Set by close and abort and never cleared, so a connection cannot be reopened.
     */
    private boolean closed;
    /**
     * Stored and reported only; nothing here changes behaviour by it, since commit does no work.
     */
    private boolean autoCommit = true;
    private boolean readOnly;
    private String catalog;
    private String schema;
    /**
     * Holds whatever setHoldability was given, without checking it against the ResultSet
     * constants.
     */
    private int holdability = java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
    /**
     * getClientInfo() returns this object itself, so changes a caller makes to it change the
     * connection's client info.
     */
    private final Properties clientInfo = new Properties();
    private SQLWarning warnings;

    private DataSource dataSource;
    private HttpClient httpClient;

    /**
     * Building the connection does no I/O unless ConnectOnOpen is true; then a query on
     * sys_connect runs through the DataSource at once and its result is discarded.
     */
    public KintoneConnection(ConnectionConfig config) throws SQLException {
        this.config = config;
        if (getBooleanProperty("ConnectOnOpen", false)) {
            try {
                getDataSource().execute(Parser.parse("SELECT * FROM sys_connect"), 0);
            } catch (MetadataException ex) {
                // Engine failures during the open test surface as SQLException, so a bad setting
                // fails the constructor rather than the first statement.
                throw toSQLException(ex);
            }
        }
    }

    /** An engine error as an SQLException carrying its message. */
    static SQLException toSQLException(MetadataException ex) {
        // SQLState HY000 is the general-error class; the engine's own code goes in the vendor code
        // and the exception is chained as the cause.
        return new SQLException(ex.getMessage(), "HY000", ex.getCode(), ex);
    }

    public ConnectionHandle getHandle() {
        return handle;
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    /** A connection property by name, matched as the driver normalizes names; null when not set. */
    @Override
    public String getProperty(String name) {
        return config.getProperty(name);
    }

    @Override
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        // The property text is turned into a boolean by ConfigUtil.toBoolean, with defaultValue
        // passed for it to fall back on.
        return ConfigUtil.toBoolean(getProperty(name), defaultValue);
    }

    @Override
    public Set<String> getPropertyNames() {
        return config.getProperties().keySet();
    }

    @Override
    public String getCatalogName() {
        return DriverConfig.dataSourceName;
    }

    @Override
    public String getSchemaName() {
        // Falls back to "Kintone" through ConfigUtil.defaultIfEmpty when Schema is not given.
        return ConfigUtil.defaultIfEmpty(getProperty("Schema"), "Kintone");
    }

    @Override
    public synchronized DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new DataSource(this);
        }
        return dataSource;
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // Built once per connection with HTTP/1.1 and Redirect.NORMAL, which follows redirects
            // except from HTTPS to HTTP.
            httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(HttpClient.Redirect.NORMAL).build();
        }
        return httpClient;
    }

    void checkOpen() throws SQLException {
        if (closed) {
            // SQLState 08003 is the standard code for a connection that does not exist.
            throw new SQLException("The connection is closed.", "08003");
        }
    }

    @Override
    public Statement createStatement() throws SQLException {
        checkOpen();
        return new KintoneStatement(this);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        return new KintonePreparedStatement(this, sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        // The two longer prepareCall overloads delegate here, so all three throw.
        throw new SQLFeatureNotSupportedException("prepareCall");
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        this.autoCommit = autoCommit;
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        // Only checks that the connection is open; with no transactions there is nothing to write.
        checkOpen();
    }

    @Override
    public void rollback() throws SQLException {
        throw new SQLFeatureNotSupportedException("rollback");
    }

    @Override
    public void close() throws SQLException {
        // Only sets the flag: no checkOpen, so a second close is harmless, and neither the
        // HttpClient nor open statements are touched.
        closed = true;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return new KintoneDatabaseMetaData(this);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkOpen();
        // A Readonly property of "true" in any case keeps this true even after setReadOnly(false).
        return readOnly || "true".equalsIgnoreCase(getProperty("Readonly"));
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        this.catalog = catalog;
    }

    @Override
    public String getCatalog() throws SQLException {
        checkOpen();
        // A catalog set by setCatalog wins; otherwise the driver's data source name is reported.
        return catalog != null ? catalog : getCatalogName();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        // Only TRANSACTION_NONE is accepted; any real level is refused.
        if (level != TRANSACTION_NONE) {
            throw new SQLFeatureNotSupportedException("Transactions are not supported.");
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return TRANSACTION_NONE;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings = null;
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Result set type and concurrency are ignored; statements are made exactly as by the
        // no-argument form.
        return createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new SQLFeatureNotSupportedException("getTypeMap");
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTypeMap");
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        this.holdability = holdability;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException("setSavepoint");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSavepoint");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("rollback");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException("releaseSavepoint");
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareCall(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createNClob");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("createSQLXML");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // Ignores the timeout and sends no request; only the closed flag decides.
        return !closed;
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // No open check here; Properties rejects a null name or value with NullPointerException.
        clientInfo.setProperty(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.putAll(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return clientInfo;
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("createArrayOf");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct");
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        checkOpen();
        this.schema = schema;
    }

    @Override
    public String getSchema() throws SQLException {
        checkOpen();
        // A schema set by setSchema wins; otherwise the Schema property or its fallback is
        // reported.
        return schema != null ? schema : getSchemaName();
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // Same effect as close: the executor is ignored and nothing is interrupted.
        closed = true;
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNetworkTimeout");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        // Zero, the JDBC value for no timeout, matching the refusal in setNetworkTimeout.
        return 0;
    }
}

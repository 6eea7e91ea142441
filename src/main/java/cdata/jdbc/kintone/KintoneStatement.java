package cdata.jdbc.kintone;

import ZenriRa.MetadataException;
import ZenriRa.OperationRequest;
import ZenriRa.Parser;
import ZenriRa.QueryResult;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on a Kintone connection: a SELECT or a procedure gives a result set, a write gives
 * the number of rows it changed.
 */
public class KintoneStatement extends KintoneWrapper implements Statement {
    final KintoneConnection connection;
    private boolean closed;
    private KintoneResultSet resultSet;
    private int updateCount = -1;
    private int maxRows;
    private int queryTimeout;
    private int fetchSize;
    private boolean closeOnCompletion;
    private SQLWarning warnings;
    private final List<String> batch = new ArrayList<>();
    QueryResult lastResult;

    KintoneStatement(KintoneConnection connection) {
        this.connection = connection;
    }

    void checkOpen() throws SQLException {
        connection.checkOpen();
        if (closed) {
            throw new SQLException("The statement is closed.", "HY010");
        }
    }

    /** Runs a parsed request and keeps what it gives. */
    boolean run(OperationRequest request) throws SQLException {
        checkOpen();
        closeResult();
        QueryResult result;
        try {
            result = connection.getDataSource().execute(request, maxRows);
        } catch (MetadataException ex) {
            throw KintoneConnection.toSQLException(ex);
        } catch (RuntimeException ex) {
            throw new SQLException(ex.getMessage(), "HY000", ex);
        }
        lastResult = result;
        if (result.isEmpty() && result.getUpdateCount() >= 0) {
            updateCount = result.getUpdateCount();
            return false;
        }
        resultSet = new KintoneResultSet(this, result);
        return true;
    }

    static OperationRequest parse(String sql) throws SQLException {
        try {
            return Parser.parse(sql);
        } catch (MetadataException ex) {
            throw KintoneConnection.toSQLException(ex);
        }
    }

    private void closeResult() throws SQLException {
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
        updateCount = -1;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        if (!execute(sql)) {
            throw new SQLException("The statement does not return a result set.", "07000");
        }
        return resultSet;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        if (execute(sql)) {
            throw new SQLException("The statement returns a result set.", "07000");
        }
        return updateCount;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return run(parse(sql));
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkOpen();
        return resultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        checkOpen();
        return updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        checkOpen();
        closeResult();
        return false;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        return getMoreResults();
    }

    @Override
    public void close() throws SQLException {
        if (!closed) {
            closeResult();
            closed = true;
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    /** Called by a result set of this statement when it closes. */
    void resultClosed() throws SQLException {
        if (closeOnCompletion) {
            close();
        }
    }

    @Override
    public int getMaxRows() throws SQLException {
        checkOpen();
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        if (max < 0) {
            throw new SQLException("The maximum number of rows cannot be negative.", "HY024");
        }
        this.maxRows = max;
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkOpen();
        return connection;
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
    public int getQueryTimeout() throws SQLException {
        checkOpen();
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        checkOpen();
        this.queryTimeout = seconds;
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        this.fetchSize = rows;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD) {
            throw new SQLFeatureNotSupportedException("Only forward fetching is supported.");
        }
    }

    @Override
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        checkOpen();
        batch.add(sql);
    }

    @Override
    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    /** Runs each statement added; a failing one stops the batch with the counts of those before it. */
    @Override
    public int[] executeBatch() throws SQLException {
        checkOpen();
        int[] counts = new int[batch.size()];
        try {
            for (int i = 0; i < counts.length; i++) {
                try {
                    counts[i] = executeUpdate(batch.get(i));
                } catch (SQLException ex) {
                    throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), java.util.Arrays.copyOf(counts, i), ex);
                }
            }
        } finally {
            batch.clear();
        }
        return counts;
    }

    /** The ids of the records the last write added or changed, in a column RecordId. */
    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        checkOpen();
        List<String[]> keys = new ArrayList<>();
        for (String key : lastResult == null ? new ArrayList<String>() : lastResult.getGeneratedKeys()) {
            keys.add(new String[] {key});
        }
        return new KintoneResultSet(this, QueryResult.of(new String[] {"RecordId"}, new int[] {Types.INTEGER}, keys));
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return executeUpdate(sql);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return execute(sql);
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return 0;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        checkOpen();
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        checkOpen();
    }

    @Override
    public void cancel() throws SQLException {
        throw new SQLFeatureNotSupportedException("cancel");
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCursorName");
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return false;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        checkOpen();
        closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException("execute");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException("execute");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeUpdate");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException("executeUpdate");
    }
}

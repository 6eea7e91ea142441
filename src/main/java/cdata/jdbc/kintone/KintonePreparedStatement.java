/*
 * Adapts a SQL statement parsed once to JDBC's prepared-statement contract. The constructor parses
 * the SQL into an OperationRequest and takes its list of ConstantValue parameters. Each typed
 * setter turns its Java value into a string plus a ValueKind and stores it through bind. execute,
 * executeQuery and executeUpdate check that every parameter has a value, then hand the request to
 * the inherited run. addBatch snapshots the current values into a list of sets; executeBatch
 * passes that list to the data source in one call and then empties it. Setters for streams, large
 * objects, calendars and similar types, and the execute forms that take SQL text, throw instead of
 * working.
 */
package cdata.jdbc.kintone;

import ZenriRa.ConstantValue;
import ZenriRa.MetadataException;
import ZenriRa.OperationRequest;
import ZenriRa.ScalarValue;
import ZenriRa.ValueKind;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

/**
 * A statement parsed once whose '?' parameters take values before each run.
 */
public class KintonePreparedStatement extends KintoneStatement implements PreparedStatement {
    /**
     * The parsed form of the SQL. execute passes only this object to run, so bound values must
     * reach it through the parameter objects below.
     */
    final OperationRequest request;
    /**
     * Obtained from request, one entry per '?' in order. bind and clearParameters write into these
     * entries, and checkBound reads them.
     */
    final List<ConstantValue> parameters;
    /**
     * Each inner list is one complete set of values in parameter order. addBatch fills it;
     * clearBatch empties it, and so does executeBatch whether it succeeds or fails.
     */
    private final List<List<ScalarValue>> batch = new ArrayList<>();

    /**
     * Parsing here means a malformed statement fails when it is prepared rather than when it first
     * runs.
     */
    KintonePreparedStatement(KintoneConnection connection, String sql) throws SQLException {
        super(connection);
        this.request = parse(sql);
        this.parameters = request.getParameters();
    }

    /**
     * Central setter behind every typed setter. parameterIndex is one-based as in JDBC, so index 1
     * writes parameters.get(0); with three parameters, index 0 or 4 raises SQLState 07009.
     */
    void bind(int parameterIndex, ValueKind kind, String value) throws SQLException {
        checkOpen();
        if (parameterIndex < 1 || parameterIndex > parameters.size()) {
            throw new SQLException("The parameter index " + parameterIndex + " is out of range; the statement has " + parameters.size() + ".", "07009");
        }
        // A null value becomes a NULL-kind value whatever kind the caller gave, so setString(1,
        // null) and setBigDecimal(1, null) bind the same thing as setNull.
        parameters.get(parameterIndex - 1).setValue(new ScalarValue(value == null ? ValueKind.NULL : kind, value));
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // The statement has already run before this check can throw, so a statement that changes
        // data has done so even though the caller gets an exception.
        if (!execute()) {
            throw new SQLException("The statement does not return a result set.", "07000");
        }
        return getResultSet();
    }

    @Override
    public int executeUpdate() throws SQLException {
        // As in executeQuery, the failure comes after the run, not in place of it.
        if (execute()) {
            throw new SQLException("The statement returns a result set.", "07000");
        }
        return getUpdateCount();
    }

    @Override
    public boolean execute() throws SQLException {
        // Refuses to run while any parameter is still unbound, instead of sending the request with
        // a placeholder value.
        checkBound();
        return run(request);
    }

    private void checkBound() throws SQLException {
        for (int i = 0; i < parameters.size(); i++) {
            // UNKNOWN marks a parameter never set or reset by clearParameters. The message reports
            // the one-based position, so the first entry reads as parameter 1.
            if (parameters.get(i).getValue().getKind() == ValueKind.UNKNOWN) {
                throw new SQLException("No value was given for parameter " + (i + 1) + ".", "07002");
            }
        }
    }

    @Override
    public void clearParameters() throws SQLException {
        for (int i = 1; i <= parameters.size(); i++) {
            // Passes "" rather than null. bind would turn null into NULL kind, which checkBound
            // accepts as bound; with "" the kind stays UNKNOWN.
            bind(i, ValueKind.UNKNOWN, "");
        }
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // sqlType is ignored; only NULL kind is stored.
        bind(parameterIndex, ValueKind.NULL, null);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        bind(parameterIndex, ValueKind.BOOLEAN, String.valueOf(x));
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        bind(parameterIndex, ValueKind.NUMBER, String.valueOf(x));
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        bind(parameterIndex, ValueKind.NUMBER, String.valueOf(x));
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        bind(parameterIndex, ValueKind.NUMBER, String.valueOf(x));
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        bind(parameterIndex, ValueKind.NUMBER, String.valueOf(x));
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        // String.valueOf gives the float's shortest decimal form, so 0.1f becomes "0.1". NaN and
        // the infinities become "NaN" or "Infinity", still with NUMBER kind.
        bind(parameterIndex, ValueKind.NUMBER, String.valueOf(x));
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        bind(parameterIndex, ValueKind.NUMBER, String.valueOf(x));
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        // toPlainString avoids exponent notation: a BigDecimal of 1E+3 gives "1000" here, where
        // toString would give "1E+3".
        bind(parameterIndex, ValueKind.NUMBER, x == null ? null : x.toPlainString());
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        bind(parameterIndex, ValueKind.STRING, x);
    }

    @Override
    public void setNString(int parameterIndex, String x) throws SQLException {
        bind(parameterIndex, ValueKind.STRING, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        // Bytes travel as a Base64 string of STRING kind, so three bytes become four characters.
        bind(parameterIndex, ValueKind.STRING, x == null ? null : java.util.Base64.getEncoder().encodeToString(x));
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        // java.sql.Date.toString gives yyyy-mm-dd in the default time zone, with no time part;
        // setTime likewise gives hh:mm:ss.
        bind(parameterIndex, ValueKind.STRING, x == null ? null : x.toString());
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        bind(parameterIndex, ValueKind.STRING, x == null ? null : x.toString());
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        // Unlike setDate and setTime, this sends the instant in UTC as ISO-8601 ending in Z. A
        // timestamp built from local wall-clock fields is therefore shifted by the default time
        // zone's offset.
        bind(parameterIndex, ValueKind.STRING, x == null ? null : x.toInstant().toString());
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // Branch order matters. Number is tested before the catch-all so a BigDecimal gets its
        // plain form, and Timestamp so it gets the UTC instant rather than Timestamp.toString's
        // local form. java.sql.Date and other types fall through to toString as STRING.
        if (x == null) {
            setNull(parameterIndex, java.sql.Types.NULL);
        } else if (x instanceof Number) {
            // Any other Number, such as Integer or Double, uses its own toString, so a Double of
            // 1e20 becomes "1.0E20".
            bind(parameterIndex, ValueKind.NUMBER, x instanceof BigDecimal ? ((BigDecimal) x).toPlainString() : x.toString());
        } else if (x instanceof Boolean) {
            setBoolean(parameterIndex, (Boolean) x);
        } else if (x instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) x);
        } else {
            bind(parameterIndex, ValueKind.STRING, x.toString());
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // targetSqlType is ignored; the kind comes only from the runtime class of x.
        setObject(parameterIndex, x);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Returns null rather than describing result columns, so callers must handle null here.
        return null;
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new SQLFeatureNotSupportedException("getParameterMetaData");
    }

    /** Keeps the values bound now as one set of the batch. */
    @Override
    public void addBatch() throws SQLException {
        // checkBound makes every stored set complete, so an incomplete set is rejected here rather
        // than failing partway through the batch.
        checkOpen();
        checkBound();
        List<ScalarValue> values = new ArrayList<>();
        // Each bind gives setValue a new ScalarValue, so the objects gathered here are the ones
        // bound for this set; binding the next set passes new objects.
        for (ConstantValue parameter : parameters) {
            values.add(parameter.getValue());
        }
        batch.add(values);
    }

    @Override
    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    /**
     * Runs the statement once per set of values added: the rows of an INSERT go out together in
     * records[] bodies of BatchSize rows, and each row counts one; any other set counts the rows it
     * changed. A failure gives the counts of the sets written before it.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        checkOpen();
        List<Integer> counts = new ArrayList<>();
        try {
            // The data source fills counts as it writes sets, which is why the catch blocks below
            // can still report the counts gathered before a failure. lastResult is replaced by
            // what this call returns.
            lastResult = connection.getDataSource().executeBatch(request, batch, counts);
            return counts.stream().mapToInt(Integer::intValue).toArray();
        } catch (MetadataException ex) {
            // The MetadataException's code becomes the vendor code; the RuntimeException branch
            // below uses 0.
            throw new java.sql.BatchUpdateException(ex.getMessage(), "HY000", ex.getCode(), counts.stream().mapToInt(Integer::intValue).toArray(), ex);
        } catch (RuntimeException ex) {
            throw new java.sql.BatchUpdateException(ex.getMessage(), "HY000", 0, counts.stream().mapToInt(Integer::intValue).toArray(), ex);
        } finally {
            // The batch is emptied even on failure, so after an error the caller must add the
            // remaining sets again.
            batch.clear();
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // The SQL is fixed at construction, so the forms that take SQL text are refused with
        // SQLState HY000.
        throw new SQLException("A prepared statement runs its own SQL.", "HY000");
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw new SQLException("A prepared statement runs its own SQL.", "HY000");
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw new SQLException("A prepared statement runs its own SQL.", "HY000");
    }

    /**
     * From here down, each setter throws SQLFeatureNotSupportedException. Where a simpler overload
     * of the same name appears above, that one binds normally.
     */
    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setArray");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob");
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream");
    }

    @Override
    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob");
    }

    @Override
    public void setClob(int parameterIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob");
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob");
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // The Calendar form is refused, while the two-argument setDate above works.
        throw new SQLFeatureNotSupportedException("setDate");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNCharacterStream");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNCharacterStream");
    }

    @Override
    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob");
    }

    @Override
    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob");
    }

    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob");
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // The three-argument setNull is refused; the two-argument form binds NULL.
        throw new SQLFeatureNotSupportedException("setNull");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        // Only the two- and three-argument setObject forms are supported.
        throw new SQLFeatureNotSupportedException("setObject");
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setRef");
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setRowId");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSQLXML");
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTime");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTimestamp");
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setURL");
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // This stream setter is refused like the other stream setters.
        throw new SQLFeatureNotSupportedException("setUnicodeStream");
    }
}

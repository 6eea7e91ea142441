/*
 * Wraps a QueryResult as a JDBC ResultSet that moves forward only and never changes rows. next()
 * advances the underlying result and keeps a 1-based row count. Every column read goes through
 * text(), which checks that the set is open, that a current row exists and that the index is in
 * range, then records wasNull. Typed getters parse that text: the primitive numeric getters go
 * through number() as a BigDecimal, getObject goes through the static typed() with the column's
 * SQL type from a fresh KintoneResultSetMetaData, and as() adds the JDBC 4.2 class conversions.
 * Label-based getters resolve the label with findColumn and delegate to the index-based ones.
 * Scrolling, streams, LOBs, Calendar variants, type maps and every update method throw
 * SQLFeatureNotSupportedException.
 */
package cdata.jdbc.kintone;

import ZenriRa.MetadataException;
import ZenriRa.QueryResult;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Map;

/**
 * A forward-only, read-only view of a statement's rows, with each value typed as its column's
 * SQL type says.
 */
public class KintoneResultSet extends KintoneWrapper implements ResultSet {
    /**
     * May be null; close() checks for that before notifying it, and getStatement() returns it as
     * is.
     */
    private final KintoneStatement statement;
    /**
     * Source of rows and column text; it is addressed with 0-based indexes, while this class takes
     * 1-based JDBC indexes.
     */
    private final QueryResult result;
    /**
     * Set once by close() and never cleared; while it is true, checkOpen() makes the guarded
     * methods fail with SQLState HY010.
     */
    private boolean closed;
    /**
     * True when the last column read had null text, or, for the numeric getters, null or blank
     * text; written by text() and number() and reported by wasNull().
     */
    private boolean wasNull;
    /**
     * 1-based number of the current row; 0 before the first next() and again after next() has
     * returned false, which makes text() throw 24000.
     */
    private int row;
    /**
     * Set when next() finds no more rows, so later next() calls return false without asking the
     * result again.
     */
    private boolean afterLast;

    /**
     * Starts before the first row, with row at 0 and afterLast false; package-private, so only
     * code in this package can create one.
     */
    KintoneResultSet(KintoneStatement statement, QueryResult result) {
        this.statement = statement;
        this.result = result;
    }

    /**
     * Guard run first by most methods, so a closed set fails with HY010 before result is touched.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The result set is closed.", "HY010");
        }
    }

    /**
     * Example with two rows: calls return true (row 1), true (row 2), false (row 0, afterLast
     * true), then false again without calling result.next(). A MetadataException is translated by
     * KintoneConnection.toSQLException; any other runtime failure is wrapped with SQLState HY000
     * and keeps its cause.
     */
    @Override
    public boolean next() throws SQLException {
        checkOpen();
        try {
            // The afterLast check short-circuits, so the underlying result is not advanced past
            // its end a second time.
            boolean found = !afterLast && result.next();
            // Resetting to 0 past the end makes getRow() report 0 and makes column reads fail as
            // having no current row.
            row = found ? row + 1 : 0;
            afterLast = !found;
            return found;
        } catch (MetadataException ex) {
            throw KintoneConnection.toSQLException(ex);
        } catch (RuntimeException ex) {
            throw new SQLException(ex.getMessage(), "HY000", ex);
        }
    }

    @Override
    public void close() throws SQLException {
        // A second call does nothing.
        if (!closed) {
            // Marked closed before result is closed, so the set stays closed and a repeat call
            // does nothing even if result.close() throws; in that case the exception propagates
            // and the statement is not notified.
            closed = true;
            try {
                result.close();
            } catch (MetadataException ex) {
                throw KintoneConnection.toSQLException(ex);
            }
            // A set made without a statement skips the notification.
            if (statement != null) {
                statement.resultClosed();
            }
        }
    }

    /** The text of a column of the current row, by 1-based position. */
    private String text(int columnIndex) throws SQLException {
        // The checks run in a fixed order: a closed set reports HY010 before a missing row
        // (24000), and that comes before a bad index (07009). For example, on a three-column
        // result, index 0 or 4 gives 07009.
        checkOpen();
        if (row == 0) {
            throw new SQLException("The result set has no current row.", "24000");
        }
        // The upper bound is the number of column names, read fresh on each call.
        if (columnIndex < 1 || columnIndex > result.getColumnNames().length) {
            throw new SQLException("The column index " + columnIndex + " is out of range.", "07009");
        }
        // Shift to the 0-based index that QueryResult takes, e.g. JDBC column 1 reads index 0.
        String value = result.getString(columnIndex - 1);
        // Every read overwrites the flag, so wasNull() reflects only the most recent column read.
        wasNull = value == null;
        return value;
    }

    /** A value's text read as the given SQL type; the text as it is for other types or where it does not parse. */
    public static Object typed(String value, int sqlType) {
        // Null text stays null for every SQL type.
        if (value == null) {
            return null;
        }
        // Parsing uses the trimmed text, but every fallback returns the original untrimmed value.
        String v = value.trim();
        try {
            switch (sqlType) {
                case Types.INTEGER:
                    // intValueExact rejects a fraction or a value outside int range by throwing
                    // ArithmeticException, which the catch turns back into the text: "12.0" gives
                    // 12, while "12.5" and "3000000000" stay strings.
                    return new BigDecimal(v).intValueExact();
                case Types.BIGINT:
                    // Same exact rule as INTEGER, but within long range.
                    return new BigDecimal(v).longValueExact();
                case Types.DECIMAL:
                    // Keeps the scale written in the text, e.g. "1.50" stays 1.50 with scale 2.
                    return new BigDecimal(v);
                case Types.DOUBLE:
                    // Double.valueOf also accepts forms such as "NaN" or a trailing d; anything it
                    // rejects falls back to the text.
                    return Double.valueOf(v);
                case Types.BOOLEAN:
                    // Never fails: only "true" in any case or "1" give TRUE, and anything else,
                    // such as "yes" or "0", gives FALSE.
                    return Boolean.valueOf(v.equalsIgnoreCase("true") || v.equals("1"));
                case Types.DATE:
                    // Longer text keeps only its first ten characters, the yyyy-MM-dd part, so a
                    // value that carries a time still reads as its date.
                    return Date.valueOf(LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v));
                case Types.TIME:
                    // Expects ISO time such as HH:mm or HH:mm:ss; Time.valueOf keeps hours,
                    // minutes and seconds and drops any fraction of a second.
                    return Time.valueOf(LocalTime.parse(v));
                case Types.TIMESTAMP:
                    // Text ending in Z or a ±hh:mm offset is read as an absolute instant. Other
                    // text is read as a local date-time in the JVM default zone: ten-character
                    // text becomes midnight, and a space between date and time is replaced by T,
                    // so "yyyy-MM-dd HH:mm:ss" parses as "yyyy-MM-ddTHH:mm:ss".
                    return v.endsWith("Z") || v.matches(".*[+-]\\d\\d:\\d\\d$") ? Timestamp.from(OffsetDateTime.parse(v).toInstant())
                            : Timestamp.valueOf(v.length() == 10 ? LocalDate.parse(v).atStartOfDay() : LocalDateTime.parse(v.replace(' ', 'T')));
                default:
                    // Types not listed, VARCHAR among them, return the value unchanged and
                    // untrimmed.
                    return value;
            }
        } catch (RuntimeException ex) {
            return value;
        }
    }

    private Object typed(int columnIndex) throws SQLException {
        // Arguments are evaluated left to right, so text() validates the read and sets wasNull
        // before the metadata is built; each call builds a new KintoneResultSetMetaData.
        return typed(text(columnIndex), ((KintoneResultSetMetaData) getMetaData()).column(columnIndex).getDataType());
    }

    private Number number(int columnIndex) throws SQLException {
        // Backs the primitive numeric getters, which must give 0 for SQL NULL; blank text counts
        // as null here too and sets wasNull.
        String value = text(columnIndex);
        if (value == null || value.trim().isEmpty()) {
            wasNull = true;
            // This is an Integer 0, not a BigDecimal, so a caller that needs a BigDecimal must
            // screen out null and blank text first, as getBigDecimal does.
            return 0;
        }
        try {
            // Full precision is kept; each getter narrows the value afterwards.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException ex) {
            // SQLState 22018 marks text that cannot be converted, e.g. "abc".
            throw new SQLException("The value '" + value + "' is not a number.", "22018");
        }
    }

    private <T> T as(int columnIndex, Class<T> type) throws SQLException {
        // Used by getObject(int, Class) and as the fallback of the date and time getters. It
        // starts from the column's typed value, adjusts it to the requested class, and throws
        // 22018 when no rule fits.
        Object value = typed(columnIndex);
        // JDBC 4.2: a number as another Number class, a DATE as LocalDate, a TIMESTAMP as LocalDateTime or OffsetDateTime
        if (value instanceof Number && !type.isInstance(value)) {
            // Example: an INTEGER column holding 7, asked as Long, re-parses "7" as BIGINT and
            // returns 7L. Asked as Short, it falls to DECIMAL, yields a BigDecimal and fails the
            // check below. A DECIMAL 7.5 asked as Integer stays the string "7.5" and also fails.
            value = typed(value.toString(), type == Long.class ? Types.BIGINT : type == Integer.class ? Types.INTEGER : type == Double.class ? Types.DOUBLE : Types.DECIMAL);
        } else if (value instanceof Date && type == LocalDate.class) {
            // Date and Timestamp values keep the class chosen in typed(), so a DATE column asked
            // as LocalDateTime matches no branch and fails below.
            value = ((Date) value).toLocalDate();
        } else if (value instanceof Timestamp && type == LocalDateTime.class) {
            // Uses the JVM default zone, the same zone Timestamp.valueOf used in typed(), so the
            // wall-clock fields come back unchanged.
            value = ((Timestamp) value).toLocalDateTime();
        } else if (value instanceof Timestamp && type == OffsetDateTime.class) {
            // Reports the stored instant at offset UTC; text that ended in +09:00 comes back as
            // the same instant written with a zero offset.
            value = ((Timestamp) value).toInstant().atOffset(java.time.ZoneOffset.UTC);
        }
        // Null passes through as null for any requested class, because type.cast(null) does not
        // throw.
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        throw new SQLException("The value '" + value + "' cannot be read as " + type.getSimpleName() + ".", "22018");
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkOpen();
        return wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return text(columnIndex);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return text(columnIndex);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return typed(columnIndex);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return type == String.class ? type.cast(text(columnIndex)) : as(columnIndex, type);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        String value = text(columnIndex);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return number(columnIndex).byteValue();
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return number(columnIndex).shortValue();
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return number(columnIndex).intValue();
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return number(columnIndex).longValue();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return number(columnIndex).floatValue();
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return number(columnIndex).doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        String value = text(columnIndex);
        // The cast holds because number() returns a BigDecimal whenever the text is not blank.
        return value == null || value.trim().isEmpty() ? null : (BigDecimal) number(columnIndex);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        Object value = typed(text(columnIndex), Types.DATE);
        return value instanceof Date ? (Date) value : value == null ? null : as(columnIndex, Date.class);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        Object value = typed(text(columnIndex), Types.TIME);
        return value instanceof Time ? (Time) value : value == null ? null : as(columnIndex, Time.class);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        Object value = typed(text(columnIndex), Types.TIMESTAMP);
        return value instanceof Timestamp ? (Timestamp) value : value == null ? null : as(columnIndex, Timestamp.class);
    }

    /**
     * Label getters resolve the label with findColumn, which also runs the open check, then call
     * the index-based getter, so typing and wasNull behave the same.
     */
    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    /**
     * Routes to getString, which returns the same text as getNString(int).
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    /**
     * The class conversion rules are those of getObject(int, Class), including the raw-text path
     * for String.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        int index = result.findColumn(columnLabel);
        if (index < 0) {
            throw new SQLException("The column " + columnLabel + " is not in the result.", "42S22");
        }
        return index + 1;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new KintoneResultSetMetaData(result);
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public Statement getStatement() throws SQLException {
        checkOpen();
        return statement;
    }

    @Override
    public int getType() throws SQLException {
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return 0;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != FETCH_FORWARD) {
            throw new SQLFeatureNotSupportedException("Only forward fetching is supported.");
        }
    }

    @Override
    public int getRow() throws SQLException {
        checkOpen();
        return row;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return row == 0 && !afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return afterLast;
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkOpen();
        return row == 1;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw new SQLFeatureNotSupportedException("absolute");
    }

    @Override
    public void afterLast() throws SQLException {
        throw new SQLFeatureNotSupportedException("afterLast");
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw new SQLFeatureNotSupportedException("beforeFirst");
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw new SQLFeatureNotSupportedException("cancelRowUpdates");
    }

    @Override
    public void deleteRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("deleteRow");
    }

    @Override
    public boolean first() throws SQLException {
        throw new SQLFeatureNotSupportedException("first");
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getAsciiStream");
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getAsciiStream");
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBigDecimal");
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBigDecimal");
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBinaryStream");
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBinaryStream");
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBlob");
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBlob");
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBytes");
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBytes");
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream");
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream");
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getClob");
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getClob");
    }

    @Override
    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("getCursorName");
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("getDate");
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("getDate");
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNCharacterStream");
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNCharacterStream");
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob");
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob");
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("getObject");
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("getObject");
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("getTime");
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("getTime");
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("getTimestamp");
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("getTimestamp");
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getURL");
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getURL");
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("getUnicodeStream");
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getUnicodeStream");
    }

    @Override
    public void insertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("insertRow");
    }

    @Override
    public boolean isLast() throws SQLException {
        throw new SQLFeatureNotSupportedException("isLast");
    }

    @Override
    public boolean last() throws SQLException {
        throw new SQLFeatureNotSupportedException("last");
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("moveToCurrentRow");
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("moveToInsertRow");
    }

    @Override
    public boolean previous() throws SQLException {
        throw new SQLFeatureNotSupportedException("previous");
    }

    @Override
    public void refreshRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("refreshRow");
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw new SQLFeatureNotSupportedException("relative");
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        throw new SQLFeatureNotSupportedException("rowDeleted");
    }

    @Override
    public boolean rowInserted() throws SQLException {
        throw new SQLFeatureNotSupportedException("rowInserted");
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        throw new SQLFeatureNotSupportedException("rowUpdated");
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateArray");
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateArray");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateAsciiStream");
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBigDecimal");
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBigDecimal");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBinaryStream");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBlob");
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBoolean");
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBoolean");
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateByte");
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateByte");
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBytes");
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateBytes");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateCharacterStream");
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateClob");
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateDate");
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateDate");
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateDouble");
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateDouble");
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateFloat");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateFloat");
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateInt");
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateInt");
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateLong");
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateLong");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNCharacterStream");
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNClob");
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNString");
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNString");
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNull");
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateNull");
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateObject");
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateObject");
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateObject");
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateObject");
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRef");
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRef");
    }

    @Override
    public void updateRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRow");
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRowId");
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRowId");
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateSQLXML");
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateSQLXML");
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateShort");
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateShort");
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateString");
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateString");
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateTime");
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateTime");
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateTimestamp");
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateTimestamp");
    }
}

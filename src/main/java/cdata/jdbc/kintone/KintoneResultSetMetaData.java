/*
 * Answers JDBC column metadata for a QueryResult by looking up its Column objects through
 * column(int), which turns the 1-based JDBC index into a list position. Types, names, sizes and
 * read-only state come straight from the Column, while searchability, scale and table name come
 * from its string properties. Some answers are fixed: no column is auto-increment, currency or
 * definitely writable, and schema and catalog are empty. The Java class name comes from converting
 * a sample value of the column's type.
 */
package cdata.jdbc.kintone;

import ZenriRa.Column;
import ZenriRa.ConfigUtil;
import ZenriRa.QueryResult;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result: names, SQL types and the flags their metadata gives.
 */
public class KintoneResultSetMetaData extends KintoneWrapper implements ResultSetMetaData {
    private final QueryResult result;

    KintoneResultSetMetaData(QueryResult result) {
        this.result = result;
    }

    /**
     * Index 1 is the first column. Zero, a negative index or one past the count throws with
     * SQLState 07009, so every per-column method below fails the same way.
     */
    Column column(int column) throws SQLException {
        if (column < 1 || column > result.getColumns().size()) {
            throw new SQLException("The column index " + column + " is out of range.", "07009");
        }
        return result.getColumns().get(column - 1);
    }

    @Override
    public int getColumnCount() throws SQLException {
        return result.getColumns().size();
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // Only VARCHAR counts as case-sensitive; every other type reports false.
        return column(column).getDataType() == Types.VARCHAR;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        // A column counts as searchable when its metadata has any supported-operators property,
        // whatever that property holds.
        return column(column).getProperty("other:supportedoperators") != null;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        return column(column).isNullable() ? columnNullable : columnNoNulls;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        int type = column(column).getDataType();
        return type == Types.INTEGER || type == Types.BIGINT || type == Types.DECIMAL || type == Types.DOUBLE;
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        int size = column(column).getSize();
        // A size of zero or less is reported as 2000.
        return size > 0 ? size : 2000;
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return column(column).getName();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return column(column).getSize();
    }

    @Override
    public int getScale(int column) throws SQLException {
        // NumericScale is parsed with 0 as the default.
        return ConfigUtil.toInt(column(column).getProperty("NumericScale"), 0);
    }

    @Override
    public String getTableName(int column) throws SQLException {
        String table = column(column).getProperty("tablename");
        // An absent tablename property is reported as an empty string rather than null.
        return table == null ? "" : table;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return column(column).getDataType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return column(column).getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return column(column).isReadOnly();
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        return !column(column).isReadOnly();
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        int type = column(column).getDataType();
        // A parseable sample text for the column's type (a time, a date-time, or else "0") goes
        // through the result set's typed conversion, and the class of the returned object names
        // the column's class.
        Object sample = KintoneResultSet.typed(type == Types.TIME ? "00:00" : type == Types.DATE || type == Types.TIMESTAMP ? "2000-01-01T00:00" : "0", type);
        // BOOLEAN is answered directly as Boolean, not from the sample's class.
        return column(column).getDataType() == Types.BOOLEAN ? Boolean.class.getName() : sample.getClass().getName();
    }
}

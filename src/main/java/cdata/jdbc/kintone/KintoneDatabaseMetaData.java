/*
 * Answers DatabaseMetaData for a connection, mostly with fixed capability answers. getTables
 * queries sys_tables through an ordinary statement on the connection and filters the rows here by
 * catalog, BrowsableSchemas, schema pattern, LIKE table pattern and type. getColumns and
 * getPrimaryKeys call getTables first and then ask the shared DataSource for each selected table's
 * columns, while procedure queries filter DataSource.getProcedures. Every catalogue answer is
 * built as string rows and wrapped by result into a KintoneResultSet whose columns are VARCHAR
 * except those named as integers.
 */
package cdata.jdbc.kintone;

import ZenriRa.Column;
import ZenriRa.ConfigUtil;
import ZenriRa.DriverConfig;
import ZenriRa.MetadataException;
import ZenriRa.QueryResult;
import ZenriRa.TableInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * What the connection tells tools about the driver and the service. The catalogue queries
 * answer from the same system tables that SQL reaches.
 */
public class KintoneDatabaseMetaData extends KintoneWrapper implements DatabaseMetaData {
    /**
     * The connection whose DataSource, properties and statements every catalogue query uses.
     */
    private final KintoneConnection connection;
    /**
     * Fetched once from the connection handle; its version numbers are reported as both the driver
     * and the database version.
     */
    private final Driver driver;

    KintoneDatabaseMetaData(KintoneConnection connection) {
        this.connection = connection;
        this.driver = connection.getHandle().getDriver();
    }

    /** The rows of a system table query. */
    private List<String[]> rows(String sql) throws SQLException {
        // Runs the SQL as a normal statement and copies every value with getString, so the rows
        // are plain text whatever the column types.
        List<String[]> rows = new ArrayList<>();
        try (ResultSet rs = connection.createStatement().executeQuery(sql)) {
            // Column count is read once, so each row array has the same length.
            int count = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** A result set of metadata rows in columns of the given names; all text but the int ones. */
    private static ResultSet result(String[] names, String intColumns, List<String[]> rows) {
        // intColumns is a space-separated list; padding both sides with spaces matches whole names
        // only, so with "NULLABLE" listed, IS_NULLABLE stays VARCHAR because " IS_NULLABLE " is
        // not found. An empty list makes every column VARCHAR.
        int[] types = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = (" " + intColumns + " ").contains(" " + names[i] + " ") ? Types.INTEGER : Types.VARCHAR;
        }
        // The values stay strings; only the declared types differ, and the result set gets no
        // statement.
        return new KintoneResultSet(null, QueryResult.of(names, types, rows));
    }

    /** True when a name matches a LIKE pattern ('%', '_', escaped with '\'); a null pattern matches all. */
    static boolean matches(String name, String pattern) {
        // A null pattern skips matching, so even a null name counts as matched.
        if (pattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A backslash makes the next character literal, so "\%" is a real percent sign; a lone
            // trailing backslash falls to the else branch and is matched as itself.
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                // Each literal character is quoted on its own so regex metacharacters in names
                // stay literal. For "Ord\_%" the regex is quoted O, r, d, _ then .*, which matches
                // "ORD_items" but not "Orders".
                regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        // (?is) makes the match case-insensitive and lets '%' span line breaks; a null name never
        // matches a real pattern.
        return name != null && name.matches("(?is)" + regex);
    }

    /** The tables (with their columns) that a catalog, schema pattern and table pattern select. */
    private List<TableInfo> tables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        // Calls getTables with null types, so both tables and views are included, then makes one
        // DataSource.getColumns call per selected table name.
        List<TableInfo> tables = new ArrayList<>();
        try (ResultSet rs = getTables(catalog, schemaPattern, tableNamePattern, null)) {
            while (rs.next()) {
                tables.add(connection.getDataSource().getColumns(rs.getString("TABLE_NAME")));
            }
        } catch (MetadataException ex) {
            // Engine errors while loading columns become SQLException through the same mapping the
            // connection uses.
            throw KintoneConnection.toSQLException(ex);
        }
        return tables;
    }

    /** The schemas the connection shows: its Schema, unless BrowsableSchemas leaves it out. */
    private boolean schemaShown(String schema, String schemaPattern) {
        // BrowsableSchemas is a comma-separated list; when it is absent or empty every schema
        // counts as listed.
        String browsable = connection.getProperty("BrowsableSchemas");
        boolean listed = browsable == null || browsable.isEmpty();
        for (String name : listed ? new String[0] : browsable.split(",")) {
            // Names are trimmed and compared ignoring case, so "Kintone, Other" lists schema
            // "kintone".
            listed |= name.trim().equalsIgnoreCase(schema);
        }
        // Being listed is not enough: the schema must also match the LIKE schema pattern.
        return listed && matches(schema, schemaPattern);
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        // Reported true, in line with supportsStoredProcedures and getProcedures.
        return true;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getAttributes");
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBestRowIdentifier");
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        // Catalog and schema qualify names with a dot.
        return ".";
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        List<String[]> catalogs = new ArrayList<>();
        // Exactly one catalog row, the driver's data source name, as getCatalogName gives it.
        catalogs.add(new String[] {connection.getCatalogName()});
        return result(new String[] {"TABLE_CAT"}, "", catalogs);
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        throw new SQLFeatureNotSupportedException("getClientInfoProperties");
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getColumnPrivileges");
    }

    /**
     * Catalog and schema filters reach getTables through tables(); the column pattern is applied
     * here.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        List<String[]> columns = new ArrayList<>();
        for (TableInfo table : tables(catalog, schemaPattern, tableNamePattern)) {
            // Counts every column, skipped ones included, so ORDINAL_POSITION keeps the table
            // position: if column 2 is a pseudo column, the third column reports 3.
            int position = 0;
            for (Column column : table.getColumns()) {
                position++;
                // Columns whose ispseudocolumn property is true are left out, as are names that do
                // not match columnNamePattern.
                if (ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false) || !matches(column.getName(), columnNamePattern)) {
                    continue;
                }
                // NULLABLE is the JDBC code as text, columnNullable (1) or columnNoNulls (0), and
                // IS_NULLABLE repeats it as YES or NO.
                String nullable = String.valueOf(column.isNullable() ? columnNullable : columnNoNulls);
                // Catalog and schema come from the connection, not the sys_tables row;
                // DECIMAL_DIGITS is the NumericScale property or null through defaultIfEmpty, and
                // IS_GENERATEDCOLUMN follows IsExpression.
                columns.add(new String[] {connection.getCatalogName(), connection.getSchemaName(), table.getName(), column.getName(),
                    String.valueOf(column.getDataType()), column.getTypeName(), String.valueOf(column.getSize()), null, ConfigUtil.defaultIfEmpty(column.getProperty("NumericScale"), null), "10", nullable,
                    column.getProperty("description"), null, null, null, null, String.valueOf(position), column.isNullable() ? "YES" : "NO",
                    null, null, null, null, "NO", ConfigUtil.toBoolean(column.getProperty("IsExpression"), false) ? "YES" : "NO"});
            }
        }
        // The second argument lists the JDBC integer columns so tools reading DATA_TYPE or
        // ORDINAL_POSITION as int get INTEGER columns.
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
            "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"},
            "DATA_TYPE COLUMN_SIZE BUFFER_LENGTH DECIMAL_DIGITS NUM_PREC_RADIX NULLABLE SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION SOURCE_DATA_TYPE",
            columns);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCrossReference");
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        // The database version is the driver's own version, since the service has none of its own
        // here.
        return driver.getMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return driver.getMinorVersion();
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return DriverConfig.dataSourceName;
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        // Same value as getDriverVersion.
        return DriverConfig.getProperty("Version");
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public int getDriverMajorVersion() {
        return driver.getMajorVersion();
    }

    @Override
    public int getDriverMinorVersion() {
        return driver.getMinorVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        return DriverConfig.getProperty("Product");
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return DriverConfig.getProperty("Version");
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        throw new SQLFeatureNotSupportedException("getExportedKeys");
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        // No characters beyond letters, digits and underscore are declared usable in unquoted
        // names.
        return "";
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getFunctionColumns");
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getFunctions");
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        // Identifiers are quoted with double quotes.
        return "\"";
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        throw new SQLFeatureNotSupportedException("getImportedKeys");
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        throw new SQLFeatureNotSupportedException("getIndexInfo");
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        // Declares JDBC 4.2 together with getJDBCMinorVersion.
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return 2;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        // Zero is the JDBC answer for no known limit; every getMax method here returns it.
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    @Override
    public long getMaxLogicalLobSize() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return "";
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        List<String[]> keys = new ArrayList<>();
        // The exact table name is escaped so its wildcards are literal: backslash first, so the
        // escapes added next are not doubled. "my_app" becomes "my\_app", which selects only that
        // table, not "myXapp". The schema is passed through as a pattern.
        for (TableInfo info : tables(catalog, schema, table == null ? null : table.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"))) {
            // KEY_SEQ restarts at 1 for each table and counts only key columns, in column order.
            int sequence = 0;
            for (Column column : info.getColumns()) {
                if (column.isKey()) {
                    // PK_NAME is "PK_" plus the table name, so each table reports one primary key.
                    keys.add(new String[] {connection.getCatalogName(), connection.getSchemaName(), info.getName(), column.getName(),
                        String.valueOf(++sequence), "PK_" + info.getName()});
                }
            }
        }
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"}, "KEY_SEQ", keys);
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        List<String[]> columns = new ArrayList<>();
        // Procedures reuse TableInfo: their parameters and result fields are its columns.
        for (TableInfo procedure : procedures(catalog, schemaPattern, procedureNamePattern)) {
            int inputs = 0;
            int outputs = 0;
            for (Column column : procedure.getColumns()) {
                // A true ispseudocolumn marks an input parameter; all other columns are result
                // columns.
                boolean input = ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false);
                boolean required = ConfigUtil.toBoolean(column.getProperty("required"), false);
                // Inputs and outputs are numbered separately and before the name filter, so for
                // columns A input, B output, C input the positions are 1, 1 and 2 even when only C
                // matches.
                String position = String.valueOf(input ? ++inputs : ++outputs);
                if (matches(column.getName(), columnNamePattern)) {
                    // COLUMN_TYPE is procedureColumnIn (1) or procedureColumnResult (3); PRECISION
                    // and LENGTH both take the column size, and SPECIFIC_NAME repeats the
                    // procedure name.
                    columns.add(new String[] {connection.getCatalogName(), connection.getSchemaName(), procedure.getName(), column.getName(),
                        String.valueOf(input ? procedureColumnIn : procedureColumnResult), String.valueOf(column.getDataType()), column.getTypeName(),
                        String.valueOf(column.getSize()), String.valueOf(column.getSize()), null, "10", String.valueOf(required ? procedureNoNulls : procedureNullable),
                        column.getProperty("description"), column.getProperty("default"), null, null, null, position, required ? "NO" : "YES", procedure.getName()});
                }
            }
        }
        return result(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
            "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"},
            "COLUMN_TYPE DATA_TYPE PRECISION LENGTH SCALE RADIX NULLABLE SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION", columns);
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        for (TableInfo procedure : procedures(catalog, schemaPattern, procedureNamePattern)) {
            // Three reserved columns stay null and PROCEDURE_TYPE is procedureReturnsResult for
            // each procedure.
            rows.add(new String[] {connection.getCatalogName(), connection.getSchemaName(), procedure.getName(), null, null, null,
                procedure.getProperty("description"), String.valueOf(procedureReturnsResult), procedure.getName()});
        }
        return result(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
            "PROCEDURE_TYPE", "SPECIFIC_NAME"}, "PROCEDURE_TYPE", rows);
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getPseudoColumns");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        // The only holdability that supportsResultSetHoldability accepts.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return "";
    }

    @Override
    public int getSQLStateType() throws SQLException {
        // SQLSTATE values follow the SQL standard convention, as the 08003 and HY000 codes used by
        // the connection do.
        return sqlStateSQL;
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        // No catalog or schema filter.
        return getSchemas(null, null);
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        List<String[]> schemas = new ArrayList<>();
        // At most one row: the connection's schema, shown only when BrowsableSchemas and the
        // pattern allow it and the catalog is null or exactly, case-sensitively, the driver's
        // catalog name.
        if (schemaShown(connection.getSchemaName(), schemaPattern) && (catalog == null || catalog.equals(connection.getCatalogName()))) {
            schemas.add(new String[] {connection.getSchemaName(), connection.getCatalogName()});
        }
        return result(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, "", schemas);
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        // Backslash is the escape that matches() honours and that getPrimaryKeys adds.
        return "\\";
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return "";
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSuperTables");
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSuperTypes");
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return "";
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException("getTablePrivileges");
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        List<String[]> tableTypes = new ArrayList<>();
        // The two types getTables can be asked to filter by.
        tableTypes.add(new String[] {"TABLE"});
        tableTypes.add(new String[] {"VIEW"});
        return result(new String[] {"TABLE_TYPE"}, "", tableTypes);
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        List<String[]> tables = new ArrayList<>();
        // Table listing is a query on sys_tables through this connection, so it reaches the same
        // system table SQL users can read.
        for (String[] row : rows("SELECT CatalogName, SchemaName, TableName, TableType, Description FROM sys_tables")) {
            // A null types array keeps every type; an empty array keeps none, giving an empty
            // result.
            boolean typeWanted = types == null;
            for (int i = 0; types != null && i < types.length; i++) {
                // Types are compared ignoring case, so "table" selects TABLE rows.
                typeWanted |= types[i].equalsIgnoreCase(row[3]);
            }
            // The catalog must equal the row's catalog exactly, while schema and table name use
            // the LIKE rules.
            if (typeWanted && (catalog == null || catalog.equals(row[0])) && schemaShown(row[1], schemaPattern) && matches(row[2], tableNamePattern)) {
                tables.add(new String[] {row[0], row[1], row[2], row[3], row[4], null, null, null, null, null});
            }
        }
        // Ordered by TABLE_TYPE, then TABLE_NAME.
        tables.sort(Comparator.comparing((String[] r) -> r[3]).thenComparing(r -> r[2]));
        // REMARKS carries the Description column; the five type and reference columns are always
        // null.
        return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
            "SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, "", tables);
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        throw new SQLFeatureNotSupportedException("getTypeInfo");
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        throw new SQLFeatureNotSupportedException("getUDTs");
    }

    @Override
    public String getURL() throws SQLException {
        // The URL the connection handle holds.
        return connection.getHandle().getUrl();
    }

    @Override
    public String getUserName() throws SQLException {
        // The User connection property, or null when it is not set.
        return connection.getProperty("User");
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        throw new SQLFeatureNotSupportedException("getVersionColumns");
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        // Delegates to the connection, so it throws once the connection is closed and reflects the
        // Readonly property.
        return connection.isReadOnly();
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        // Nulls in an expression make it null; nulls sort low.
        return true;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        // Identifiers are kept in mixed case, quoted or not.
        return true;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        // Most SQL feature questions below answer false; the exceptions are minimum grammar and
        // stored procedures.
        return false;
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        // The only grammar level claimed.
        return true;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsRefCursors() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // Only forward-only, read-only result sets are claimed.
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSharding() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        // True because procedures are listed through getProcedures.
        return true;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Matches the connection, which accepts only TRANSACTION_NONE.
        return level == Connection.TRANSACTION_NONE;
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    /** The catalogue's procedures that a catalog, schema pattern and name pattern select. */
    private List<TableInfo> procedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        List<TableInfo> procedures = new ArrayList<>();
        try {
            for (TableInfo procedure : connection.getDataSource().getProcedures()) {
                // Catalog and schema do not depend on the procedure, so they pass or fail for all
                // procedures alike; only the name pattern sorts them.
                if ((catalog == null || catalog.equals(connection.getCatalogName())) && schemaShown(connection.getSchemaName(), schemaPattern)
                        && matches(procedure.getName(), procedureNamePattern)) {
                    procedures.add(procedure);
                }
            }
        } catch (MetadataException ex) {
            // Engine errors from reading the procedure list become SQLException.
            throw KintoneConnection.toSQLException(ex);
        }
        return procedures;
    }
}

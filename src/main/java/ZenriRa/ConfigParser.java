package ZenriRa;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Reads connection settings and copies them where the operations read them.
 */
public class ConfigParser {
    /**
     * Parses Name=value pairs separated by ';' (or line breaks, in a config file). A value in single
     * or double quotes may hold ';'; a doubled quote inside it stands for one. Names keep their case.
     */
    public static Hashtable parse(String text) throws Exception {
        Hashtable<String, Object> result = new Hashtable<>();
        if (!text.isEmpty() && text.indexOf('=') < 0 && Files.isRegularFile(Paths.get(text))) {
            text = new String(Files.readAllBytes(Path.of(text)), StandardCharsets.UTF_8);
        }
        int i = 0, n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            int end = nextSeparator(text, i);
            if (eq < 0 || eq > end) {
                if (!text.substring(i, end).trim().isEmpty()) {
                    throw new SQLException("Expected Name=value at position " + (i + 1) + " of the connection string: " + text.substring(i, end).trim(), "08001");
                }
                i = end + 1;
                continue;
            }
            String name = text.substring(i, eq).trim();
            int v = eq + 1;
            while (v < n && text.charAt(v) == ' ') {
                v++;
            }
            StringBuilder value = new StringBuilder();
            if (v < n && (text.charAt(v) == '\'' || text.charAt(v) == '"')) {
                char quote = text.charAt(v++);
                for (; ; v++) {
                    if (v >= n) {
                        throw new SQLException("Unterminated quoted value for " + name + " in the connection string.", "08001");
                    }
                    if (text.charAt(v) == quote) {
                        if (v + 1 < n && text.charAt(v + 1) == quote) {
                            v++;
                        } else {
                            break;
                        }
                    }
                    value.append(text.charAt(v));
                }
                end = nextSeparator(text, v + 1);
            } else {
                value.append(text, v, end);
            }
            result.put(name, value.toString());
            i = end + 1;
        }
        return result;
    }

    private static int nextSeparator(String text, int from) {
        int end = from;
        while (end < text.length() && text.charAt(end) != ';' && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        return end;
    }

    /** The HTTP time limit in seconds from the Timeout property (60 when not set, 0 for none). */
    public static int getTimeout(ConnectorProperties context) {
        return ConfigUtil.toInt(context.getProperty("Timeout"), 60);
    }

    /** The SQL type name of a java.sql.Types code. */
    static String typeName(int sqlType) {
        try {
            return java.sql.JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException ex) {
            return "VARCHAR";
        }
    }

    /** Copies every connection setting given into an op's input. */
    public static void copySettings(Record line, Connection connect) {
        for (String name : connect.getPropertyNames()) {
            line.setValue(name, connect.getProperty(name));
        }
    }

    /** The value compared with "=" to a column in an AND chain of the WHERE, or null. */
    public static String findConditionValue(Expression where, String column) {
        if (where instanceof Conjunction && ((Conjunction) where).getOperator() == LogicalOperator.And) {
            String left = findConditionValue(((Conjunction) where).getLeft(), column);
            return left != null ? left : findConditionValue(((Conjunction) where).getRight(), column);
        }
        if (where instanceof Comparison && "=".equals(((Comparison) where).getOperator())) {
            Comparison c = (Comparison) where;
            if (c.getLeft() instanceof ColumnRef && c.getRight() instanceof ConstantValue
                    && ((ColumnRef) c.getLeft()).getName().equalsIgnoreCase(column)) {
                return ((ConstantValue) c.getRight()).getValue().getString(null);
            }
        }
        return null;
    }

    public static String toStatementName(OperationType type) {
        return type == null ? "" : type.name();
    }

    public static TableInfo getTableInfo(Connection connection, String catalog, String schema, String table, boolean useCache, boolean withColumns) throws MetadataException {
        return withColumns ? connection.getDataSource().getColumns(table) : connection.getDataSource().getTableInfo(table);
    }

    public static TableInfo getTableInfo(ConnectorProperties context, String table, boolean useCache) throws MetadataException {
        return ((Connection) context.get("connection")).getDataSource().getTableInfo(table);
    }

    /** The table with its columns. */
    public static TableInfo getColumnSet(Connection connection, String table) throws MetadataException {
        return connection.getDataSource().getColumns(table);
    }

    /** The NodeType of a type name: "aggregate" is JSON as it is; numbers, booleans and text. */
    public static int toNodeType(String typeName, int defaultType) {
        if (ConfigUtil.equalsIgnoreCase(typeName, "aggregate")) {
            return NodeType.JSON_VALUE;
        }
        if (typeName == null) {
            return defaultType;
        }
        int sqlType = Column.sqlType(typeName);
        return sqlType == java.sql.Types.VARCHAR && !typeName.toLowerCase().matches("string|varchar|text") ? defaultType : toNodeType(sqlType, defaultType);
    }

    public static int toNodeType(int sqlType, int defaultType) {
        switch (sqlType) {
            case java.sql.Types.INTEGER:
            case java.sql.Types.BIGINT:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.DOUBLE:
                return NodeType.NUMBER;
            case java.sql.Types.BOOLEAN:
                return NodeType.BOOLEAN;
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                return NodeType.STRING;
            default:
                return defaultType;
        }
    }

    /** A value as the service takes it for its SQL type: booleans as true or false, others as given. */
    public static String formatValue(String value, int sqlType, String style) {
        if (sqlType == java.sql.Types.BOOLEAN && value != null) {
            return ConfigUtil.booleanToString(ConfigUtil.toBoolean(value, false) || value.trim().equals("1"));
        }
        return value;
    }

    /** Registers a column's aggregate path, whose sub-tree the executor keeps as JSON text. */
    public static void applyAggregate(Column column, Record template, String property, String pathsKey, String namesKey) {
        if (!ConfigUtil.isEmpty(column.getProperty(property))) {
            template.setValue(pathsKey, column.getProperty(property));
            template.setValue(namesKey, column.getName());
        }
    }

    /** Registers a column's path, whose value the executor reads under the column's name. */
    public static void applyProperty(String property, Record template, Column column, String prefix) {
        if (!ConfigUtil.isEmpty(column.getProperty(property))) {
            template.setValue("xpaths#", prefix + column.getProperty(property));
            template.setValue("xpathnames#", column.getName());
        }
    }

    /**
     * Renames, in place, the names of a row that are columns' internal names to the columns' names
     * (unless another column goes by that name itself).
     */
    public static void mapColumnNames(java.util.HashMap<String, Integer> indexes, TableInfo table, String property) {
        for (Column column : table.getColumns()) {
            String internal = column.getProperty(property);
            String name = column.getName().toLowerCase();
            if (!ConfigUtil.isEmpty(internal) && indexes.containsKey(internal.toLowerCase()) && !indexes.containsKey(name) && table.getColumn(internal) == null) {
                indexes.put(name, indexes.remove(internal.toLowerCase()));
            }
        }
    }

    /** Copies a row's name and value pairs into a table. */
    public static void collectValues(java.util.HashMap<String, Integer> indexes, java.util.Vector values, java.util.Hashtable target) {
        for (java.util.Map.Entry<String, Integer> entry : indexes.entrySet()) {
            Object value = values.get(entry.getValue());
            if (value != null) {
                target.put(entry.getKey(), value);
            }
        }
    }

    /** True when a write's rows come from one of the connection's local (#TEMP) tables: a batch. */
    public static boolean isBatch(String sql) {
        return sql != null && sql.toUpperCase().contains("#TEMP");
    }

    /** Hands a batch's result rows to the data source, in the given columns or in those of the rows. */
    public static void setBatchResult(Column[] columns, DataSource dataSource, java.util.Vector<Record> results) {
        java.util.List<Column> list = new java.util.ArrayList<>();
        if (columns != null) {
            list.addAll(java.util.Arrays.asList(columns));
        } else if (!results.isEmpty()) {
            for (String name : results.get(0).getNames()) {
                list.add(new Column(name, java.sql.Types.VARCHAR, 0));
            }
        }
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        for (Record record : results) {
            String[] row = new String[list.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = record.getValue(list.get(i).getName());
            }
            rows.add(row);
        }
        dataSource.batchResult = new QueryResult(list, rows, null);
    }

    /** A column of a table by name, compared without case, or null. */
    public static Column findColumn(String table, String column, TableInfo columns) {
        return columns == null ? null : columns.getColumn(column);
    }

    /**
     * Resolves a comparison of a column with a constant, on either side: the column into one
     * resolution and the constant's text into the other. False for any other comparison.
     */
    public static boolean resolveComparison(Comparison comparison, Resolution column, Resolution value, TableInfo columns, ComparisonOperator operator, Object options) throws ItemException {
        Expression left = comparison.getLeft();
        Expression right = comparison.getRight();
        if (!(left instanceof ColumnRef)) {
            Expression swap = left;
            left = right;
            right = swap;
        }
        if (!(left instanceof ColumnRef) || !(right instanceof ConstantValue || right instanceof Aggregate)) {
            return false;
        }
        column.column = columns == null ? null : columns.getColumn(((ColumnRef) left).getName());
        if (column.column == null) {
            return false;
        }
        value.value = right instanceof ConstantValue ? ((ConstantValue) right).getValue().getString(null) : "()";
        return true;
    }

    /** Whether an operator, with NOT IN spelled NOT_IN, is in a comma-separated list. */
    public static boolean supportsOperator(String operators, ComparisonOperator operator) throws ItemException {
        for (String item : ConfigUtil.splitValues(operators, true, ",")) {
            if (operator != null && operator == ComparisonOperator.of(item)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Turns a statement into SQL in a few steps. generate picks the branch by statement type: ddl for
 * DdlStatement, select for SelectStatement, and inline code for INSERT, UPDATE and DELETE. Every
 * name goes through quote and every expression through format, which calls itself for nested
 * parts. The dialect is asked first in quote, format and ddl, and the generator writes its plain
 * form when there is no dialect or it returns null. The settings alone decide schema qualification
 * and paging.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a parsed statement as SQL text for one database: SELECT, INSERT, UPDATE and DELETE, and
 * CREATE TABLE or ALTER TABLE from a DdlStatement. Names are quoted, qualified and paged as the
 * settings say; a dialect, where there is one, writes the parts it has its own form for.
 * Parameters are written as ?, literals as they were given.
 */
public class SqlGenerator {
    /**
     * Null for the plain generator; each use of the dialect checks for null first.
     */
    private final SqlDialect dialect;
    /**
     * Defaults are double quotes with no schema, catalog or paging, so select writes no LIMIT
     * until setSettings replaces them.
     */
    private SqlSettings settings = new SqlSettings("\"%s\"", "?", false, false, false, false, false, false);

    private SqlGenerator(SqlDialect dialect) {
        this.dialect = dialect;
    }

    /** The plain generator. Only "Sqlite" is asked for, and SQLite takes the plain form. */
    public static SqlGenerator forName(String name) {
        return new SqlGenerator(null);
    }

    public static SqlGenerator forDialect(SqlDialect dialect) {
        return new SqlGenerator(dialect);
    }

    public void setSettings(SqlSettings settings) {
        this.settings = settings;
    }

    public String generate(SqlStatement statement) throws Exception {
        // DdlStatement and SelectStatement return early; the remaining kinds share the builder and
        // the WHERE suffix at the end.
        if (statement instanceof DdlStatement) {
            return this.ddl((DdlStatement) statement);
        }
        if (statement instanceof SelectStatement) {
            return this.select((SelectStatement) statement);
        }
        StringBuilder sql = new StringBuilder();
        if (statement instanceof InsertStatement && !(statement instanceof UpsertStatement)) {
            InsertStatement insert = (InsertStatement) statement;
            List<String> columns = new ArrayList<String>();
            for (Projection projection : insert.getProjections()) {
                columns.add(this.quote(projection.getName()));
            }
            sql.append("INSERT INTO ").append(this.table(insert.getTable())).append(" (").append(String.join(", ", columns)).append(")");
            // For INSERT ... SELECT, the column list is followed by the written SELECT, and the
            // rows are not read.
            if (insert.getSelect() != null) {
                return sql.append(" ").append(this.select(insert.getSelect())).toString();
            }
            sql.append(" VALUES ");
            for (int i = 0; i < insert.getRows().size(); i++) {
                List<String> values = new ArrayList<String>();
                for (Projection projection : insert.getRows().get(i)) {
                    values.add(this.format(projection.getExpression()));
                }
                // Only the first row opens without a comma, so two rows give VALUES (1, 'a'), (2,
                // 'b').
                sql.append(i == 0 ? "(" : ", (").append(String.join(", ", values)).append(")");
            }
            return sql.toString();
        }
        if (statement instanceof UpdateStatement) {
            List<String> assignments = new ArrayList<String>();
            for (Projection projection : statement.getProjections()) {
                assignments.add(this.quote(projection.getName()) + " = " + this.format(projection.getExpression()));
            }
            sql.append("UPDATE ").append(this.table(statement.getTable())).append(" SET ").append(String.join(", ", assignments));
        } else if (statement instanceof DeleteStatement) {
            sql.append("DELETE FROM ").append(this.table(statement.getTable()));
        } else {
            throw ErrorBuilder.error("No SQL is written for a {0}.", statement.getClass().getSimpleName());
        }
        // UPDATE and DELETE get their WHERE after the SET list or the table name; an INSERT never
        // gets one.
        return sql.append(this.where(statement)).toString();
    }

    private String select(SelectStatement select) throws Exception {
        List<String> columns = new ArrayList<String>();
        for (Projection projection : select.getProjections()) {
            // A Selection has no expression of its own, so its name and arguments are rebuilt as a
            // function call; COUNT with a Wildcard argument gives COUNT(*).
            String column = projection instanceof Selection
                    ? this.format(new FunctionExpression(projection.getName(), ((Selection) projection).getArguments()))
                    : this.format(projection.getExpression());
            // AS is added only when the alias differs from the name, so the alias must not be
            // null.
            columns.add(projection.getAlias().equals(projection.getName()) ? column : column + " AS " + this.quote(projection.getAlias()));
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns));
        sql.append(" FROM ").append(this.table(select.getTable())).append(this.where(select));
        List<String> order = new ArrayList<String>();
        for (OrderItem item : select.getOrderBy()) {
            order.add(this.quote(item.getName()) + (item.isDescending() ? " DESC" : ""));
        }
        if (!order.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", order));
        }
        // A negative limit means no limit, and an offset of 0 is not written.
        int limit = select.getPaging().getLimit();
        int offset = select.getPaging().getOffset();
        // When both flags are set, LIMIT/OFFSET wins; limit 10 with offset 0 gives " LIMIT 10".
        if (this.settings.paging) {
            sql.append(limit >= 0 ? " LIMIT " + limit : "").append(offset > 0 ? " OFFSET " + offset : "");
        } else if (this.settings.legacyPaging && (limit >= 0 || offset > 0)) {
            // This form always writes OFFSET, even when it is 0: limit 10 with offset 0 gives "
            // OFFSET 0 ROWS FETCH NEXT 10 ROWS ONLY", and limit -1 with offset 5 gives " OFFSET 5
            // ROWS".
            sql.append(" OFFSET ").append(offset).append(" ROWS").append(limit >= 0 ? " FETCH NEXT " + limit + " ROWS ONLY" : "");
        }
        return sql.toString();
    }

    private String ddl(DdlStatement ddl) throws Exception {
        String table = this.table(ddl.getTable());
        // A non-null command from the dialect marks an ALTER, and it is joined straight to the
        // table name, so it must carry its own leading space.
        String command = this.dialect == null ? null : this.dialect.buildCommand(ddl);
        if (command != null) {
            return "ALTER TABLE " + table + command;
        }
        // Without a dialect command, CREATE_TABLE is the only action written.
        if (ddl.getAction() != DdlAction.CREATE_TABLE) {
            throw ErrorBuilder.error("No SQL is written for {0}.", ddl.getAction());
        }
        List<String> parts = new ArrayList<String>();
        for (ColumnInfo column : ddl.getColumns()) {
            String definition = this.dialect == null ? null : this.dialect.buildColumnDefinition(column);
            // Key columns are forced NOT NULL; a nullable key column id of type INTEGER gives "id"
            // INTEGER NOT NULL in the settings' quotes.
            parts.add(definition != null ? definition.trim() : this.quote(column.name) + " " + SqlHelper.formatDataType(column.dataType, column.length, column.scale)
                    + (!column.nullable || column.primaryKey ? " NOT NULL" : "")
                    + (ConfigUtil.isEmpty(column.identityClause) ? "" : " " + column.identityClause)
                    + (ConfigUtil.isEmpty(column.defaultValue) ? "" : " DEFAULT " + column.defaultValue));
        }
        // An empty string from the dialect leaves the key clause out, and null falls back to the
        // generated one.
        String key = this.dialect == null ? null : this.dialect.buildPrimaryKey(ddl.getColumns());
        if (key == null) {
            List<String> keyColumns = new ArrayList<String>();
            for (ColumnInfo column : ddl.getColumns()) {
                if (column.primaryKey) {
                    keyColumns.add(this.quote(column.name));
                }
            }
            // Key columns a and b give PRIMARY KEY("a", "b") with the default quotes.
            key = keyColumns.isEmpty() ? "" : "PRIMARY KEY(" + String.join(", ", keyColumns) + ")";
        }
        if (key.length() > 0) {
            parts.add(key);
        }
        return "CREATE TABLE " + table + " (" + String.join(", ", parts) + ")";
    }

    private String where(SqlStatement statement) throws Exception {
        return statement.getWhere() == null ? "" : " WHERE " + this.format(statement.getWhere());
    }

    private String table(TableRef table) {
        StringBuilder name = new StringBuilder();
        // With either flag set, a schema a.b is split and each part quoted, giving [a].[b].[t]
        // under bracket quotes; otherwise the schema is dropped.
        if (table.getSchema() != null && (this.settings.schemas || this.settings.catalogs)) {
            for (String part : ConfigUtil.split(table.getSchema(), ".")) {
                name.append(this.quote(part)).append(".");
            }
        }
        return name.append(this.quote(table.getName())).toString();
    }

    String quote(String name) {
        String[] quotes = this.settings.getQuotes();
        // Plain escaping doubles the closing quote, so a"b becomes "a""b"; a dialect does its own
        // escaping with both quotes.
        return this.settings.quote(this.dialect == null ? name.replace(quotes[1], quotes[1] + quotes[1])
                : this.dialect.escapeIdentifier(name, quotes[0], quotes[1]));
    }

    String format(Expression expression) throws Exception {
        // Because nested parts come back through here, the dialect can replace any sub-expression,
        // not only the top one.
        String own = this.dialect == null ? null : this.dialect.buildExpression(expression);
        if (own != null) {
            return own;
        }
        if (expression instanceof ColumnRef) {
            ColumnRef column = (ColumnRef) expression;
            // The table prefix is written only when the reference carries one.
            return (column.getTableName() == null ? "" : this.quote(column.getTableName()) + ".") + this.quote(column.getName());
        }
        if (expression instanceof ConstantValue) {
            ScalarValue value = ((ConstantValue) expression).getValue();
            String text = value.getString(null);
            switch (value.getKind()) {
                case UNKNOWN:
                    // An unknown value is a parameter and is written as the marker ?.
                    return "?";
                case NULL:
                    return "NULL";
                case NUMBER:
                    return text;
                case BOOLEAN:
                    return text.toUpperCase();
                default:
                    // Text values are quoted with inner quotes doubled, so O'Brien becomes
                    // 'O''Brien'.
                    return "'" + text.replace("'", "''") + "'";
            }
        }
        if (expression instanceof Comparison) {
            Comparison comparison = (Comparison) expression;
            return this.format(comparison.getLeft()) + " " + comparison.getOperator() + " " + this.format(comparison.getRight());
        }
        if (expression instanceof Conjunction) {
            Conjunction conjunction = (Conjunction) expression;
            // Each conjunction is wrapped in parentheses so that nesting keeps its grouping, as in
            // ((a = 1 OR b = 2) AND c = 3).
            return "(" + this.format(conjunction.getLeft()) + " " + conjunction.getOperator().name().toUpperCase() + " " + this.format(conjunction.getRight()) + ")";
        }
        if (expression instanceof Negation) {
            return "NOT (" + this.format(((Negation) expression).getOperand()) + ")";
        }
        if (expression instanceof Aggregate) {
            List<String> items = new ArrayList<String>();
            // The items are constants, written as a parenthesised list such as (1, 2, 3).
            for (ConstantValue item : ((Aggregate) expression).getItems()) {
                items.add(this.format(item));
            }
            return "(" + String.join(", ", items) + ")";
        }
        if (expression instanceof FunctionExpression) {
            // SqlHelper calls back into format for each argument.
            return SqlHelper.formatExpression((FunctionExpression) expression, this);
        }
        if (expression instanceof Wildcard) {
            return "*";
        }
        // Any other expression type ends generation with an error naming its class.
        throw ErrorBuilder.error("No SQL is written for a {0}.", expression.getClass().getSimpleName());
    }
}

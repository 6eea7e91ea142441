package ZenriRa;

/**
 * A column, optionally qualified by its table (t.col).
 */
public class ColumnRef extends Expression {
    private final String tableName;
    private final String columnName;

    public ColumnRef(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getName() {
        return this.columnName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    /**
     * The qualifier, or null when the column is not qualified.
     */
    public String getTableName() {
        return this.tableName;
    }
}

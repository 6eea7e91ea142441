package ZenriRa;

/**
 * CREATE TABLE with its columns, or ALTER TABLE changing the columns listed.
 */
public class DdlStatement extends SqlStatement {
    private final DdlAction action;
    private final ColumnCollection<ColumnInfo> columns = new ColumnCollection<ColumnInfo>();

    public DdlStatement(DdlAction action, TableRef table) {
        this.action = action;
        this.table = table;
    }

    public DdlAction getAction() {
        return this.action;
    }

    public ColumnCollection<ColumnInfo> getColumns() {
        return this.columns;
    }
}

/*
 * Runs one of the engine's built-in ops, chosen by name at construction: execute switches on that
 * name, reads inputs from the op context, works on the data source, and writes result rows through
 * putColumnValue followed by commitRow. Each row's columns must be set before commitRow, since
 * commitRow stores the current row and starts a fresh one. prepare returns null.
 */
package ZenriRa;

/**
 * The engine's own ops: coreListIndexes (sys_indexes: the key columns of each table, as its
 * primary index), coreClearMetadataCache (drops the metadata the connection keeps) and
 * coreInstallLicense, which refuses: no licence can be activated in this driver.
 */
public class CoreCommand implements ColumnSource {
    private final DataSource dataSource;
    private final String op;

    public CoreCommand(DataSource dataSource, String op) {
        this.dataSource = dataSource;
        this.op = op;
    }

    @Override
    public void execute(ConnectorProperties context) throws MetadataException {
        switch (op) {
            case "coreListIndexes":
                listIndexes(context);
                break;
            case "coreClearMetadataCache":
                // Both inputs are passed on as given, so either may be null when the caller did
                // not supply it.
                dataSource.clearMetadata(context.getInput("CacheType"), context.getInput("Name"));
                context.putColumnValue("Success", "true");
                context.commitRow();
                break;
            // Any name other than the two above lands here, coreInstallLicense included, and fails
            // with a data-source error.
            default:
                throw ErrorBuilder.create(0, ErrorCategory.DATA_SOURCE, "No licence can be activated: this driver installs no licence.", new Object[0]);
        }
    }

    private void listIndexes(ConnectorProperties context) throws MetadataException {
        // The TableName input picks the tables; each key column becomes one row, so a table named
        // orders with key columns id and code yields two rows, both with IndexName PK_orders.
        for (String name : dataSource.tableNames(context.getInput("TableName"))) {
            TableInfo table = dataSource.getColumns(name);
            for (Column column : table.getColumns()) {
                if (column.isKey()) {
                    context.putColumnValue("IndexName", "PK_" + table.getName());
                    context.putColumnValue("ColumnName", column.getName());
                    context.putColumnValue("CatalogName", dataSource.connection.getCatalogName());
                    context.putColumnValue("SchemaName", dataSource.getSchema());
                    context.putColumnValue("TableName", table.getName());
                    context.putColumnValue("IsUnique", "true");
                    context.putColumnValue("IsPrimary", "true");
                    context.putColumnValue("Type", "PRIMARY");
                    context.putColumnValue("SortOrder", "A");
                    context.commitRow();
                }
            }
        }
    }

    @Override
    public String prepare() {
        return null;
    }
}

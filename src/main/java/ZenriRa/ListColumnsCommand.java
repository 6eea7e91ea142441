package ZenriRa;

/**
 * The kintoneadoListColumns op behind sys_tablecolumns: one row per column of the table its
 * TableName input names, or of every table, with the properties its metadata gives. An app
 * table's columns come from its form fields (KintoneSchemaTable), a catalogue table's from its
 * script.
 */
public class ListColumnsCommand implements ColumnSource {
    private final DataSource dataSource;

    public ListColumnsCommand(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void execute(ConnectorProperties context) throws MetadataException {
        for (String name : dataSource.tableNames(context.getInput("TableName"))) {
            TableInfo table = dataSource.getColumns(name);
            for (Column column : table.getColumns()) {
                String type = ConfigUtil.defaultIfEmpty(column.getProperty("DataTypeName"), ConfigUtil.defaultIfEmpty(column.getProperty("xs:type"), "string"));
                context.putColumnValue("TableName", table.getName());
                context.putColumnValue("ColumnName", column.getName());
                context.putColumnValue("IsKey", ConfigUtil.booleanToString(column.isKey()));
                context.putColumnValue("SystemDataType", type);
                context.putColumnValue("DataTypeName", type);
                context.putColumnValue("ColumnSize", String.valueOf(column.getSize()));
                context.putColumnValue("IsReadOnly", ConfigUtil.booleanToString(column.isReadOnly() || "VIEW".equals(table.getType())));
                context.putColumnValue("IsNullable", ConfigUtil.booleanToString(column.isNullable()));
                context.putColumnValue("Description", column.getProperty("description"));
                context.commitRow();
            }
        }
    }

    @Override
    public String prepare() {
        return null;
    }
}

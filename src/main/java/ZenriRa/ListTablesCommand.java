/*
 * Streams table rows into the op's context. execute picks the source: the cache when Offline is
 * on, otherwise the catalogue rows followed by the rows of an Apps query. Each candidate goes
 * through writeTable, which applies the Tables or Views filter and commits one row. Subtables come
 * from each matching app's form fields, fetched in writeSubtables. The context field is set at the
 * start of execute and read by both helpers, so they work only during an execute call.
 */
package ZenriRa;

/**
 * The kintoneadoListTables op: one row per table the connection shows. The catalogue's tables
 * come first, then one table per app read from the Apps table (named by its alias, as
 * TableNameMode gives it), and one per subtable of the apps CheckForSubtablesIn names, called
 * app + SubtableSeparatorCharacter + subtable code. Tables and Views keep only the tables and
 * views they list. Offline, the tables are those the cache holds.
 */
public class ListTablesCommand implements ColumnSource {
    private final DataSource dataSource;
    /**
     * The op's context, set by execute and shared with writeSubtables and writeTable; it is null
     * until execute runs.
     */
    private ConnectorProperties context;

    public ListTablesCommand(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void execute(ConnectorProperties context) throws MetadataException {
        this.context = context;
        String schema = dataSource.getSchema();
        // Offline is checked for null before it is parsed with a false default. When it is on,
        // only the cache's tables are written, and the catalogue and the apps are skipped.
        if (context.getProperty("Offline") != null && ConfigUtil.toBoolean(context.getProperty("Offline"), false)) {
            for (TableInfo table : dataSource.listTables()) {
                writeTable(table.getName(), table.getType(), table.getProperty("description"), null, null);
            }
            return;
        }
        // Each catalogue row is read by position: index 2 is the name, index 0 the type and index
        // 4 the description.
        for (String[] row : dataSource.getRegistry().getTables()) {
            writeTable(row[2], row[0], row[4], null, null);
        }
        // For the CybozuUser schema only the catalogue tables are listed, and no Apps query is
        // made.
        if (ConfigUtil.equalsIgnoreCase(schema, "CybozuUser")) {
            return;
        }
        String guestSpaceId = context.getInput("GuestSpaceId");
        // An empty CheckForSubtablesIn becomes "*", so by default the subtables of every app are
        // looked up.
        String[] subtableApps = ConfigUtil.splitValues(ConfigUtil.defaultIfEmpty(context.getProperty("CheckForSubtablesIn"), "*"), true, ",");
        QueryResult apps = dataSource.query(Parser.parse("SELECT AppId, Alias, Name, Description FROM Apps").getDefinition());
        while (apps.next()) {
            String appId = apps.getString(0);
            String alias = apps.getString(1);
            // Name-value pairs written as extra columns on the app's row and on its subtables'
            // rows. IsGuestSpace is true only when GuestSpaceId is non-empty.
            String[] app = {"appid", appId, "spaceid", guestSpaceId, "IsGuestSpace", ConfigUtil.booleanToString(!ConfigUtil.isEmpty(guestSpaceId))};
            writeTable(alias, "TABLE", apps.getString(3), app, null);
            // An app is searched for subtables when the list holds the wildcard, its Name, its
            // Alias or its AppId.
            if (ConfigUtil.inArray(subtableApps, "*") || ConfigUtil.inArray(subtableApps, apps.getString(2), true)
                    || ConfigUtil.inArray(subtableApps, alias, true) || ConfigUtil.inArray(subtableApps, appId)) {
                writeSubtables(alias, appId, app);
            }
        }
    }

    private void writeSubtables(String alias, String appId, String[] app) throws MetadataException {
        Record template = context.createRecord();
        // The template starts as a copy of the op's input so the connection's settings carry over;
        // the request fields below then overwrite their values.
        ConfigUtil.copyRecord(context.getInputRecord(), template, false);
        template.setValue("url", AppKinds.buildBaseUrl(context.getInput("url"), context.getInput("GuestSpaceId"), "Kintone") + "app/form/fields.json");
        template.setValue("postdata", "{\"app\":" + appId + "}");
        template.setValue("requesttype", "GET");
        // Each property under /json/properties is fetched as one record, and its type, code and
        // label are read below.
        template.setValue("repeatElementXpath", "/json/properties/*");
        // With no separator given, app alias "Orders" with subtable code "Items" is listed as
        // "Orders_Items".
        String separator = ConfigUtil.defaultIfEmpty(context.getInput("SubtableSeparatorCharacter"), "_");
        for (Record field : context.fetchRecords(new FieldVisitor(), template)) {
            if (AppKinds.parseFieldType(field.getValue("type")) == AppKinds.FieldType.SUBTABLE) {
                String code = field.getValue("code");
                writeTable(alias + separator + code, "TABLE", field.getValue("label"), app,
                        new String[] {"Subtablecode", code, "ParentTable", alias, "IsSubtable", "true", "subrepeatelement", "/json/records/" + code + "/value"});
            }
        }
    }

    private void writeTable(String name, String type, String description, String[] app, String[] subtable) {
        // The Views filter applies to VIEW rows in any case and the Tables filter to every other
        // type. An empty filter lets a row through; otherwise the name must be in its
        // comma-separated list, so Tables "Orders,Items" drops "Users".
        String filter = context.getProperty("VIEW".equalsIgnoreCase(type) ? "Views" : "Tables");
        if (!ConfigUtil.isEmpty(filter) && !ConfigUtil.inArray(ConfigUtil.splitValues(filter, true, ","), name, true)) {
            return;
        }
        context.putColumnValue("Id", name);
        context.putColumnValue("SchemaName", dataSource.getSchema());
        context.putColumnValue("CatalogName", dataSource.connection.getCatalogName());
        context.putColumnValue("TableType", type);
        context.putColumnValue("TableName", name);
        context.putColumnValue("Description", description);
        // app and subtable are flat name-value arrays. Either may be null, and the i + 1 bound
        // skips a trailing entry that has no value.
        for (String[] pairs : new String[][] {app, subtable}) {
            for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
                context.putColumnValue(pairs[i], pairs[i + 1]);
            }
        }
        context.commitRow();
    }

    @Override
    public String prepare() {
        return null;
    }
}

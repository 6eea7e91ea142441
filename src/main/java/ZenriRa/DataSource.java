package ZenriRa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs statements for one connection: it finds the script or app behind each table, runs the op
 * the script names in a context made for it, reads the pages the op leaves, and keeps the tables'
 * metadata until it is cleared.
 */
public class DataSource {
    final Connection connection;
    private final Hashtable<String, TableInfo> tables = new Hashtable<>();
    private final Hashtable<String, ScriptInfo> scripts = new Hashtable<>();
    private List<TableInfo> tableList;
    private CacheStore cache;
    private final Hashtable<String, QueryResult> localTables = new Hashtable<>();
    /** The result rows of the last batch write. */
    QueryResult batchResult;

    public DataSource(Connection connection) {
        this.connection = connection;
    }

    /** The cache database, opened on first use. */
    CacheStore cache() {
        if (cache == null) {
            cache = new CacheStore(connection);
        }
        return cache;
    }

    private boolean offline() {
        return connection.getBooleanProperty("Offline", false);
    }

    /** The catalogue the Schema property picks: Kintone or CybozuUser. */
    String getSchema() {
        return ConfigUtil.defaultIfEmpty(connection.getProperty("Schema"), "Kintone");
    }

    ApiSchemaRegistry getRegistry() throws MetadataException {
        return ApiSchemaRegistry.getSchema(getSchema());
    }

    /** The script of a catalogue table (.RSD) or procedure (.RSB), or null. */
    ScriptInfo getScript(String name, String suffix) throws MetadataException {
        String key = (name + suffix).toUpperCase();
        ScriptInfo script = scripts.get(key);
        if (script == null) {
            String text = getRegistry().lookup(key);
            if (text == null && key.startsWith("SYS_")) {
                // The system tables stand in the Kintone catalogue; other catalogues use them too.
                text = ApiSchemaRegistry.getDefault().lookup(key);
            }
            if (text == null) {
                return null;
            }
            script = ScriptInfo.read(text);
            scripts.put(key, script);
        }
        return script;
    }

    /**
     * Drops cached metadata of a kind (All, Tables, Views, TableColumns, Procedures,
     * ProcedureParameters), of every name or of one.
     */
    void clearMetadata(String cacheType, String name) throws MetadataException {
        String type = ConfigUtil.defaultIfEmpty(cacheType, "All").toLowerCase();
        if (type.equals("all") || type.equals("tables") || type.equals("views") || type.equals("tablecolumns")) {
            if (ConfigUtil.isEmpty(name)) {
                tables.clear();
            } else {
                tables.remove(name.toLowerCase());
            }
            if (connection.getBooleanProperty("CacheMetadata", false)) {
                cache().clearMetadata(name);
            }
            if (!type.equals("tablecolumns")) {
                tableList = null;
            }
            // A listed app table keeps the columns read into it; they are read again.
            for (TableInfo listed : tableList == null ? new ArrayList<TableInfo>() : tableList) {
                if (ConfigUtil.isEmpty(name) || listed.getName().equalsIgnoreCase(name)) {
                    listed.getColumns().clear();
                }
            }
        }
        if (type.equals("all") || type.startsWith("procedure")) {
            if (ConfigUtil.isEmpty(name)) {
                scripts.clear();
            } else {
                scripts.remove((name + ".RSB").toUpperCase());
            }
        }
    }

    /** Every table the connection shows: the catalogue's and one per app (and subtable). */
    List<TableInfo> listTables() throws MetadataException {
        if (tableList == null && offline()) {
            tableList = cache().readAllMetadata();
        } else if (tableList == null) {
            List<TableInfo> list = new ArrayList<>();
            for (OutputRow row : run("kintoneadoListTables", context("sys_tables", null))) {
                TableInfo info = new TableInfo(text(row, "TableName"), text(row, "TableType"));
                for (String name : row.columns.keySet()) {
                    info.setProperty(name, text(row, name));
                }
                list.add(info);
            }
            tableList = list;
        }
        return tableList;
    }

    /** The one table named, or every table when none is. */
    List<String> tableNames(String name) throws MetadataException {
        List<String> names = new ArrayList<>();
        if (!ConfigUtil.isEmpty(name)) {
            names.add(name);
        } else {
            for (TableInfo table : listTables()) {
                names.add(table.getName());
            }
        }
        return names;
    }

    /** A table's properties, with its columns when they are known without a request. */
    public TableInfo getTableInfo(String name) throws MetadataException {
        TableInfo info = tables.get(name.toLowerCase());
        if (info != null) {
            return info;
        }
        ScriptInfo script = getScript(name, ".RSD");
        if (offline() || connection.getBooleanProperty("CacheMetadata", false)) {
            info = script != null && script.info.get("title").toUpperCase().startsWith("SYS_") ? null : cache().readMetadata(name);
        }
        if (info != null) {
            tables.put(name.toLowerCase(), info);
            return info;
        }
        if (script != null) {
            info = catalogueTable(script);
        } else {
            for (TableInfo listed : listTables()) {
                if (listed.getName().equalsIgnoreCase(name)) {
                    info = listed;
                }
            }
        }
        if (info == null) {
            throw ErrorBuilder.create(0, ErrorCategory.METADATA, "The table {0} does not exist.", new Object[] {name});
        }
        tables.put(name.toLowerCase(), info);
        return info;
    }

    /** A table with its columns; an app table's columns are read from its form fields once. */
    public TableInfo getColumns(String name) throws MetadataException {
        TableInfo info = getTableInfo(name);
        if (info.isEmpty() && !ConfigUtil.isEmpty(info.getProperty("appid"))) {
            ConnectorProperties context = context(info.getName(), null);
            new KintoneSchemaTable().execute(context);
            for (OutputRow row : context.getRows()) {
                info.getColumns().add(columnOf(row));
            }
            if (connection.getBooleanProperty("CacheMetadata", false)) {
                cache().saveMetadata(info);
            }
        }
        return info;
    }

    private TableInfo catalogueTable(ScriptInfo script) throws MetadataException {
        String title = script.info.get("title");
        String type = title.toUpperCase().startsWith("SYS_") ? "SYSTEM TABLE" : "VIEW";
        TableInfo info = null;
        for (String[] row : getRegistry().getTables()) {
            if (row[2].equalsIgnoreCase(title)) {
                info = new TableInfo(title, row[0]);
                for (int i = 1; i + 1 < row.length; i += 2) {
                    info.setProperty(row[i], row[i + 1]);
                }
            }
        }
        if (info == null) {
            info = new TableInfo(title, type);
        }
        for (String name : script.info.keySet()) {
            info.setProperty(name, script.info.get(name));
        }
        for (Hashtable<String, String> attr : script.columns) {
            info.getColumns().add(columnOf(attr, false));
        }
        for (Hashtable<String, String> input : script.inputs) {
            if (!input.get("name").equals("*")) {
                info.getColumns().add(columnOf(input, true));
            }
        }
        return info;
    }

    /** A column from a script's attr or input; an input is a pseudo column the table takes in its WHERE. */
    static Column columnOf(Hashtable<String, String> attr, boolean input) {
        String name = attr.get("name");
        if (name.endsWith("#")) {
            name = name.substring(0, name.length() - 1);
        }
        Column column = new Column(name, Column.sqlType(attr.get("xs:type")), ConfigUtil.toInt(attr.get("columnsize"), 0));
        for (String property : attr.keySet()) {
            column.setProperty(property, attr.get(property));
        }
        column.setProperty("description", attr.get("desc"));
        if (input) {
            column.setProperty("ispseudocolumn", "true");
        }
        return column;
    }

    /** A column from a row of the list-columns op. */
    static Column columnOf(OutputRow row) {
        Column column = new Column(text(row, "ColumnName"), Column.sqlType(text(row, "DataTypeName")), ConfigUtil.toInt(ConfigUtil.defaultIfEmpty(text(row, "NumericPrecision"), text(row, "ColumnSize")), 0));
        for (String name : row.columns.keySet()) {
            column.setProperty(name, text(row, name));
        }
        column.setProperty("key", text(row, "IsKey"));
        column.setProperty("readonly", text(row, "IsReadOnly"));
        column.setProperty("nullable", text(row, "IsNullable"));
        return column;
    }

    static String text(OutputRow row, String name) {
        Object value = row.get(name);
        return value == null ? null : value.toString();
    }

    /** A context for an op on a table: the connection's settings in its input, and the query. */
    ConnectorProperties context(String table, OperationRequest query) throws MetadataException {
        ConnectorProperties context = new ConnectorProperties(connection);
        KintoneConnectionProps.configure(context, context.getInputRecord());
        CredentialProperties.applyBasic(context.getInputRecord());
        if (query != null) {
            context.put("query", query);
        } else {
            context.getInputRecord().setValue("tablename", table);
        }
        context.put("pageprovider", new PageProvider());
        return context;
    }

    /** Runs a statement; maxRows, when above 0, caps the rows a SELECT gives. */
    public QueryResult execute(OperationRequest request, int maxRows) throws MetadataException {
        if (request.isEmpty()) {
            throw ErrorBuilder.create(0, ErrorCategory.SQL, "The statement is empty.", new Object[0]);
        }
        switch (request.getType()) {
            case SELECT:
                int max = ConfigUtil.toInt(connection.getProperty("MaxRows"), -1);
                return select(request, max > 0 && (maxRows <= 0 || max < maxRows) ? max : maxRows);
            case EXECUTE:
                return procedure(request);
            case INSERT:
            case UPDATE:
            case UPSERT:
            case DELETE:
                return new WritePlan(this, request).run();
            default:
                throw ErrorBuilder.create(327682, ErrorCategory.SQL, "{0} statement is not supported.", new Object[] {request.getType().name()});
        }
    }

    /**
     * Runs a catalogue procedure: its inputs take the statement's named or positional values and
     * their defaults, a required one missing fails, the values it sets are added, and its op runs.
     * The rows come back in the outputs it declares.
     */
    private QueryResult procedure(OperationRequest request) throws MetadataException {
        String name = request.getDefinition().getTable().getName();
        ScriptInfo script = getScript(name, ".RSB");
        if (script == null) {
            throw ErrorBuilder.create(0, ErrorCategory.METADATA, "The procedure {0} does not exist.", new Object[] {name});
        }
        ConnectorProperties context = context(name, null);
        Record input = context.getInputRecord();
        List<Projection> values = request.getDefinition().getProjections();
        List<Hashtable<String, String>> declared = new ArrayList<>();
        for (Hashtable<String, String> in : script.inputs) {
            if (!in.get("name").equals("*")) {
                declared.add(in);
                // An input sent under a JSON name is the body's, not the connection setting of its name (Password).
                if (in.get("other:internalname") != null) {
                    input.setValue(in.get("name"), null);
                }
            }
        }
        for (int i = 0; i < values.size(); i++) {
            Projection value = values.get(i);
            String inputName = value.getName() != null ? value.getName() : i < declared.size() ? declared.get(i).get("name") : null;
            if (inputName == null) {
                throw ErrorBuilder.create(0, ErrorCategory.SQL, "The procedure {0} takes {1} inputs.", new Object[] {name, declared.size()});
            }
            input.setValue(inputName, ((ConstantValue) value.getExpression()).getValue().getString(null));
        }
        for (Hashtable<String, String> in : declared) {
            if (ConfigUtil.isEmpty(input.getValue(in.get("name"))) && in.get("default") != null) {
                input.setValue(in.get("name"), in.get("default"));
            }
            String given = input.getValue(in.get("name"));
            if (in.get("values") != null && given != null && !ConfigUtil.inArray(ConfigUtil.splitValues(in.get("values"), true, ","), given, true)) {
                throw ErrorBuilder.create(0, ErrorCategory.SQL, "The input {0} of the procedure {1} takes one of {2}.", new Object[] {in.get("name"), name, in.get("values")});
            }
            if (ConfigUtil.toBoolean(in.get("required"), false) && ConfigUtil.isEmpty(input.getValue(in.get("name")))) {
                throw ErrorBuilder.create(0, ErrorCategory.SQL, "The input {0} of the procedure {1} is required.", new Object[] {in.get("name"), name});
            }
        }
        for (String set : script.sets.keySet()) {
            input.setValue(set, script.sets.get(set));
        }
        List<OutputRow> rows = run(script.ops.get(""), context);
        List<Column> columns = new ArrayList<>();
        for (Hashtable<String, String> output : script.outputs) {
            columns.add(columnOf(output, false));
        }
        if (columns.isEmpty() && !rows.isEmpty()) {
            for (String column : rows.get(0).columns.keySet()) {
                columns.add(new Column(column, java.sql.Types.VARCHAR, 0));
            }
        }
        List<String[]> result = new ArrayList<>();
        for (OutputRow row : rows) {
            result.add(values(row, columns));
        }
        return new QueryResult(columns, result, null);
    }

    /**
     * Runs a statement once for each set of parameter values. An INSERT or UPSERT of one VALUES
     * row sends all the rows as one batch; anything else runs once per set. The update count is
     * the total; each row written gives its generated key. Each set's count goes to counts as it is
     * written, so a failure leaves those of the sets before it.
     */
    public QueryResult executeBatch(OperationRequest request, List<List<ScalarValue>> bindings, List<Integer> counts) throws MetadataException {
        List<ConstantValue> parameters = request.getParameters();
        SqlStatement statement = request.getDefinition();
        boolean oneBatch = (request.getType() == OperationType.INSERT || request.getType() == OperationType.UPSERT) && statement.getSelect() == null
                && ((InsertStatement) statement).getRows().size() == 1;
        QueryResult total = QueryResult.of(new String[0], new int[0], new ArrayList<>());
        total.updateCount = 0;
        List<String[]> values = new ArrayList<>();
        for (List<ScalarValue> binding : bindings) {
            for (int i = 0; i < parameters.size(); i++) {
                parameters.get(i).setValue(binding.get(i));
            }
            if (oneBatch) {
                String[] row = new String[statement.getProjections().size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = ((ConstantValue) statement.getProjections().get(i).getExpression()).getValue().getString(null);
                }
                values.add(row);
            } else {
                QueryResult one = execute(request, 0);
                total.updateCount += Math.max(0, one.updateCount);
                total.generatedKeys.addAll(one.generatedKeys);
                counts.add(Math.max(0, one.updateCount));
            }
        }
        if (!oneBatch || values.isEmpty()) {
            return total;
        }
        List<String> names = new ArrayList<>();
        for (Projection projection : statement.getProjections()) {
            names.add(projection.getName());
        }
        WritePlan plan = new WritePlan(this, request);
        try {
            return plan.batch(names, values, null);
        } finally {
            counts.addAll(java.util.Collections.nCopies(plan.written, 1));
        }
    }

    /** Runs a SELECT; a table named with "#TEMP" is one of the connection's local tables. */
    public QueryResult query(SqlStatement statement) throws MetadataException {
        SelectStatement select = (SelectStatement) statement;
        return select(new OperationRequest(select.toSql(), OperationType.SELECT, select, new ArrayList<>()), 0);
    }

    private QueryResult select(OperationRequest request, int maxRows) throws MetadataException {
        SelectStatement select = request.getSelect();
        QueryResult local = localTables.get(select.getTable().getName().toLowerCase());
        if (local != null) {
            return local.copy();
        }
        TableInfo info = getColumns(select.getTable().getName());
        return new SelectPlan(this, request, info, getScript(info.getName(), ".RSD"), maxRows).run();
    }

    void putLocalTable(String name, QueryResult rows) {
        localTables.put(name.toLowerCase(), rows);
    }

    /** Drops the local tables a statement reads. */
    public void release(String sql) throws MetadataException {
        localTables.remove(Parser.parse(sql).getDefinition().getTable().getName().toLowerCase());
    }

    /** The inputs a script declares take the values its WHERE compares them to. */
    static void setInputs(ConnectorProperties context, ScriptInfo script, Expression where) {
        for (int i = 0; script != null && i < script.inputs.size(); i++) {
            String name = script.inputs.get(i).get("name");
            String value = ConfigParser.findConditionValue(where, name.replace("#", ""));
            if (value != null) {
                context.getInputRecord().setValue(name, value);
            }
        }
    }

    /** A row's values in the order of the columns, each read by its name or internal name. */
    static String[] values(OutputRow row, List<Column> columns) {
        String[] values = new String[columns.size()];
        for (int i = 0; i < values.length; i++) {
            Column column = columns.get(i);
            Object value = row.get(column.getName());
            if (!row.columns.containsKey(column.getName().toLowerCase()) && column.getProperty("other:internalcolumnname") != null) {
                value = row.get(column.getProperty("other:internalcolumnname"));
            }
            values[i] = value == null ? null : value.toString();
        }
        return values;
    }

    /** Runs an op and returns the rows it wrote. */
    List<OutputRow> run(String op, ConnectorProperties context) throws MetadataException {
        try {
            opFor(op, context).execute(context);
        } catch (MetadataException ex) {
            throw ex;
        } catch (ItemException ex) {
            throw new MetadataException(0, ex.getMessage(), ex);
        }
        return context.getRows();
    }

    private ColumnSource opFor(String op, ConnectorProperties context) throws MetadataException {
        switch (op) {
            case "kintoneadoSelect":
                return new RecordPager();
            case "kintoneadoListTables":
                return new ListTablesCommand(this);
            case "kintoneadoTestConnection":
                return new TestConnectionCommand();
            case "kintoneadoInsert":
            case "kintoneadoUpdate":
                return new BulkRequestCommand();
            case "kintoneadoDelete":
                return new DeleteCommand();
            case "kintoneadoExecuteOperation":
                return new ExecuteOperationCommand(this);
            case "kintoneadoDeleteCursor":
                return new DeleteCursorCommand();
            case "kintoneadoListColumns":
                return new ListColumnsCommand(this);
            case "coreListIndexes":
            case "coreClearMetadataCache":
            case "coreInstallLicense":
                return new CoreCommand(this, op);
            default:
                throw ErrorBuilder.create(0, ErrorCategory.METADATA, "The operation {0} is not supported.", new Object[] {op});
        }
    }

    /** The catalogue's procedures but the hidden ones, by name: each with its inputs (pseudo columns), then its outputs. */
    public List<TableInfo> getProcedures() throws MetadataException {
        List<TableInfo> procedures = new ArrayList<>();
        for (String key : getRegistry().getKeys()) {
            ScriptInfo script = key.endsWith(".RSB") ? getScript(key.substring(0, key.length() - 4), ".RSB") : null;
            if (script != null && !ConfigUtil.toBoolean(script.info.get("other:ishidden"), false)) {
                TableInfo procedure = new TableInfo(script.info.get("title"), "PROCEDURE");
                procedure.setProperty("description", script.info.get("description"));
                for (Hashtable<String, String> input : script.inputs) {
                    if (!input.get("name").equals("*")) {
                        procedure.getColumns().add(columnOf(input, true));
                    }
                }
                for (Hashtable<String, String> output : script.outputs) {
                    procedure.getColumns().add(columnOf(output, false));
                }
                procedures.add(procedure);
            }
        }
        procedures.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return procedures;
    }
}

package ZenriRa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One INSERT, UPDATE, UPSERT or DELETE as the driver runs it through the op its table's script
 * (or, for an app table, the app ops) names for the method. Rows that come as several VALUES, from
 * a SELECT or from a JDBC batch go into a local "#TEMP" table that the op reads as a batch source.
 * An UPDATE or DELETE on an app table that the filter does not let through as it is first selects
 * the ids of the rows its WHERE matches, and then writes those by id; so does one on a built-in
 * table whose op takes only the keys of a WHERE, writing each row by its keys.
 */
class WritePlan {
    private final DataSource dataSource;
    private final OperationRequest request;
    private final OperationType type;
    private final TableInfo table;
    private final String op;
    private final int batchSize;
    /** The rows batch() has written: those of the chunks before one that fails stay written. */
    int written;

    WritePlan(DataSource dataSource, OperationRequest request) throws MetadataException {
        this.dataSource = dataSource;
        this.request = request;
        this.type = request.getType();
        if (dataSource.connection.getBooleanProperty("Readonly", false)) {
            throw ErrorBuilder.create(0, ErrorCategory.SQL, "The connection is read-only (Readonly=true): {0} statements are refused.", new Object[] {type.name()});
        }
        this.table = dataSource.getColumns(request.getDefinition().getTable().getName());
        ScriptInfo script = dataSource.getScript(table.getName(), ".RSD");
        String method = type == OperationType.INSERT ? "POST" : type == OperationType.DELETE ? "DELETE" : "MERGE";
        String appOp = type == OperationType.INSERT ? "kintoneadoInsert" : type == OperationType.DELETE ? "kintoneadoDelete" : "kintoneadoUpdate";
        this.op = script == null ? appOp : script.ops.get(method);
        if (op == null) {
            throw ErrorBuilder.create(0, ErrorCategory.SQL, "The table {0} does not take {1} statements.", new Object[] {table.getName(), type.name()});
        }
        this.batchSize = ConfigUtil.toInt(dataSource.connection.getProperty("BatchSize"), 0);
    }

    private boolean isApp() {
        return !ConfigUtil.isEmpty(table.getProperty("appid"));
    }

    QueryResult run() throws MetadataException {
        SqlStatement statement = request.getDefinition();
        if (type == OperationType.INSERT || type == OperationType.UPSERT) {
            InsertStatement insert = (InsertStatement) statement;
            if (insert.getSelect() != null) {
                QueryResult source = dataSource.query(insert.getSelect());
                List<String[]> rows = new ArrayList<>();
                while (source.next()) {
                    String[] row = new String[insert.getProjections().size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = source.getString(i);
                    }
                    rows.add(row);
                }
                return batch(names(insert.getProjections()), rows, null);
            }
            if (insert.getRows().size() > 1 || type == OperationType.UPSERT) {
                List<String[]> rows = new ArrayList<>();
                for (List<Projection> row : insert.getRows()) {
                    rows.add(values(row));
                }
                return batch(names(insert.getProjections()), rows, null);
            }
            return single(request);
        }
        if (isApp() ? !authorized() : byKeys(statement)) {
            return byIds(statement);
        }
        return single(request);
    }

    /**
     * Whether a built-in table's op takes only the keys of a WHERE, so that the rows are selected
     * first (Comments, FormFields, Space, GeneralSettings). The op of a table with a list input the
     * service takes whole changes the rows the WHERE matches itself, unless the table's rows are
     * deleted one by one; a statement that sets such a list goes as it is.
     */
    private boolean byKeys(SqlStatement statement) throws MetadataException {
        List<Column> lists = new ArrayList<>();
        for (Column column : table.getColumns()) {
            if (ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false) && ConfigUtil.toBoolean(column.getProperty("other:isAggregate"), false)) {
                lists.add(column);
            }
        }
        for (Projection projection : statement.getProjections()) {
            if (lists.contains(table.column(projection.getName()))) {
                return false;
            }
        }
        return lists.isEmpty() || ConfigUtil.toBoolean(table.getProperty("other:isDeletable"), false);
    }

    /** Whether the filter lets an UPDATE or DELETE go to the service as it is. */
    private boolean authorized() throws MetadataException {
        ObjectPermissionFilter filter = new ObjectPermissionFilter();
        filter.filter(dataSource.context(table.getName(), request), request.getDefinition());
        try {
            return filter.authorizeOperation(new RequestContext(request)).getStatus() == Status.Complete;
        } catch (MetadataException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionFactory.wrap(ex);
        }
    }

    /**
     * Selects the ids (and revisions) of the rows the WHERE matches, from the service and never the
     * cache, and writes those rows by id.
     */
    private QueryResult byIds(SqlStatement statement) throws MetadataException {
        SelectStatement select = new SelectStatement();
        select.table = statement.getTable();
        select.where = statement.getWhere();
        select.sql = request.getSql();
        for (Column column : table.getColumns()) {
            if (column.isKey() || column.getName().equals("Revision")) {
                select.projections.add(new Projection(column.getName(), column.getName(), new ColumnRef(null, column.getName())));
            }
        }
        SelectPlan plan = new SelectPlan(dataSource, new OperationRequest(select.toSql(), OperationType.SELECT, select, new ArrayList<>()), table, dataSource.getScript(table.getName(), ".RSD"), 0);
        plan.live = true;
        QueryResult ids;
        try {
            ids = plan.run();
        } catch (MetadataException ex) {
            // A key the WHERE lacks is one the statement run needs: the message names it, not the SELECT inside.
            String inSelect = " in " + OperationType.SELECT.name() + " statement.";
            throw ex.getMessage().endsWith(inSelect) ? ErrorBuilder.error("{0}", ex.getMessage().replace(inSelect, " in " + type.name() + " statement.")) : ex;
        }
        List<String[]> rows = new ArrayList<>();
        String[] values = values(statement.getProjections());
        while (ids.next()) {
            String[] row = new String[ids.columns.size() + values.length];
            for (int i = 0; i < ids.columns.size(); i++) {
                row[i] = ids.getString(i);
            }
            System.arraycopy(values, 0, row, ids.columns.size(), values.length);
            rows.add(row);
        }
        if (ConfigUtil.toBoolean(table.getProperty("IsSubtable"), false) || !isApp()) {
            return byRow(statement, ids.columns, rows);
        }
        List<String> names = new ArrayList<>();
        for (Column column : ids.columns) {
            names.add(column.getName());
        }
        names.addAll(names(statement.getProjections()));
        return batch(names, rows, statement);
    }

    /**
     * Writes subtable rows one by one: each is its parent record's subtable written back whole, so
     * the statement runs once per row with a WHERE on the row's parent id and id. A built-in
     * table's row is written by the keys it holds that the WHERE names, so that the op still
     * refuses a WHERE that lacks a key it needs.
     */
    private QueryResult byRow(SqlStatement statement, List<Column> keys, List<String[]> rows) throws MetadataException {
        QueryResult result = QueryResult.of(new String[0], new int[0], new ArrayList<>());
        result.updateCount = 0;
        for (String[] row : rows) {
            SqlStatement write = type == OperationType.UPDATE ? new UpdateStatement() : new DeleteStatement();
            write.table = statement.getTable();
            write.projections.addAll(statement.getProjections());
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i).isKey() && row[i] != null && (isApp() || names(statement.getWhere(), keys.get(i).getName()))) {
                    Comparison equals = new Comparison(new ColumnRef(null, keys.get(i).getName()), "=", new ConstantValue(new ScalarValue(ValueKind.NUMBER, row[i])));
                    write.where = write.where == null ? equals : new Conjunction(LogicalOperator.And, write.where, equals);
                }
            }
            result.updateCount += single(new OperationRequest(request.getSql(), type, write, new ArrayList<>())).updateCount;
        }
        return result;
    }

    /** Whether a comparison in the WHERE (through AND and OR) has the column on either side. */
    private static boolean names(Expression where, String column) {
        if (where instanceof Conjunction) {
            return names(((Conjunction) where).getLeft(), column) || names(((Conjunction) where).getRight(), column);
        }
        if (where instanceof Comparison) {
            return names(((Comparison) where).getLeft(), column) || names(((Comparison) where).getRight(), column);
        }
        return where instanceof ColumnRef && ((ColumnRef) where).getName().equalsIgnoreCase(column);
    }

    private static List<String> names(List<Projection> projections) {
        List<String> names = new ArrayList<>();
        for (Projection projection : projections) {
            names.add(projection.getName());
        }
        return names;
    }

    private static String[] values(List<Projection> projections) {
        String[] values = new String[projections.size()];
        for (int i = 0; i < values.length; i++) {
            Expression value = projections.get(i).getExpression();
            values[i] = value instanceof ConstantValue ? ((ConstantValue) value).getValue().getString(null) : null;
        }
        return values;
    }

    /** Under AutoCache a write leaves the table's cached rows to be read anew. */
    private void stale() throws MetadataException {
        if (dataSource.connection.getBooleanProperty("AutoCache", false)) {
            dataSource.cache().stale(table.getName());
        }
    }

    /** Runs the op on the statement as it is: one request. */
    private QueryResult single(OperationRequest write) throws MetadataException {
        stale();
        for (Projection projection : write.getDefinition().getProjections()) {
            table.column(projection.getName());
        }
        List<OutputRow> rows = dataSource.run(op, dataSource.context(table.getName(), write));
        QueryResult result = QueryResult.of(new String[0], new int[0], new ArrayList<>());
        result.updateCount = 0;
        for (OutputRow row : rows) {
            String affected = DataSource.text(row, "@affectedrows");
            if (affected != null) {
                result.updateCount += ConfigUtil.toInt(affected, 0);
            }
            // The key is the summary row's, or else the first result row's (a new comment's or space's id).
            String key = ConfigUtil.defaultIfEmpty(DataSource.text(row, "recordid"), DataSource.text(row, "id"));
            if (key != null && result.generatedKeys.isEmpty()) {
                result.generatedKeys.add(key);
            }
        }
        return result;
    }

    /**
     * Writes rows of the named columns as a batch, BatchSize rows (or all) at a time, through a
     * local table the op reads; the statement gives an UPDATE's SET and WHERE, else the rows are
     * inserted (or upserted). Each row written counts one.
     */
    QueryResult batch(List<String> names, List<String[]> rows, SqlStatement statement) throws MetadataException {
        stale();
        QueryResult result = QueryResult.of(new String[0], new int[0], new ArrayList<>());
        result.updateCount = 0;
        int step = batchSize > 0 ? batchSize : type == OperationType.DELETE ? 100 : Math.max(1, rows.size());
        for (int from = 0; from < rows.size(); from += step) {
            written = from;
            List<String[]> chunk = rows.subList(from, Math.min(rows.size(), from + step));
            String local = table.getName() + "#TEMP";
            List<Column> columns = new ArrayList<>();
            for (String name : names) {
                columns.add(table.column(name));
            }
            dataSource.putLocalTable(local, new QueryResult(columns, chunk, null));
            String sql = "SELECT * FROM [" + local + "]";
            SelectStatement source = (SelectStatement) Parser.parse(sql).getDefinition();
            SqlStatement write = type == OperationType.UPDATE ? new UpdateStatement() : type == OperationType.DELETE ? new DeleteStatement()
                    : type == OperationType.UPSERT ? new UpsertStatement() : new InsertStatement();
            write.table = request.getDefinition().getTable();
            write.select = source;
            for (String name : statement == null ? names : names(statement.getProjections())) {
                write.projections.add(new Projection(name, name, null));
            }
            dataSource.batchResult = null;
            List<OutputRow> output = dataSource.run(op, dataSource.context(table.getName(), new OperationRequest(sql, type, write, new ArrayList<>())));
            QueryResult batchResult = dataSource.batchResult;
            if (batchResult == null) {
                result.updateCount += type == OperationType.DELETE ? chunk.size() : output.isEmpty() ? 0 : ConfigUtil.toInt(DataSource.text(output.get(0), "@affectedrows"), 0);
                continue;
            }
            int success = batchResult.findColumn("success");
            while (batchResult.next()) {
                if (success < 0 || ConfigUtil.toBoolean(batchResult.getString(success), true)) {
                    result.generatedKeys.add(batchResult.getString(0));
                } else {
                    throw ErrorBuilder.create(0, ErrorCategory.DATA_SOURCE, "{0}", new Object[] {batchResult.getString(batchResult.findColumn("ErrorMessage"))});
                }
            }
            // A result comes per record written: subtable rows share their parent's.
            result.updateCount += chunk.size();
        }
        written = rows.size();
        return result;
    }
}

package ZenriRa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SELECT as the driver runs it. ObjectPermissionFilter says which WHERE conditions the service
 * can take; the op is given the statement with them (QueryBuilder sends what it can), and the
 * driver applies to the rows what was not sent (LIKE too, whose service form is a plain
 * substring match, and every condition on a subtable, which the service matches per record),
 * then ORDER BY, OFFSET and LIMIT. The service is asked for LIMIT + OFFSET rows
 * only when it sees every condition and no ORDER BY applies; otherwise the driver reads pages
 * until it has the rows it needs. COUNT(*) is answered by the service where the filter lets it.
 */
class SelectPlan {
    private final DataSource dataSource;
    private final OperationRequest request;
    private final SelectStatement select;
    private final TableInfo table;
    private final ScriptInfo script;
    private final List<Column> all = new ArrayList<>();
    private final Map<String, Integer> positions = new HashMap<>();
    private final List<Expression> unsupported;
    private final List<Expression> local;
    private final boolean serverCount;
    private final int maxRows;
    private final Comparator<String[]> order;
    /** Whether the rows are the service's even under AutoCache or Offline (those an UPDATE or DELETE writes). */
    boolean live;

    SelectPlan(DataSource dataSource, OperationRequest request, TableInfo table, ScriptInfo script, int maxRows) throws MetadataException {
        this.dataSource = dataSource;
        this.request = request;
        this.select = request.getSelect();
        this.table = table;
        this.script = script;
        this.maxRows = maxRows;
        for (Column column : table.getColumns()) {
            if (!ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false)) {
                positions.put(column.getName().toLowerCase(), all.size());
                all.add(column);
            }
        }
        ObjectPermissionFilter filter = new ObjectPermissionFilter();
        unsupported = filter.filter(dataSource.context(table.getName(), request), select);
        local = new ArrayList<>(unsupported);
        liftLists(select.getWhere());
        if (ConfigUtil.toBoolean(table.getProperty("IsSubtable"), false) && select.getWhere() != null) {
            // The service matches a subtable condition on the whole record, not on the row.
            local.clear();
            local.add(select.getWhere());
        }
        addLikes(select.getWhere());
        Projection first = select.getProjections().get(0);
        // Only an app table's op (kintoneadoSelect, no script) answers COUNT(*) itself.
        serverCount = isCount(first) && select.getProjections().size() == 1 && local.isEmpty() && script == null && filter.takesProjection(first);
        // A column the table lacks, in WHERE or ORDER BY, is refused before any request.
        new ConditionEvaluator(table).matches(select.getWhere() == null ? List.of() : List.of(select.getWhere()), name -> null);
        order = order();
    }

    private static boolean isCount(Projection projection) {
        return projection instanceof Selection && projection.getName().equalsIgnoreCase("COUNT");
    }

    /** An IN list the filter left to the driver stands for its whole comparison. */
    private void liftLists(Expression where) {
        if (where instanceof Conjunction) {
            liftLists(((Conjunction) where).getLeft());
            liftLists(((Conjunction) where).getRight());
        } else if (where instanceof Negation) {
            liftLists(((Negation) where).getOperand());
        } else if (where instanceof Comparison && local.remove(((Comparison) where).getRight())) {
            local.add(where);
        }
    }

    private void addLikes(Expression where) {
        if (where instanceof Conjunction && ((Conjunction) where).getOperator() == LogicalOperator.And) {
            addLikes(((Conjunction) where).getLeft());
            addLikes(((Conjunction) where).getRight());
        } else if (where instanceof Comparison && ((Comparison) where).getOperator().endsWith("LIKE") && !local.contains(where)) {
            local.add(where);
        }
    }

    /** The parts of an AND chain the service can take: those the filter left to the driver go. */
    private Expression sent(Expression where) {
        if (where == null || holdsLocal(where)) {
            return where instanceof Conjunction && ((Conjunction) where).getOperator() == LogicalOperator.And
                    ? and(sent(((Conjunction) where).getLeft()), sent(((Conjunction) where).getRight())) : null;
        }
        return where;
    }

    private boolean holdsLocal(Expression e) {
        if (e instanceof Comparison && ((Comparison) e).getLeft() instanceof ColumnRef && isInput(((ColumnRef) ((Comparison) e).getLeft()).getName())) {
            return false;
        }
        if (local.contains(e) && !(e instanceof Comparison && ((Comparison) e).getOperator().equals("LIKE") && !unsupported.contains(e))) {
            return true;
        }
        if (e instanceof Conjunction) {
            return holdsLocal(((Conjunction) e).getLeft()) || holdsLocal(((Conjunction) e).getRight());
        }
        if (e instanceof Negation) {
            return holdsLocal(((Negation) e).getOperand());
        }
        return e instanceof Comparison && holdsLocal(((Comparison) e).getRight());
    }

    /** An input of the table's script: its condition always goes to the op. */
    private boolean isInput(String name) {
        Column column = table.getColumn(name);
        return column != null && ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false);
    }

    private static Expression and(Expression left, Expression right) {
        return left == null ? right : right == null ? left : new Conjunction(LogicalOperator.And, left, right);
    }

    /**
     * What the service may get of a subtable's WHERE: it matches a condition on the whole record,
     * so only conditions that keep every record holding a matching row go (no negation, nothing
     * the filter leaves to the driver).
     */
    private Expression kept(Expression where) {
        if (where instanceof Conjunction) {
            Expression left = kept(((Conjunction) where).getLeft());
            Expression right = kept(((Conjunction) where).getRight());
            return ((Conjunction) where).getOperator() == LogicalOperator.And ? and(left, right)
                    : left == null || right == null ? null : new Conjunction(LogicalOperator.Or, left, right);
        }
        return where instanceof Comparison && !unsupported.contains(where) && !unsupported.contains(((Comparison) where).getRight())
                && !((Comparison) where).getOperator().matches("<>|!=|NOT .*|IS NOT") ? where : null;
    }

    /** The statement handed to the op. */
    private OperationRequest opRequest() {
        SelectStatement op = new SelectStatement();
        op.table = select.table;
        op.where = ConfigUtil.toBoolean(table.getProperty("IsSubtable"), false) ? kept(select.where) : sent(select.where);
        op.sql = select.sql;
        if (serverCount) {
            op.projections.addAll(select.getProjections());
        } else {
            op.projections.add(new Projection("*", "*", new Wildcard()));
        }
        int limit = select.getLimit();
        if (local.isEmpty() && select.getOrderBy().isEmpty() && limit >= 0 && !isCount(select.getProjections().get(0))) {
            op.paging.limit = limit + select.getOffset();
        }
        return new OperationRequest(request.getSql(), OperationType.SELECT, op, request.getParameters());
    }

    QueryResult run() throws MetadataException {
        String op = script == null ? "kintoneadoSelect" : ConfigUtil.defaultIfEmpty(script.ops.get("GET"), script.ops.get(""));
        OperationRequest opRequest = opRequest();
        Connection connection = dataSource.connection;
        boolean offline = connection.getBooleanProperty("Offline", false);
        boolean system = table.getName().toUpperCase().startsWith("SYS_");
        if (!system && !live && (offline || connection.getBooleanProperty("AutoCache", false))) {
            return run(new Pages(cached(op, offline)));
        }
        if (serverCount) {
            String alias = select.getProjections().get(0).getAlias();
            ConnectorProperties context = dataSource.context(table.getName(), opRequest);
            List<OutputRow> rows = dataSource.run(op, context);
            List<String[]> count = new ArrayList<>();
            count.add(new String[] {rows.isEmpty() ? "0" : DataSource.text(rows.get(0), alias)});
            return new QueryResult(List.of(new Column(alias, Types.INTEGER, 0)), count, null);
        }
        return run(new Pages(op, opRequest, local));
    }

    /**
     * The table's rows from the cache: with Offline whatever it holds, else (AutoCache) when it
     * holds all of them from within CacheTolerance; otherwise they are read from the service and
     * stored. The driver then applies the whole WHERE to them.
     */
    private List<String[]> cached(String op, boolean offline) throws MetadataException {
        CacheStore cache = dataSource.cache();
        List<String[]> rows = cache.read(table, all, !offline);
        if (rows == null && offline) {
            throw ErrorBuilder.create(0, ErrorCategory.DATA_SOURCE, "The cache holds no rows of the table {0}, and Offline answers from the cache alone.", new Object[] {table.getName()});
        }
        if (rows == null) {
            SelectStatement read = new SelectStatement();
            read.table = select.table;
            read.where = select.where;
            read.sql = select.sql;
            read.projections.add(new Projection("*", "*", new Wildcard()));
            rows = new ArrayList<>();
            Pages pages = new Pages(op, new OperationRequest(request.getSql(), OperationType.SELECT, read, request.getParameters()), new ArrayList<>());
            for (List<String[]> page = pages.next(); page != null; page = pages.next()) {
                rows.addAll(page);
            }
            cache.store(table, all, rows, select.getWhere() == null);
        }
        local.clear();
        if (select.getWhere() != null) {
            local.add(select.getWhere());
        }
        return rows;
    }

    private QueryResult run(Pages pages) throws MetadataException {
        if (isCount(select.getProjections().get(0))) {
            return count(pages);
        }
        List<Column> columns = new ArrayList<>();
        List<Integer> picks = new ArrayList<>();
        for (Projection projection : select.getProjections()) {
            if (projection.getExpression() instanceof Wildcard) {
                for (int i = 0; i < all.size(); i++) {
                    columns.add(all.get(i));
                    picks.add(i);
                }
            } else {
                int position = position(projection.getName());
                columns.add(all.get(position).renamed(projection.getAlias()));
                picks.add(position);
            }
        }
        int offset = select.getOffset();
        int limit = maxRows <= 0 ? select.getLimit() : select.getLimit() < 0 ? maxRows : Math.min(maxRows, select.getLimit());
        if (!select.getOrderBy().isEmpty()) {
            List<String[]> rows = new ArrayList<>();
            for (List<String[]> page = pages.next(); page != null; page = pages.next()) {
                rows.addAll(page);
            }
            rows.sort(order);
            List<String[]> result = new ArrayList<>();
            for (int i = offset; i < rows.size() && (limit < 0 || i < offset + limit); i++) {
                result.add(project(rows.get(i), picks));
            }
            return new QueryResult(columns, result, null);
        }
        return new QueryResult(columns, new ArrayList<>(), new QueryResult.PageSource() {
            private int skipped;
            private int taken;

            @Override
            public List<String[]> nextPage() throws MetadataException {
                if (limit >= 0 && taken >= limit) {
                    pages.close();
                    return null;
                }
                List<String[]> page = pages.next();
                if (page == null) {
                    return null;
                }
                List<String[]> result = new ArrayList<>();
                for (String[] row : page) {
                    if (skipped < offset) {
                        skipped++;
                    } else if (limit < 0 || taken < limit) {
                        result.add(project(row, picks));
                        taken++;
                    }
                }
                return result;
            }

            @Override
            public void close() throws MetadataException {
                pages.close();
            }
        }).open();
    }

    private QueryResult count(Pages pages) throws MetadataException {
        Selection count = (Selection) select.getProjections().get(0);
        Expression argument = count.getArguments().isEmpty() ? null : count.getArguments().get(0);
        Integer position = argument instanceof ColumnRef ? positions.get(((ColumnRef) argument).getName().toLowerCase()) : null;
        int total = 0;
        for (List<String[]> page = pages.next(); page != null; page = pages.next()) {
            for (String[] row : page) {
                total += position == null || row[position] != null ? 1 : 0;
            }
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {String.valueOf(total)});
        return new QueryResult(List.of(new Column(count.getAlias(), Types.INTEGER, 0)), rows, null);
    }

    private int position(String name) throws MetadataException {
        Integer position = positions.get(name.toLowerCase());
        if (position == null) {
            throw ErrorBuilder.create(0, ErrorCategory.SQL, "The column {0} does not exist in the table {1}.", new Object[] {name, table.getName()});
        }
        return position;
    }

    private Comparator<String[]> order() throws MetadataException {
        Comparator<String[]> order = (a, b) -> 0;
        for (OrderItem item : select.getOrderBy()) {
            int position = position(item.getName());
            int type = all.get(position).getDataType();
            Comparator<String[]> byColumn = (a, b) -> a[position] == null ? (b[position] == null ? 0 : -1)
                    : b[position] == null ? 1 : ConditionEvaluator.compare(a[position], b[position], type);
            order = order.thenComparing(item.isDescending() ? byColumn.reversed() : byColumn);
        }
        return order;
    }

    private static String[] project(String[] row, List<Integer> picks) {
        String[] values = new String[picks.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row[picks.get(i)];
        }
        return values;
    }

    /** The pages the op gives, rows over all columns, with the conditions the driver applies. */
    private class Pages {
        private final String op;
        private final OperationRequest opRequest;
        private final List<Expression> conditions;
        private List<String[]> rows;
        private final ConditionEvaluator evaluator = new ConditionEvaluator(table);
        private String token;
        private boolean started;

        Pages(String op, OperationRequest opRequest, List<Expression> conditions) {
            this.op = op;
            this.opRequest = opRequest;
            this.conditions = conditions;
        }

        /** One page of rows already read, such as the cache's. */
        Pages(List<String[]> rows) {
            this(null, null, local);
            this.rows = rows;
        }

        List<String[]> next() throws MetadataException {
            if (started && token == null) {
                return null;
            }
            if (rows != null) {
                started = true;
                List<String[]> page = new ArrayList<>();
                for (String[] values : rows) {
                    if (evaluator.matches(conditions, name -> values[positions.get(name.toLowerCase())])) {
                        page.add(values);
                    }
                }
                return page;
            }
            ConnectorProperties context = dataSource.context(table.getName(), opRequest);
            dataSource.setInputs(context, script, select.getWhere());
            if (token != null) {
                context.getInputRecord().setValue("rows@next", token);
            }
            started = true;
            List<OutputRow> rows = dataSource.run(op, context);
            token = ((PageProvider) context.get("pageprovider")).nextPage();
            List<String[]> page = new ArrayList<>();
            for (OutputRow row : rows) {
                String[] values = DataSource.values(row, all);
                if (evaluator.matches(conditions, name -> values[positions.get(name.toLowerCase())])) {
                    page.add(values);
                }
            }
            return page;
        }

        /** Lets go of the pages not read: a cursor left open is deleted. */
        void close() throws MetadataException {
            if (token != null && ConfigUtil.split(token, "|").length > 2) {
                ConnectorProperties context = dataSource.context("sys_resultset_close", null);
                context.getInputRecord().setValue("pagetoken#", token);
                dataSource.run("kintoneadoDeleteCursor", context);
            }
            token = null;
        }
    }
}

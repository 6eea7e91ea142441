/*
 * Query filter that decides which parts of a query or write operation can be handled, using the
 * table's API type, table and column metadata, and per-column operator lists. For UPDATE and
 * DELETE, authorizeOperation returns Complete only when every assigned value is a constant and the
 * WHERE clause is an AND chain of permitted comparisons on unique or key columns, with exactly one
 * counted match, or two on subtables. For queries, initQuery stores the table name, the query and
 * its metadata in fields that allowsExpression, filterExpression and filterProjection read
 * afterwards, and each initQuery call overwrites them. resolveRestriction classifies a field by
 * two fixed maps of table names to field names. uniqueMatchCount is shared state between
 * checkOperators and matchesUniqueFilter.
 */
package ZenriRa;

import java.util.Hashtable;

public class ObjectPermissionFilter extends QueryFilterBase {
    /**
     * Column set of the current query's table, used by filterExpression to resolve comparisons;
     * null when loading it threw ItemException.
     */
    private TableInfo tableInfo;
    private String tableName;
    /**
     * Lower-case table name to the field names that make resolveRestriction return an Ultimate
     * restriction.
     */
    private final Hashtable<String, String[]> ultimateTables = new Hashtable();
    /**
     * Lower-case table name to the field names that give a RestrictedIn restriction with 100;
     * resolveRestriction checks this map before ultimateTables.
     */
    private final Hashtable<String, String[]> restrictedTables = new Hashtable();
    /**
     * Reset by checkOperators, then raised by matchesUniqueFilter for each permitted comparison on
     * a unique or key column other than Revision.
     */
    private int uniqueMatchCount = 0;
    /**
     * Table-level properties of the current query's table; filterProjection reads IsSubtable from
     * it.
     */
    private TableInfo tableMeta;
    /**
     * UseCursor setting for the current query, false when absent or when loading failed.
     */
    private boolean useCursor;
    /**
     * Current query; filterProjection inspects its projections and WHERE clause.
     */
    private SqlStatement request;

    /**
     * Keys are lower-case because resolveRestriction looks them up with tableName.toLowerCase().
     */
    public ObjectPermissionFilter() {
        this.ultimateTables.put("comments", new String[]{"appid", "recordid"});
        this.ultimateTables.put("space", new String[]{"id"});
        this.ultimateTables.put("spacemembers", new String[]{"id"});
        this.ultimateTables.put("actionsettings", new String[]{"appid", "lang"});
        this.ultimateTables.put("actionsettingsentities", new String[]{"appid", "lang"});
        this.ultimateTables.put("actionsettingsmappings", new String[]{"appid", "lang"});
        this.ultimateTables.put("apppermissions", new String[]{"appid"});
        this.ultimateTables.put("fieldpermissions", new String[]{"appid"});
        this.ultimateTables.put("fieldpermissionsentities", new String[]{"appid"});
        this.ultimateTables.put("formfields", new String[]{"appid", "lang"});
        this.ultimateTables.put("formlayout", new String[]{"appid"});
        this.ultimateTables.put("formlayoutfields", new String[]{"appid"});
        this.ultimateTables.put("generalnotifications", new String[]{"appid"});
        this.ultimateTables.put("generalsettings", new String[]{"appid", "lang"});
        this.ultimateTables.put("graphsettings", new String[]{"appid", "lang"});
        this.ultimateTables.put("perrecordnotifications", new String[]{"appid", "lang"});
        this.ultimateTables.put("perrecordnotificationstargets", new String[]{"appid", "lang"});
        this.ultimateTables.put("processmanagement", new String[]{"appid", "lang"});
        this.ultimateTables.put("processmanagementactions", new String[]{"appid", "lang"});
        this.ultimateTables.put("recordpermissions", new String[]{"appid", "lang"});
        this.ultimateTables.put("recordpermissionsentities", new String[]{"appid", "lang"});
        this.ultimateTables.put("remindernotifications", new String[]{"appid", "lang"});
        this.ultimateTables.put("remindernotificationstargets", new String[]{"appid", "lang"});
        this.ultimateTables.put("views", new String[]{"appid", "lang"});
        this.ultimateTables.put("usergroups", new String[]{"usercode"});
        this.ultimateTables.put("userdepartments", new String[]{"usercode"});
        this.restrictedTables.put("users", new String[]{"id", "code"});
    }

    /**
     * Only UPDATE and DELETE are checked, each against its own column property of permitted
     * operators; any other type gets Status.None.
     */
    @Override
    public Outcome authorizeOperation(RequestContext requestContext) throws Exception {
        OperationRequest operationRequest = requestContext.getRequest();
        OperationType operationType = operationRequest.getType();
        if (operationType == OperationType.UPDATE) {
            return this.checkOperators(operationRequest, "other:supportedUpdateOperators");
        } else if (operationType == OperationType.DELETE) {
            return this.checkOperators(operationRequest, "other:supportedDeleteOperators");
        }
        return new OperationResult(Status.None);
    }

    /**
     * The table name and query are stored before the try block, so allowsExpression and
     * filterProjection have them even when metadata loading fails.
     */
    @Override
    protected Outcome initQuery(SqlStatement query) {
        this.tableName = query.getTable().getName();
        this.request = query;
        // An ItemException is swallowed. Any field not yet assigned stays null (useCursor false),
        // not a value of an earlier query; filterProjection checks tableMeta for null.
        this.tableMeta = null;
        this.tableInfo = null;
        this.useCursor = false;
        try {
            this.tableMeta = ConfigParser.getTableInfo(this.settings, this.tableName, true);
            this.tableInfo = ConfigParser.getColumnSet((Connection) this.settings.get("connection"), query.getTable().getName());
            this.useCursor = ConfigUtil.toBoolean(this.settings.getProperty("UseCursor"), false);
        } catch (ItemException ex) {
        }

        // The base call comes after every field is set, so any of this class's checks that it runs
        // see the current query's state.
        return super.initQuery(query);
    }

    /**
     * Any table whose parsed API type is not APPS, COMMENTS, USERS or DYNAMIC rejects every
     * expression, whatever the base decides.
     */
    @Override
    protected boolean allowsExpression(Expression expression) {
        AppKinds.ApiType apiType = AppKinds.parseApiType(this.tableName);
        boolean isSupported = apiType == AppKinds.ApiType.APPS ||
                apiType == AppKinds.ApiType.COMMENTS ||
                apiType == AppKinds.ApiType.USERS ||
                apiType == AppKinds.ApiType.DYNAMIC;
        return isSupported && super.allowsExpression(expression);
    }

    @Override
    protected boolean filterExpression(Expression expression, FilterContext filterContext) {
        // Negated comparisons, and anything that is not a Comparison, go to the base; only plain
        // comparisons are decided here.
        if (!(expression instanceof NegatedComparison) && expression instanceof Comparison) {
            Comparison comparison = (Comparison) expression;
            ComparisonOperator operator = ComparisonOperator.of(comparison.getOperator());
            Resolution column = new Resolution();
            Resolution value = new Resolution();

            boolean isPermittedOperator;
            try {
                // On a false return or an ItemException the comparison is rejected without being
                // marked unsupported.
                if (!ConfigParser.resolveComparison(comparison, column,
                        value, this.tableInfo, operator, null)) {
                    return false;
                }

                // The starting verdict is whether the column's other:supportedoperators list
                // allows this operator; the LIKE and null-check rules below can override it.
                isPermittedOperator = ConfigParser.supportsOperator(
                        column.getColumn().getProperty("other:supportedoperators"), operator);
            } catch (ItemException e) {
                return false;
            }

            // A LIKE pattern with an inner wildcard, or any '_', cannot be evaluated server-side
            String likeValue = value.value;
            // The first and last characters are stripped, so "%abc%" checks "abc" and passes,
            // while "%a%c%" checks "a%c" and fails. A shorter value has no inner wildcard.
            if (operator == ComparisonOperator.LIKE && likeValue != null && (likeValue.indexOf('_') >= 0 || likeValue.length() > 2 && ConfigUtil.contains(
                    likeValue.substring(1, likeValue.length() - 1), "%", false))) {
                isPermittedOperator = false;
            } else if ((operator == ComparisonOperator.IS || operator == ComparisonOperator.IS_NOT)
                    && ConfigUtil.isEmpty(likeValue)) {
                // QueryBuilder sends a null check as IN ("") or = "" (NOT IN or !=), so only where
                // the column takes one of them
                String[] operators = ConfigUtil.split(column.getColumn().getProperty("other:supportedoperators"), ",");
                // With a supported list of "=,IN", IS is permitted and IS_NOT is not; an IS or
                // IS_NOT with a non-empty value keeps the verdict from the list.
                isPermittedOperator = operator == ComparisonOperator.IS ? ConfigUtil.inArray(operators, "IN") || ConfigUtil.inArray(operators, "=")
                        : ConfigUtil.inArray(operators, "NOT_IN") || ConfigUtil.inArray(operators, "!=");
            }

            // For IN only the right-hand value list is marked unsupported; for other operators the
            // whole comparison is marked, both in the WHERE placement.
            if (!isPermittedOperator) {
                if (operator == ComparisonOperator.IN) {
                    this.markUnsupported(comparison.getRight(), Placement.Where);
                } else {
                    this.markUnsupported(expression, Placement.Where);
                }
            }
            return isPermittedOperator;
        }
        return super.filterExpression(expression, filterContext);
    }

    @Override
    protected Object resolveRestriction(Comparison comparison, ColumnRef fieldRef, String tableName)
            throws ItemException {
        // The lower-case table name is the map key. A restriction applies only when the field
        // appears in that key's listed names.
        String fieldName = ConfigUtil.normalize(fieldRef.getName());
        // For example, a listed field of users gives RestrictedIn with 100, a listed field of
        // comments gives Ultimate with -1, and an unlisted table or field gives None with -1.
        String tableKey = tableName.toLowerCase();
        if (this.restrictedTables.containsKey(tableKey) &&
                ConfigUtil.inArray(this.restrictedTables.get(tableKey), fieldName, true)) {
            return new Restriction(Restriction.Kind.RestrictedIn, 100);
        } else if (this.ultimateTables.containsKey(tableKey) &&
                ConfigUtil.inArray(this.ultimateTables.get(tableKey), fieldName, true)) {
            return new Restriction(Restriction.Kind.Ultimate, -1);
        }
        return new Restriction(Restriction.Kind.None, -1);
    }

    /**
     * Returns Complete only when the WHERE clause identifies rows through enough unique matches
     * and every assigned value is a constant; otherwise it returns Status.None.
     */
    private OperationResult checkOperators(OperationRequest operationRequest, String propertyName)
            throws ItemException {
        String tableName = operationRequest.getDefinition().getTable().getName();
        TableInfo tableInfo = ConfigParser.getTableInfo(this.settings, tableName, false);
        boolean allColumnsAreConstants = this.allFieldsSimple(operationRequest);
        boolean isSubtable = ConfigUtil.toBoolean(tableInfo.getProperty("IsSubtable"), false);
        // Subtable rows need two unique key matches, other tables one, counted for this statement
        this.uniqueMatchCount = 0;
        boolean isProperOperator = this.matchesUniqueFilter(operationRequest.getDefinition().getWhere(),
                tableName, propertyName) &&
                (isSubtable && this.uniqueMatchCount == 2 || !isSubtable && this.uniqueMatchCount == 1);
        // A non-constant assigned value, such as a column reference, gives None even when the
        // WHERE clause qualifies.
        if (isProperOperator && allColumnsAreConstants) {
            return new OperationResult(Status.Complete);
        }
        return new OperationResult(Status.None);
    }

    /**
     * True when every projected expression is a ConstantValue; an empty projection list also gives
     * true.
     */
    private boolean allFieldsSimple(OperationRequest operationRequest) {
        for (Projection projection : operationRequest.getDefinition().getProjections()) {
            if (!(projection.getExpression() instanceof ConstantValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recurses through AND conjunctions. OR, a null or other expression, a comparison without a
     * column on the left, or an unknown column yields false, and through && that false fails the
     * whole filter.
     */
    private boolean matchesUniqueFilter(Expression expression, String tableName, String propertyName)
            throws ItemException {
        if (expression instanceof Conjunction) {
            Conjunction conjunction = (Conjunction) expression;
            if (conjunction.getOperator() == LogicalOperator.And) {
                return this.matchesUniqueFilter(conjunction.getLeft(), tableName, propertyName)
                        && this.matchesUniqueFilter(conjunction.getRight(), tableName, propertyName);
            }
        } else if (expression instanceof Comparison) {
            Comparison comparison = (Comparison) expression;
            ComparisonOperator operator = ComparisonOperator.of(comparison.getOperator());
            if (comparison.getLeft() instanceof ColumnRef) {
                ColumnRef columnRef = (ColumnRef) comparison.getLeft();
                // An unqualified column reference falls back to the statement's table name.
                String cleanTableName = ConfigUtil.defaultIfEmpty(columnRef.getTableName(), tableName);
                String columnName = columnRef.getColumnName();
                Column column = ConfigParser.findColumn(cleanTableName, columnName,
                        ConfigParser.getColumnSet((Connection) this.settings.get("connection"), tableName));
                if (column == null) {
                    return false;
                }
                String supportedOperators = column.getProperty(propertyName);

                // A comparison qualifies only if it is not negated, its right side is not an
                // Aggregate, and its column is marked unique, is a key, or is named Revision.
                if (!(comparison instanceof NegatedComparison)
                        && !(comparison.getRight() instanceof Aggregate)
                        && (ConfigUtil.equalsIgnoreCase(column.getProperty("other:isunique"), "true")
                        || column.isKey() || ConfigUtil.equalsIgnoreCase(columnName, "Revision"))) {
                    // A non-key column must list operators under the given property; a key column
                    // is checked by supportsOperator even when its list is empty.
                    if (column.isKey() || !ConfigUtil.isEmpty(supportedOperators)) {
                        boolean isValidOperator = ConfigParser.supportsOperator(supportedOperators, operator);
                        // A permitted Revision comparison passes but adds nothing to the count, so
                        // id = 5 AND Revision = 3 counts 1 when id is a key.
                        if (!ConfigUtil.equalsIgnoreCase(columnName, "Revision") && isValidOperator) {
                            ++this.uniqueMatchCount;
                        }

                        return isValidOperator;
                    }
                    return false;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Claims only SELECT COUNT(*) without a WHERE clause, on a DYNAMIC table that is not a
     * subtable, when UseCursor is on and metadata loaded. Every other projection goes to the base.
     */
    @Override
    protected boolean filterProjection(Projection projection, FilterContext filterContext) {
        return AppKinds.parseApiType(this.tableName) == AppKinds.ApiType.DYNAMIC
                && this.tableMeta != null
                && !ConfigUtil.toBoolean(this.tableMeta.getProperty("IsSubtable"), false)
                && this.useCursor
                && this.request.getProjections().size() == 1
                && this.request.getWhere() == null
                && projection instanceof Selection
                && ConfigUtil.equalsIgnoreCase(projection.getName(), "COUNT")
                && ((Selection) this.request.getProjections().get(0)).getArguments().size() == 1
                && ((Selection) this.request.getProjections().get(0)).getArguments().get(0) instanceof Wildcard
                ? true : super.filterProjection(projection, filterContext);
    }
}

package ZenriRa;

import java.util.List;

/**
 * Decides what of a statement the service is given. The base hands AND chains to
 * filterExpression part by part and keeps every other kind of condition for the driver; a
 * subclass says which comparisons, projections and whole writes the service can take.
 */
public abstract class QueryFilterBase {
    protected ConnectorProperties settings;
    private FilterContext context;

    /** The parts of a statement's WHERE the driver must apply itself. */
    List<Expression> filter(ConnectorProperties settings, SqlStatement query) {
        this.settings = settings;
        this.context = new FilterContext();
        initQuery(query);
        Expression where = query.getWhere();
        if (where != null && !allowsExpression(where)) {
            keepRestricted(where, query.getTable().getName());
        } else if (where != null) {
            filterPart(where);
        }
        return context.unsupported;
    }

    /**
     * Where the table takes no filters of its own, an AND chain still sends the comparisons its
     * restrictions require (such as the app of a settings table); the rest is the driver's.
     */
    private void keepRestricted(Expression where, String table) {
        if (where instanceof Conjunction && ((Conjunction) where).getOperator() == LogicalOperator.And) {
            keepRestricted(((Conjunction) where).getLeft(), table);
            keepRestricted(((Conjunction) where).getRight(), table);
            return;
        }
        try {
            if (where instanceof Comparison && ((Comparison) where).getLeft() instanceof ColumnRef
                    && ((Restriction) resolveRestriction((Comparison) where, (ColumnRef) ((Comparison) where).getLeft(), table)).isRestricted()) {
                return;
            }
        } catch (ItemException ex) {
            // an unresolved restriction leaves the condition to the driver
        }
        markUnsupported(where, Placement.Where);
    }

    /** Filters one part; a part refused without saying which of it is unsupported is kept whole. */
    private boolean filterPart(Expression expression) {
        int marked = context.unsupported.size();
        boolean taken = filterExpression(expression, context);
        if (!taken && context.unsupported.size() == marked) {
            markUnsupported(expression, Placement.Where);
        }
        return taken;
    }

    /** Whether the service can answer a projection (such as COUNT(*)) itself. */
    boolean takesProjection(Projection projection) {
        return filterProjection(projection, context);
    }

    public Outcome authorizeOperation(RequestContext requestContext) throws Exception {
        return new OperationResult(Status.None);
    }

    protected Outcome initQuery(SqlStatement query) {
        return new OperationResult(Status.None);
    }

    protected boolean allowsExpression(Expression expression) {
        return true;
    }

    protected boolean filterExpression(Expression expression, FilterContext filterContext) {
        if (expression instanceof Conjunction && ((Conjunction) expression).getOperator() == LogicalOperator.And) {
            boolean left = filterPart(((Conjunction) expression).getLeft());
            boolean right = filterPart(((Conjunction) expression).getRight());
            return left && right;
        }
        markUnsupported(expression, Placement.Where);
        return false;
    }

    protected Object resolveRestriction(Comparison comparison, ColumnRef fieldRef, String tableName) throws ItemException {
        return new Restriction(Restriction.Kind.None, -1);
    }

    protected boolean filterProjection(Projection projection, FilterContext filterContext) {
        return false;
    }

    protected void markUnsupported(Expression expression, Placement placement) {
        context.unsupported.add(expression);
    }
}

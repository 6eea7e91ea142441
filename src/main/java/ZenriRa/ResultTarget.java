package ZenriRa;

/**
 * Holds a query target and reports whether it is still open.
 */

class ResultTarget extends ContextObject implements TargetAware {
    private QueryTarget target;
    public ResultTarget(Context ctx) {
        super(ctx);
    }

    public void setTarget(QueryTarget target) {
        this.target = target;
    }

    @Override
    protected boolean isAvailable() {
        return target != null && !target.isClosed();
    }
}

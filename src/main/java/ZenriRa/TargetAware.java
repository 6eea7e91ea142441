package ZenriRa;

/**
 * Takes the query target it works on.
 */
interface TargetAware {
    void setTarget(QueryTarget target);
}

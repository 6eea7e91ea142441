package ZenriRa;

/**
 * Turns a projection into a condition on rows, where it can.
 */
interface RowFilter {
    Expression toExpression(Projection projection, RequestScope requestScope) throws Exception;

    boolean canHandle(Projection projection, RequestScope requestScope);
}

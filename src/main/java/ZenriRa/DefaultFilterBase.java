/*
 * Partial RowFilter whose defaults accept nothing: canHandle returns false and toExpression
 * returns null.
 */
package ZenriRa;

abstract class DefaultFilterBase implements RowFilter {
    public Expression toExpression(Projection projection, RequestScope requestScope) throws Exception {
        return null;
    }

    public boolean canHandle(Projection projection, RequestScope requestScope) {
        return false;
    }
}

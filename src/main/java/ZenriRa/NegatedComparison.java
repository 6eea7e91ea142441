package ZenriRa;

/**
 * A NOT LIKE comparison: it has no server-side form, so filters leave it to the client.
 */
public class NegatedComparison extends Comparison {
    public NegatedComparison(Expression left, String operator, Expression right) {
        super(left, operator, right);
    }
}

/*
 * Represents one logical node of a condition tree, joining two sub-expressions with an operator;
 * the parts are fixed at construction and only read afterwards.
 */
package ZenriRa;

/**
 * Two conditions joined by AND or OR.
 */
public class Conjunction extends Expression {
    private final LogicalOperator operator;
    private final Expression left;
    private final Expression right;

    /**
     * Arguments are stored as given, null included.
     */
    public Conjunction(LogicalOperator operator, Expression left, Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public LogicalOperator getOperator() {
        return this.operator;
    }

    public Expression getLeft() {
        return this.left;
    }

    public Expression getRight() {
        return this.right;
    }
}

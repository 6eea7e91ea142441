package ZenriRa;

/**
 * left operator right. The operator is spelled =, <>, !=, <, >, <=, >=, IN, NOT IN, LIKE,
 * NOT LIKE, IS or IS NOT; the right side of IN is an Aggregate.
 */
public class Comparison extends Expression {
    private final Expression left;
    private final String operator;
    private final Expression right;

    public Comparison(Expression left, String operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public String getOperator() {
        return this.operator;
    }

    public Expression getLeft() {
        return this.left;
    }

    public Expression getRight() {
        return this.right;
    }
}

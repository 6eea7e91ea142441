/*
 * Holds one operand expression, set at construction and returned by getOperand.
 */
package ZenriRa;

/**
 * NOT applied to a condition.
 */
public class Negation extends Expression {
    private final Expression operand;

    public Negation(Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return this.operand;
    }
}

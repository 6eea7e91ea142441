/*
 * Holds the constant values of an IN list; getItems returns the array as held.
 */
package ZenriRa;

/**
 * The value list of IN (...).
 */
public class Aggregate extends Expression {
    private final ConstantValue[] items;

    public Aggregate(ConstantValue[] items) {
        this.items = items;
    }

    public ConstantValue[] getItems() {
        return this.items;
    }
}

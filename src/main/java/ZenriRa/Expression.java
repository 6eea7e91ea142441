package ZenriRa;

/**
 * A node of a parsed WHERE clause, projection or value.
 */
public abstract class Expression {
}

package ZenriRa;

/**
 * The operator joining the two sides of a Conjunction.
 */
public enum LogicalOperator {
    And,
    Or
}

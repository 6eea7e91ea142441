package ZenriRa;

/**
 * The comparison operators by their SQL spelling, as Comparison.getOperator() gives them.
 */
public enum ComparisonOperator {
    EQUALS("="),
    NOT_EQUALS("<>"),
    BANG_EQUALS("!="),
    LESS("<"),
    GREATER(">"),
    LESS_OR_EQUALS("<="),
    GREATER_OR_EQUALS(">="),
    IN("IN"),
    NOT_IN("NOT IN"),
    LIKE("LIKE"),
    NOT_LIKE("NOT LIKE"),
    IS("IS"),
    IS_NOT("IS NOT");

    private final String spelling;

    ComparisonOperator(String spelling) {
        this.spelling = spelling;
    }

    /**
     * The operator spelled so, in any case, with _ read as a space (as in the NOT_IN of
     * other:supportedoperators lists); null when there is none.
     */
    public static ComparisonOperator of(String spelling) {
        for (ComparisonOperator operator : values()) {
            if (operator.spelling.equalsIgnoreCase(spelling.trim().replace('_', ' '))) {
                return operator;
            }
        }
        return null;
    }
}

package ZenriRa;

/**
 * One item of a select list, or one column/value pair of INSERT, UPDATE, UPSERT or EXEC (name
 * is the column or parameter, the expression its value).
 */
public class Projection {
    private final String name;
    private final String alias;
    private final Expression expression;

    public Projection(String name, String alias, Expression expression) {
        this.name = name;
        this.alias = alias;
        this.expression = expression;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The alias, or the name when none was given.
     */
    public String getAlias() {
        return this.alias == null ? this.name : this.alias;
    }

    public Expression getExpression() {
        return this.expression;
    }
}

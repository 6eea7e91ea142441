package ZenriRa;

import java.util.List;

/**
 * A function applied to its arguments, such as COUNT(*); the name is the function's.
 */
public class FunctionExpression extends Expression {
    private final String name;
    private final List<Expression> arguments;

    public FunctionExpression(String name, List<Expression> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return this.name;
    }

    public List<Expression> getArguments() {
        return this.arguments;
    }
}

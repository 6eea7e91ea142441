package ZenriRa;

import java.util.List;

/**
 * A function in a select list, such as COUNT(*); the name is the function's, in upper case.
 */
public class Selection extends Projection {
    private final List<Expression> arguments;

    public Selection(String name, String alias, List<Expression> arguments) {
        super(name, alias, null);
        this.arguments = arguments;
    }

    public List<Expression> getArguments() {
        return this.arguments;
    }
}

package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * Column types and function calls as SQL writes them, and a column type as it is read.
 */
final class SqlHelper {
    private SqlHelper() {
    }

    /** TYPE, TYPE(length) or TYPE(length,scale); a length or scale of 0 is left out. */
    static String formatDataType(String type, int length, int scale) {
        if (length <= 0) {
            return type;
        }
        return type + "(" + length + (scale > 0 ? "," + scale : "") + ")";
    }

    /** Reads a type name and the numbers in parentheses after it; the options are not read. */
    static DataTypeSpec parseDataType(TokenStream tokens, Object options) throws Exception {
        String type = tokens.nextToken().getText();
        List<Integer> args = new ArrayList<Integer>();
        if (tokens.peek().matches("(")) {
            do {
                tokens.nextToken();
                args.add(Integer.valueOf(tokens.nextToken().getText()));
            } while (tokens.peek().matches(","));
            tokens.expectToken(")");
        }
        int[] numbers = new int[args.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = args.get(i);
        }
        return new DataTypeSpec(type, numbers);
    }

    /** name(arguments); NEGATE, which SQL has no function for, becomes a minus sign. */
    static String formatExpression(FunctionExpression function, SqlGenerator generator) throws Exception {
        StringBuilder args = new StringBuilder();
        for (Expression argument : function.getArguments()) {
            args.append(args.length() == 0 ? "" : ", ").append(generator.format(argument));
        }
        return ConfigUtil.equalsIgnoreCase(function.getName(), "NEGATE") ? "-(" + args + ")" : function.getName() + "(" + args + ")";
    }
}

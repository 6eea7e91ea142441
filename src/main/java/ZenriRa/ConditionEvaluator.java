/*
 * Filters rows locally against a parsed WHERE condition. test recurses through AND, OR and NOT
 * nodes with SQL's three-valued logic and evaluates each comparison against the row function,
 * looking columns up in the table given at construction. compare orders two texts by the column's
 * SQL type and falls back to plain text order whenever parsing fails.
 */
package ZenriRa;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.Instant;
import java.util.List;
import java.util.function.Function;

/**
 * Applies a WHERE condition to a row the service returned, comparing values as their column's
 * SQL type says. A condition on an input (pseudo column) holds: the service took it as an input.
 */
class ConditionEvaluator {
    private final TableInfo table;

    ConditionEvaluator(TableInfo table) {
        this.table = table;
    }

    /** Whether the row, read by column name, meets every condition in the list. */
    boolean matches(List<Expression> conditions, Function<String, String> row) throws MetadataException {
        // An empty list matches every row. A condition whose result is null rejects the row just
        // as FALSE does.
        for (Expression condition : conditions) {
            if (!Boolean.TRUE.equals(test(condition, row))) {
                return false;
            }
        }
        return true;
    }

    /** True, false, or null when a value compared is null (SQL's unknown). */
    private Boolean test(Expression e, Function<String, String> row) throws MetadataException {
        if (e instanceof Conjunction) {
            Boolean left = test(((Conjunction) e).getLeft(), row);
            Boolean right = test(((Conjunction) e).getRight(), row);
            if (((Conjunction) e).getOperator() == LogicalOperator.And) {
                // Both sides are always evaluated. AND of unknown and FALSE is FALSE, and AND of
                // unknown and TRUE is unknown.
                return Boolean.FALSE.equals(left) || Boolean.FALSE.equals(right) ? Boolean.FALSE : left == null || right == null ? null : Boolean.TRUE;
            }
            return Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right) ? Boolean.TRUE : left == null || right == null ? null : Boolean.FALSE;
        }
        if (e instanceof Negation) {
            Boolean operand = test(((Negation) e).getOperand(), row);
            return operand == null ? null : !operand;
        }
        if (e instanceof Aggregate) {
            return true;
        }
        Comparison c = (Comparison) e;
        Expression left = c.getLeft();
        Expression right = c.getRight();
        String operator = c.getOperator();
        // Puts the column on the left, so 5 < age becomes age > 5. The '#' lets < and > trade
        // places; <> turns into ><, which no case names, so it lands on the not-equal default.
        if (!(left instanceof ColumnRef) && right instanceof ColumnRef) {
            left = right;
            right = c.getLeft();
            operator = operator.replace('<', '#').replace('>', '<').replace('#', '>');
        }
        // Two constants (WHERE 1 = 1) compare as they are: as numbers where they are numbers.
        Column column = left instanceof ColumnRef ? table.column(((ColumnRef) left).getName()) : new Column(null, Types.DECIMAL, 0);
        if (ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false)) {
            return true;
        }
        // The row is read by the table's own column name, not by the spelling used in the query.
        String value = left instanceof ColumnRef ? row.apply(column.getName()) : text(left);
        boolean empty = value == null || value.isEmpty();
        switch (operator) {
            // IS and IS NOT ignore the right side and treat null and the empty string alike, so
            // they never give unknown.
            case "IS":
                return empty;
            case "IS NOT":
                return !empty;
            case "IN":
            case "NOT IN":
                if (value == null) {
                    return null;
                }
                boolean found = false;
                for (ConstantValue item : ((Aggregate) right).getItems()) {
                    found |= compare(value, item.getValue().getString(null), column.getDataType()) == 0;
                }
                // NOT IN is true exactly when no item compared equal under the column's type.
                return found == operator.equals("IN");
            case "LIKE":
            case "NOT LIKE":
                String pattern = text(right);
                if (value == null || pattern == null) {
                    return null;
                }
                return like(value, pattern) == operator.equals("LIKE");
            default:
                // A column on the right is also read from the row, but it is compared by the left
                // column's type.
                String other = right instanceof ColumnRef ? row.apply(table.column(((ColumnRef) right).getName()).getName()) : text(right);
                if (value == null || other == null) {
                    return null;
                }
                int order = compare(value, other, column.getDataType());
                switch (operator) {
                    case "=":
                        return order == 0;
                    case "<":
                        return order < 0;
                    case ">":
                        return order > 0;
                    case "<=":
                        return order <= 0;
                    case ">=":
                        return order >= 0;
                    default:
                        return order != 0;
                }
        }
    }

    private static String text(Expression constant) {
        return constant instanceof ConstantValue ? ((ConstantValue) constant).getValue().getString(null) : null;
    }

    /** SQL LIKE with '%' and '_', without case, as the service's like is. */
    private static boolean like(String value, String pattern) {
        // (?is) makes the match case-blind and lets % span line breaks. Every other character is
        // quoted, and matches needs the whole value, so a_c% matches ABCd but not xABC.
        StringBuilder regex = new StringBuilder("(?is)");
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return value.matches(regex.toString());
    }

    /** Orders two values: as numbers, instants or booleans where the type and text allow, else as text. */
    static int compare(String a, String b, int sqlType) {
        try {
            switch (sqlType) {
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.DECIMAL:
                case Types.DOUBLE:
                    // BigDecimal.compareTo ignores scale, so 1.0 equals 1. A value that fails to
                    // parse falls back to text order, where 10 sorts before 9.
                    return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
                case Types.TIMESTAMP:
                    return instant(a).compareTo(instant(b));
                case Types.BOOLEAN:
                    return Boolean.compare(ConfigUtil.toBoolean(a, false) || a.equals("1"), ConfigUtil.toBoolean(b, false) || b.equals("1"));
                default:
                    return a.compareTo(b);
            }
        } catch (RuntimeException | MetadataException ex) {
            return a.compareTo(b);
        }
    }

    private static Instant instant(String text) throws MetadataException {
        return DateValue.parse(text).toInstant();
    }
}

// Stand-in for the Kintone REST service: reads and evaluates the Kintone record query language (conditions, order by, limit, offset).
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import standin.KintoneStandIn.ApiError;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * One parsed query: {@code cond [order by f [asc|desc], ...] [limit n] [offset n]}. A condition is {@code f op value}
 * (= != &lt; &gt; &lt;= &gt;=), {@code f [not] in (v, ...)} or {@code f [not] like "text"} (substring), joined by and/or and
 * grouped with parentheses. A field with several values (check boxes, users, a subtable's column) matches when
 * any of them does.
 */
final class KintoneQuery {
    /** What a query needs of an app: the type of a field code (null when there is none) and a record's values for it. */
    interface Fields {
        String type(String code);

        List<String> values(JsonNode record, String code);
    }

    private static final Set<String> NUMBERS = Set.of("NUMBER", "CALC", "RECORD_NUMBER", "__ID__", "__REVISION__");
    private static final Set<String> TIMES = Set.of("DATETIME", "CREATED_TIME", "UPDATED_TIME");
    private static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]z");

    final Predicate<JsonNode> where;
    final Comparator<JsonNode> order;
    final Integer limit;
    final int offset;
    private final Fields fields;
    private final List<String> tokens = new ArrayList<>();
    private int pos;

    KintoneQuery(String query, Fields fields) {
        this.fields = fields;
        lex(query == null ? "" : query);
        where = pos < tokens.size() && !peek("order") && !peek("limit") && !peek("offset") ? or() : r -> true;
        Comparator<JsonNode> sort = null;
        if (accept("order")) {
            expect("by");
            do {
                Comparator<JsonNode> by = sortBy(field());
                if (accept("desc")) {
                    by = by.reversed();
                } else {
                    accept("asc");
                }
                sort = sort == null ? by : sort.thenComparing(by);
            } while (accept(","));
        }
        order = sort != null ? sort : sortBy("$id").reversed();
        Integer lim = null;
        int off = 0;
        while (pos < tokens.size()) {
            boolean isLimit = accept("limit");
            if (!isLimit && !accept("offset") || pos >= tokens.size() || !tokens.get(pos).matches("[0-9]{1,9}")) {
                throw syntax();
            }
            lim = isLimit ? Integer.valueOf(tokens.get(pos)) : lim;
            off = isLimit ? off : Integer.parseInt(tokens.get(pos));
            pos++;
        }
        if (lim != null && lim > 500) {
            throw KintoneStandIn.bad("limit: must be 500 or less.");
        }
        limit = lim;
        offset = off;
    }

    /** The records that match, in the query's order. */
    List<JsonNode> select(Iterable<JsonNode> records) {
        List<JsonNode> found = new ArrayList<>();
        records.forEach(r -> {
            if (where.test(r)) {
                found.add(r);
            }
        });
        found.sort(order);
        return found;
    }

    /** The query's offset and limit (or {@code otherwise} when it has none) applied to what {@link #select} found. */
    List<JsonNode> page(List<JsonNode> found, int otherwise) {
        int from = Math.min(offset, found.size());
        return found.subList(from, from + Math.min(found.size() - from, limit != null ? limit : otherwise));
    }

    private Predicate<JsonNode> or() {
        Predicate<JsonNode> p = and();
        return accept("or") ? p.or(or()) : p;
    }

    private Predicate<JsonNode> and() {
        Predicate<JsonNode> p = condition();
        return accept("and") ? p.and(and()) : p;
    }

    private Predicate<JsonNode> condition() {
        if (accept("(")) {
            Predicate<JsonNode> p = or();
            expect(")");
            return p;
        }
        String code = field();
        String type = fields.type(code);
        boolean not = accept("not");
        String op = pos < tokens.size() ? tokens.get(pos++).toLowerCase() : "";
        boolean list = op.equals("in");
        if (!op.matches("=|!=|<|>|<=|>=|in|like") || not && !op.matches("in|like")) {
            pos--;
            throw syntax();
        }
        if (list) {
            expect("(");
        }
        List<String> args = new ArrayList<>();
        do {
            args.add(literal());
        } while (list && accept(","));
        if (list) {
            expect(")");
        }
        IntPredicate test = switch (op) {
            case "<" -> c -> c < 0;
            case ">" -> c -> c > 0;
            case "<=" -> c -> c <= 0;
            case ">=" -> c -> c >= 0;
            default -> c -> c == 0;
        };
        boolean range = op.matches("[<>]=?"); // an empty value is neither less nor greater
        Predicate<JsonNode> p = op.equals("like")
                ? r -> any(r, code, v -> v.toLowerCase().contains(args.get(0).toLowerCase()))
                : r -> any(r, code, v -> !(range && v.isEmpty()) && args.stream().anyMatch(a -> test.test(compare(v, a, type))));
        return not || op.equals("!=") ? p.negate() : p;
    }

    private boolean any(JsonNode record, String code, Predicate<String> test) {
        return fields.values(record, code).stream().anyMatch(test);
    }

    private Comparator<JsonNode> sortBy(String code) {
        String type = fields.type(code);
        return (a, b) -> compare(fields.values(a, code).get(0), fields.values(b, code).get(0), type);
    }

    /** Compares as numbers or instants where the field type and both values allow it, else as text. */
    private static int compare(String a, String b, String type) {
        try {
            if (NUMBERS.contains(type)) {
                return new BigDecimal(a).compareTo(new BigDecimal(b));
            }
            if (TIMES.contains(type)) {
                return instant(a).compareTo(instant(b));
            }
        } catch (RuntimeException e) {
            // not both numbers or times: compared as text
        }
        return a.compareTo(b);
    }

    private static Instant instant(String text) {
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (RuntimeException e) {
            return ZonedDateTime.parse(text, ZONED).toInstant();
        }
    }

    private String field() {
        String code = pos < tokens.size() ? tokens.get(pos) : "\"";
        if (code.matches("[\"(),=!<>].*")) {
            throw syntax();
        }
        if (fields.type(code) == null) {
            throw new ApiError(400, "GAIA_IQ11", "The field (code: " + code + ") in the query does not exist in the app.");
        }
        pos++;
        return code;
    }

    /** A double-quoted string or a bare number. */
    private String literal() {
        String token = pos < tokens.size() ? tokens.get(pos) : "";
        if (!token.startsWith("\"") && !token.matches("-?[0-9]+(\\.[0-9]+)?")) {
            throw syntax();
        }
        pos++;
        return token.startsWith("\"") ? token.substring(1) : token;
    }

    private boolean peek(String word) {
        return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        boolean found = peek(word);
        pos += found ? 1 : 0;
        return found;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw syntax();
        }
    }

    private ApiError syntax() {
        String near = pos < tokens.size() ? "near \"" + tokens.get(pos).replaceFirst("^\"", "") + "\"" : "at its end";
        return new ApiError(400, "GAIA_IQ03", "The query has a syntax error " + near + ".");
    }

    /** Splits the query into words, operators, punctuation and string literals (kept with a leading quote). */
    private void lex(String q) {
        for (int i = 0; i < q.length(); ) {
            char c = q.charAt(i);
            int start = i;
            if (c == '"') {
                StringBuilder literal = new StringBuilder("\"");
                for (i++; i < q.length() && q.charAt(i) != '"'; i++) {
                    literal.append(q.charAt(i) == '\\' && i + 1 < q.length() ? q.charAt(++i) : q.charAt(i));
                }
                if (i++ >= q.length()) {
                    throw new ApiError(400, "GAIA_IQ03", "The query has a syntax error: a string is not closed.");
                }
                tokens.add(literal.toString());
            } else if ("(),=!<>".indexOf(c) >= 0) {
                i += "=!<>".indexOf(c) >= 0 && i + 1 < q.length() && q.charAt(i + 1) == '=' ? 2 : 1;
                tokens.add(q.substring(start, i));
            } else if (!Character.isWhitespace(c)) {
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "()\",=!<>".indexOf(q.charAt(i)) < 0) {
                    i++;
                }
                tokens.add(q.substring(start, i));
            } else {
                i++;
            }
        }
    }
}

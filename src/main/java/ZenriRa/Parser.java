/*
 * Turns one SQL statement into an OperationRequest in two passes. First, tokenize scans the whole
 * text into a token list closed by an END token. Then statement reads that list by recursive
 * descent, choosing the select, insert, update, exec or DELETE handling by the first keyword. All
 * reading shares one index into the tokens, so each grammar method starts where the previous one
 * stopped. Conditions nest by precedence: OR below AND, AND below NOT and parentheses. Each ?
 * placeholder is collected in text order, and every failure becomes a MetadataException giving the
 * 1-based position of the token it stopped at.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one SQL statement into an OperationRequest by recursive descent. Keywords are
 * case-insensitive; identifiers may be quoted as [a b], "a b" or `a b`, strings as 'it''s'.
 */
public class Parser {
    /**
     * Token kinds: WORD is an unquoted word (keyword or identifier alike), NAME a quoted
     * identifier, and END the single sentinel that tokenize appends last.
     */
    private static final int WORD = 0, NAME = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, END = 5;
    /**
     * The operators factor accepts between two operands; tokenize emits the two-character ones as
     * single SYMBOL tokens.
     */
    private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=");

    private final String sql;
    private final List<Token> tokens = new ArrayList<Token>();
    /**
     * Each ? becomes one ConstantValue here, in the order read, and the same objects sit in the
     * statement tree, so position N in this list is the Nth ? of the text.
     */
    private final List<ConstantValue> parameters = new ArrayList<ConstantValue>();
    /**
     * Next unread token; no accept, expect or identifier call matches END, so it never moves past
     * the sentinel.
     */
    private int index = 0;

    /**
     * start and end are character offsets into sql, end exclusive; for a quoted token text holds
     * the unquoted content while start..end still spans the quotes.
     */
    private static class Token {
        final int kind;
        final String text;
        final int start;
        final int end;

        Token(int kind, String text, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    private Parser(String sql) {
        this.sql = sql;
    }

    /**
     * Fails with "Syntax error at position N near 'text': expected X." (N counts from 1) where
     * the text cannot be read. Blank text gives an empty request.
     */
    public static OperationRequest parse(String sql) throws MetadataException {
        Parser parser = new Parser(sql);
        parser.tokenize();
        return parser.statement();
    }

    /**
     * Scans left to right; each character begins either skipped whitespace, a quoted token, a
     * number, a word or a symbol, and any other character is a syntax error at that spot.
     */
    private void tokenize() throws MetadataException {
        int n = this.sql.length();
        int i = 0;
        while (i < n) {
            char c = this.sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A single quote makes a STRING token, while double quotes, brackets and backticks
            // make a NAME; for example 'it''s' reads as the string it's.
            if (c == '\'' || c == '"' || c == '[' || c == '`') {
                char close = c == '[' ? ']' : c;
                StringBuilder text = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= n) {
                        // An unclosed quote reports everything from the opening quote to the end
                        // of the text.
                        throw this.error(start, this.sql.substring(start), "closing " + close);
                    }
                    if (this.sql.charAt(i) == close) {
                        // a doubled closing quote stands for itself
                        if (i + 1 >= n || this.sql.charAt(i + 1) != close) {
                            break;
                        }
                        i++;
                    }
                    text.append(this.sql.charAt(i));
                }
                // Steps past the closing quote so the token's end includes it.
                i++;
                this.tokens.add(new Token(c == '\'' ? STRING : NAME, text.toString(), start, i));
                continue;
            }
            int kind = SYMBOL;
            // A number is digits with an optional dot and more digits, or a leading dot before a
            // digit, so .5 and 12.5 are numbers; a minus sign is never part of it, since value
            // joins it.
            if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(this.sql.charAt(i + 1))) {
                kind = NUMBER;
                while (i < n && Character.isDigit(this.sql.charAt(i))) {
                    i++;
                }
                if (i < n && this.sql.charAt(i) == '.') {
                    for (i++; i < n && Character.isDigit(this.sql.charAt(i)); i++) {
                    }
                }
            } else if (Character.isLetter(c) || c == '_') {
                kind = WORD;
                while (i < n && (Character.isLetterOrDigit(this.sql.charAt(i)) || this.sql.charAt(i) == '_')) {
                    i++;
                }
            } else if (i + 1 < n && Arrays.asList("<=", ">=", "<>", "!=").contains(this.sql.substring(i, i + 2))) {
                i += 2;
            } else if ("=<>(),.*;?-@".indexOf(c) >= 0) {
                i++;
            } else {
                throw this.error(start, String.valueOf(c), "a word, value or operator");
            }
            this.tokens.add(new Token(kind, this.sql.substring(start, i), start, i));
        }
        // The END token at offset n lets lookahead and error messages run off the end without
        // bounds checks.
        this.tokens.add(new Token(END, "", n, n));
    }

    /**
     * Blank text or a lone ; matches no keyword and is not an error, so type and statement stay
     * null. A trailing ; is optional, but any token after it fails.
     */
    private OperationRequest statement() throws MetadataException {
        OperationType type = null;
        SqlStatement statement = null;
        if (this.acceptWord("SELECT")) {
            type = OperationType.SELECT;
            statement = this.select();
        } else if (this.acceptWord("INSERT")) {
            type = OperationType.INSERT;
            statement = this.insert(new InsertStatement());
        } else if (this.acceptWord("UPSERT")) {
            type = OperationType.UPSERT;
            statement = this.insert(new UpsertStatement());
        } else if (this.acceptWord("UPDATE")) {
            type = OperationType.UPDATE;
            statement = this.update();
        } else if (this.acceptWord("DELETE")) {
            type = OperationType.DELETE;
            statement = new DeleteStatement();
            this.expectWord("FROM");
            statement.table = this.table("table name");
            this.where(statement);
        } else if (this.acceptWord("EXEC") || this.acceptWord("EXECUTE") || this.acceptWord("CALL")) {
            type = OperationType.EXECUTE;
            statement = this.exec();
        } else if (!this.atEnd()) {
            throw this.error("SELECT, INSERT, UPSERT, UPDATE, DELETE, EXEC or CALL");
        }
        this.acceptSymbol(";");
        if (this.peek().kind != END) {
            throw this.error("end of statement");
        }
        // The collected ? parameters go with the request in text order.
        return new OperationRequest(this.sql, type, statement, this.parameters);
    }

    private SelectStatement select() throws MetadataException {
        SelectStatement select = new SelectStatement();
        // select is only entered right after SELECT was accepted, so the previous token is that
        // keyword.
        int start = this.tokens.get(this.index - 1).start;
        do {
            select.projections.add(this.projection());
        } while (this.acceptSymbol(","));
        this.expectWord("FROM");
        select.table = this.table("table name");
        this.where(select);
        // Only the last part of a qualified column is kept, so ORDER BY t.a DESC gives a,
        // descending; without DESC the order is ascending, with or without ASC.
        if (this.acceptWord("ORDER")) {
            this.expectWord("BY");
            do {
                List<String> column = this.qualifiedName("column name");
                boolean descending = this.acceptWord("DESC");
                if (!descending) {
                    this.acceptWord("ASC");
                }
                select.orderBy.add(new OrderItem(column.get(column.size() - 1), descending));
            } while (this.acceptSymbol(","));
        }
        // LIMIT must come before OFFSET when both are present; either may stand alone.
        if (this.acceptWord("LIMIT")) {
            select.paging.limit = this.integer();
        }
        if (this.acceptWord("OFFSET")) {
            select.paging.offset = this.integer();
        }
        // Keeps the exact source text from SELECT through the last consumed token, so SELECT a
        // FROM t LIMIT 5; gives SELECT a FROM t LIMIT 5 without the ;.
        select.sql = this.sql.substring(start, this.tokens.get(this.index - 1).end);
        return select;
    }

    private Projection projection() throws MetadataException {
        if (this.acceptSymbol("*")) {
            return new Projection("*", null, new Wildcard());
        }
        // A word directly followed by ( is a function call with its name upper-cased, so count(*)
        // becomes COUNT with a Wildcard argument.
        if (this.peek().kind == WORD && this.isSymbol(this.index + 1, "(")) {
            String name = this.peek().text.toUpperCase();
            this.index += 2;
            List<Expression> arguments = new ArrayList<Expression>();
            if (!this.isSymbol(this.index, ")")) {
                do {
                    arguments.add(this.acceptSymbol("*") ? new Wildcard() : this.operand());
                } while (this.acceptSymbol(","));
            }
            this.expectSymbol(")");
            return new Selection(name, this.alias(), arguments);
        }
        int first = this.index;
        Expression expression = this.operand();
        // A column is named by its last part; any other expression is named by its source text, so
        // SELECT 'x' is named 'x' with its quotes.
        String name = expression instanceof ColumnRef ? ((ColumnRef) expression).getName()
                : this.sql.substring(this.tokens.get(first).start, this.tokens.get(this.index - 1).end);
        return new Projection(name, this.alias(), expression);
    }

    private String alias() throws MetadataException {
        if (this.acceptWord("AS")) {
            return this.identifier("alias");
        }
        // Without AS a name is an alias only where the select list goes on or ends, so that a
        // misspelt FROM is reported where it stands.
        Token token = this.peek();
        if ((token.kind == WORD || token.kind == NAME)
                && (this.isSymbol(this.index + 1, ",") || this.isWord(this.index + 1, "FROM"))) {
            this.index++;
            return token.text;
        }
        return null;
    }

    /**
     * Serves both INSERT and UPSERT by filling the object passed in. With SELECT, the column list
     * becomes projections without expressions. With VALUES, every row must give exactly one value
     * per column, or the expected , or ) fails.
     */
    private InsertStatement insert(InsertStatement insert) throws MetadataException {
        this.expectWord("INTO");
        insert.table = this.table("table name");
        this.expectSymbol("(");
        List<String> columns = new ArrayList<String>();
        do {
            columns.add(this.identifier("column name"));
        } while (this.acceptSymbol(","));
        this.expectSymbol(")");
        if (this.acceptWord("SELECT")) {
            insert.select = this.select();
            for (String column : columns) {
                insert.projections.add(new Projection(column, null, null));
            }
            return insert;
        }
        if (!this.acceptWord("VALUES")) {
            throw this.error("VALUES or SELECT");
        }
        do {
            this.expectSymbol("(");
            List<Projection> row = new ArrayList<Projection>();
            for (String column : columns) {
                if (!row.isEmpty()) {
                    this.expectSymbol(",");
                }
                row.add(new Projection(column, null, this.value()));
            }
            this.expectSymbol(")");
            insert.rows.add(row);
        } while (this.acceptSymbol(","));
        // At least one row was read by the loop above, so the first row always exists.
        insert.projections = insert.rows.get(0);
        return insert;
    }

    private UpdateStatement update() throws MetadataException {
        UpdateStatement update = new UpdateStatement();
        update.table = this.table("table name");
        this.expectWord("SET");
        do {
            String column = this.identifier("column name");
            this.expectSymbol("=");
            // SET values go through value, so only literals and ? are accepted, not column
            // references.
            update.projections.add(new Projection(column, null, this.value()));
        } while (this.acceptSymbol(","));
        this.where(update);
        return update;
    }

    private ExecStatement exec() throws MetadataException {
        ExecStatement exec = new ExecStatement();
        exec.table = this.table("procedure name");
        boolean parenthesized = this.acceptSymbol("(");
        if (parenthesized ? !this.isSymbol(this.index, ")") : !this.atEnd()) {
            do {
                String name = null;
                if (this.acceptSymbol("@")) {
                    name = this.identifier("parameter name");
                    this.expectSymbol("=");
                }
                exec.projections.add(new Projection(name, null, this.value()));
            } while (this.acceptSymbol(","));
        }
        if (parenthesized) {
            this.expectSymbol(")");
        }
        return exec;
    }

    private void where(SqlStatement statement) throws MetadataException {
        if (this.acceptWord("WHERE")) {
            statement.where = this.condition();
        }
    }

    /**
     * OR is left-associative and binds loosest: a=1 OR b=2 AND c=3 reads as a=1 OR (b=2 AND c=3).
     */
    private Expression condition() throws MetadataException {
        Expression left = this.conjunct();
        while (this.acceptWord("OR")) {
            left = new Conjunction(LogicalOperator.Or, left, this.conjunct());
        }
        return left;
    }

    private Expression conjunct() throws MetadataException {
        Expression left = this.factor();
        while (this.acceptWord("AND")) {
            left = new Conjunction(LogicalOperator.And, left, this.factor());
        }
        return left;
    }

    /**
     * NOT negates only the next factor, and a parenthesis restarts at condition, so NOT a=1 AND
     * b=2 negates just a=1.
     */
    private Expression factor() throws MetadataException {
        if (this.acceptWord("NOT")) {
            return new Negation(this.factor());
        }
        if (this.acceptSymbol("(")) {
            Expression inner = this.condition();
            this.expectSymbol(")");
            return inner;
        }
        Expression left = this.operand();
        // NOT after an operand is allowed only before IN or LIKE; a NOT = 1 fails expecting IN or
        // LIKE.
        boolean not = this.acceptWord("NOT");
        if (this.acceptWord("IN")) {
            this.expectSymbol("(");
            List<ConstantValue> items = new ArrayList<ConstantValue>();
            do {
                items.add(this.value());
            } while (this.acceptSymbol(","));
            this.expectSymbol(")");
            // IN list items must be literals or ?, and NOT IN stays a Comparison with that
            // operator, whereas NOT LIKE below becomes a NegatedComparison.
            return new Comparison(left, not ? "NOT IN" : "IN", new Aggregate(items.toArray(new ConstantValue[0])));
        }
        if (this.acceptWord("LIKE")) {
            return not ? new NegatedComparison(left, "NOT LIKE", this.operand()) : new Comparison(left, "LIKE", this.operand());
        }
        if (not) {
            throw this.error("IN or LIKE");
        }
        if (this.acceptWord("IS")) {
            String operator = this.acceptWord("NOT") ? "IS NOT" : "IS";
            // The right side of IS goes through value, so IS NULL and IS NOT TRUE both read.
            return new Comparison(left, operator, this.value());
        }
        Token token = this.peek();
        if (token.kind != SYMBOL || !OPERATORS.contains(token.text)) {
            throw this.error("a comparison operator");
        }
        this.index++;
        return new Comparison(left, token.text, this.operand());
    }

    private Expression operand() throws MetadataException {
        Token token = this.peek();
        // Unquoted NULL, TRUE and FALSE are values, but a quoted "NULL" is a NAME and so a column.
        // Of a qualified name only the last two parts are kept: s.t.c gives table t, column c.
        if (token.kind == NAME || token.kind == WORD && !this.isWord(this.index, "NULL")
                && !this.isWord(this.index, "TRUE") && !this.isWord(this.index, "FALSE")) {
            List<String> parts = this.qualifiedName("column name");
            return new ColumnRef(parts.size() > 1 ? parts.get(parts.size() - 2) : null, parts.get(parts.size() - 1));
        }
        return this.value();
    }

    /**
     * A literal, or a ? parameter, which is recorded in text order.
     */
    private ConstantValue value() throws MetadataException {
        Token token = this.peek();
        ValueKind kind;
        String text = token.text;
        if (this.acceptSymbol("?")) {
            // A parameter carries an UNKNOWN kind and no text.
            ConstantValue parameter = new ConstantValue(new ScalarValue(ValueKind.UNKNOWN, null));
            this.parameters.add(parameter);
            return parameter;
        } else if (token.kind == STRING || token.kind == NUMBER) {
            kind = token.kind == STRING ? ValueKind.STRING : ValueKind.NUMBER;
        } else if (this.isSymbol(this.index, "-") && this.tokens.get(this.index + 1).kind == NUMBER) {
            this.index++;
            kind = ValueKind.NUMBER;
            text = "-" + this.peek().text;
        } else if (this.isWord(this.index, "TRUE") || this.isWord(this.index, "FALSE")) {
            kind = ValueKind.BOOLEAN;
            // Booleans are stored lower-case, so TRUE gives true.
            text = text.toLowerCase();
        } else if (this.isWord(this.index, "NULL")) {
            kind = ValueKind.NULL;
            text = null;
        } else {
            throw this.error("a value");
        }
        // Consumes the literal itself; for a negative number the - was consumed above.
        this.index++;
        return new ConstantValue(new ScalarValue(kind, text));
    }

    private int integer() throws MetadataException {
        Token token = this.peek();
        // A number with a dot fails; so does a negative one, because its - is a separate SYMBOL
        // token.
        if (token.kind != NUMBER || token.text.indexOf('.') >= 0) {
            throw this.error("a whole number");
        }
        this.index++;
        return Integer.parseInt(token.text);
    }

    /**
     * All parts but the last are joined by dots as the qualifier: db.dbo.t gives db.dbo and t,
     * while a single name gets a null qualifier.
     */
    private TableRef table(String what) throws MetadataException {
        List<String> parts = this.qualifiedName(what);
        String name = parts.remove(parts.size() - 1);
        return new TableRef(parts.isEmpty() ? null : String.join(".", parts), name);
    }

    /**
     * Reads at least one identifier; a trailing dot, as in a., fails expecting what.
     */
    private List<String> qualifiedName(String what) throws MetadataException {
        List<String> parts = new ArrayList<String>();
        do {
            parts.add(this.identifier(what));
        } while (this.acceptSymbol("."));
        return parts;
    }

    /**
     * Keywords are not reserved here, so any unquoted word is accepted where an identifier is
     * expected.
     */
    private String identifier(String what) throws MetadataException {
        Token token = this.peek();
        if (token.kind != WORD && token.kind != NAME) {
            throw this.error(what);
        }
        this.index++;
        return token.text;
    }

    private Token peek() {
        return this.tokens.get(this.index);
    }

    /**
     * A ; also counts as the end, for the callers that stop reading there.
     */
    private boolean atEnd() {
        return this.peek().kind == END || this.isSymbol(this.index, ";");
    }

    private boolean isWord(int at, String word) {
        // The index is clamped to the last token, so lookahead past the end re-reads END, which
        // matches neither a word nor a symbol.
        Token token = this.tokens.get(Math.min(at, this.tokens.size() - 1));
        return token.kind == WORD && token.text.equalsIgnoreCase(word);
    }

    private boolean isSymbol(int at, String symbol) {
        Token token = this.tokens.get(Math.min(at, this.tokens.size() - 1));
        return token.kind == SYMBOL && token.text.equals(symbol);
    }

    private boolean acceptWord(String word) {
        if (this.isWord(this.index, word)) {
            this.index++;
            return true;
        }
        return false;
    }

    private boolean acceptSymbol(String symbol) {
        if (this.isSymbol(this.index, symbol)) {
            this.index++;
            return true;
        }
        return false;
    }

    private void expectWord(String word) throws MetadataException {
        if (!this.acceptWord(word)) {
            throw this.error(word);
        }
    }

    private void expectSymbol(String symbol) throws MetadataException {
        if (!this.acceptSymbol(symbol)) {
            throw this.error("'" + symbol + "'");
        }
    }

    /**
     * At END the found text is null, so SELECT a FROM gives Syntax error at position 14 near end
     * of statement: expected table name.
     */
    private MetadataException error(String expected) {
        Token token = this.peek();
        return this.error(token.start, token.kind == END ? null : this.sql.substring(token.start, token.end), expected);
    }

    private MetadataException error(int start, String found, String expected) {
        // start is 0-based, so the reported position is start + 1.
        return new MetadataException("Parser", "Syntax error at position " + (start + 1) + " near "
                + (found == null ? "end of statement" : "'" + found + "'") + ": expected " + expected + ".");
    }
}

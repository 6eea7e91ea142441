/*
 * Generates and parses column-level DDL for one SQL dialect. Column names are escaped by doubling
 * the closing quote character, then quoted with the class-wide quoting settings. buildCommand and
 * buildColumnDefinition both hand off to buildColumnSql and differ only in whether an AlterContext
 * is passed, which adds SET DATA TYPE. parseColumn reads the name and the type with up to two
 * arguments, then an optional PRIMARY KEY and an optional NOT NULL, in that order. NEGATE function
 * expressions are rendered by a generator that uses this dialect's quoting; other expressions go
 * to the base class.
 */
package ZenriRa;

public class DdlColumnBuilder extends BaseSqlDialect {

    /**
     * Shared by every instance: buildColumnSql and buildPrimaryKey pass its getQuotes pair to
     * escapeIdentifier and then wrap the result with quote, and buildExpression hands it to the
     * generator.
     */
    private static final SqlSettings identifierQuoter = new SqlSettings("\"%s\"", "@{0}", true, false, true, true, false, false);

    @Override
    public String escapeIdentifier(String identifier, String openQuote, String closeQuote) {
        // An empty identifier is returned as it is.
        if (ConfigUtil.isEmpty(identifier)) {
            return identifier;
        }

        // An explicitly empty quote on either side turns escaping off and returns the name
        // unchanged. This also keeps the charAt(0) calls below in range.
        if ((openQuote != null && 0 == openQuote.length()) || (closeQuote != null && 0 == closeQuote.length())) {
            return identifier;
        }

        // If either quote is null, both default to a double quote, so a name containing " still
        // has it doubled.
        if (null == openQuote || null == closeQuote) {
            openQuote = closeQuote = "\"";
        }

        // Since the length of closeQuote was checked not to be 0 we can safely issue charAt(0).
        openQuote.charAt(0);
        // Only the first character of closeQuote is used, so a multi-character closing quote
        // escapes by its first character alone.
        char closeQuoteChar = closeQuote.charAt(0);

        StringBuilder sb = new StringBuilder();

        // We need to double if there are occurrences of the char itself.
        for (int i = 0; i < identifier.length(); i++) {
            char c = identifier.charAt(i);
            // Only the closing quote character is doubled, so with closeQuote = " the name a"b becomes
            // a""b.
            if (c == closeQuoteChar) {
                sb.append(c);
            }
            sb.append(c);
        }

        return sb.toString();
    }

    @Override
    public String buildCommand(SqlStatement commandStmt) throws Exception {
        // Only ALTER_COLUMN produces text, and only the first column of the statement is rendered;
        // every other action yields null.
        DdlStatement ddlCommandStmt = (DdlStatement) commandStmt;
        if (DdlAction.ALTER_COLUMN == ddlCommandStmt.getAction()) {
            StringBuilder ddl = new StringBuilder();
            // The context makes buildColumnSql insert SET DATA TYPE, giving ALTER COLUMN, the
            // quoted name, SET DATA TYPE and then the type text.
            AlterContext ctx = new AlterContext();
            ctx.action = DdlAction.ALTER_COLUMN;
            ddl.append(" ALTER COLUMN");
            ddl.append(buildColumnSql(ddlCommandStmt.getColumns().get(0), ctx));
            return ddl.toString();
        } else {
            return null;
        }
    }

    @Override
    public String buildColumnDefinition(ColumnInfo column) throws Exception {
        // With a null context no SET DATA TYPE is added, so this yields a plain column definition.
        return buildColumnSql(column, null);
    }

    /**
     * Every part is appended with a leading space, so the result itself begins with a space and
     * can be placed straight after a keyword.
     */
    private String buildColumnSql(final ColumnInfo column, AlterContext ctx) throws Exception {
        final String[] identifierQuotes = identifierQuoter.getQuotes();
        final StringBuilder sb = new StringBuilder();
        sb.append(" ").append(identifierQuoter.quote(escapeIdentifier(column.name, identifierQuotes[0], identifierQuotes[1])));
        sb.append((ctx != null && ctx.action == DdlAction.ALTER_COLUMN) ? " SET DATA TYPE" : "");
        sb.append(" ").append(SqlHelper.formatDataType(column.dataType, column.length, column.scale));
        // A primary key column always gets NOT NULL, even when its nullable flag is true.
        if (!column.nullable || column.primaryKey) {
            sb.append(" NOT NULL");
        }
        // column.identityClause must not be null here.
        if (!column.identityClause.equals("")) {
            sb.append(" ").append(column.identityClause);
        }
        // The default value is appended verbatim, without quoting or escaping.
        if (!ConfigUtil.isEmpty(column.defaultValue)) {
            sb.append(" DEFAULT ").append(column.defaultValue);
        }
        return sb.toString();
    }

    @Override
    public ColumnInfo parseColumn(TokenStream tokenStream) throws Exception {
        // The first token is taken as the column name.
        Token token = tokenStream.nextToken();
        ColumnInfo column = new ColumnInfo();
        column.name = parseColumnName(token);

        DataTypeSpec sqlType = SqlHelper.parseDataType(tokenStream, null);
        column.dataType = sqlType.getType();
        // The first type argument becomes the length and the second the scale; any further
        // arguments are ignored.
        if (sqlType.getArgs().length >= 1) {
            column.length = sqlType.getArgs()[0];
        }
        if (sqlType.getArgs().length >= 2) {
            column.scale = sqlType.getArgs()[1];
        }
        // PRIMARY KEY is checked before NOT NULL. If the input has NOT NULL first, the PRIMARY
        // check sees NOT and is skipped, so PRIMARY KEY is left in the stream.
        if (tokenStream.peek().matches("PRIMARY")) {
            // Consume it.
            tokenStream.nextToken();
            tokenStream.expectToken("KEY");
            column.primaryKey = true;
        }
        if (tokenStream.peek().matches("NOT")) {
            // Consume it.
            tokenStream.nextToken();
            tokenStream.expectToken("NULL");
            column.nullable = false;
        }

        return column;
    }

    @Override
    public String buildPrimaryKey(ColumnCollection<ColumnInfo> columns) throws Exception {
        final String[] identifierQuotes = identifierQuoter.getQuotes();
        StringBuilder sb = new StringBuilder();
        // Primary key columns are listed in collection order and separated by commas. Columns id
        // and code give PRIMARY KEY(, the quoted id, a comma, the quoted code, and then ).
        for (ColumnInfo column : columns) {
            if (column.primaryKey) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(identifierQuoter.quote(escapeIdentifier(column.name, identifierQuotes[0], identifierQuotes[1])));
            }
        }
        if (sb.length() > 0) {
            sb.insert(0, "PRIMARY KEY(");
            sb.append(")");
            return sb.toString();
        }
        // When no column is flagged as a primary key, the base class decides the output.
        return super.buildPrimaryKey(columns);
    }

    @Override
    public String buildExpression(Expression expressionNode) throws Exception {
        if (expressionNode instanceof FunctionExpression) {
            FunctionExpression exprInvoker = (FunctionExpression) expressionNode;
            // The name is compared ignoring case, so negate and NEGATE take this path.
            if (ConfigUtil.equalsIgnoreCase(exprInvoker.getName(), "NEGATE")) {
                SqlGenerator visitor = SqlGenerator.forDialect(this);
                visitor.setSettings(identifierQuoter);
                return SqlHelper.formatExpression(exprInvoker, visitor);
            }
        }
        return super.buildExpression(expressionNode);
    }

    /**
     * Carries the DDL action into buildColumnSql.
     */
    class AlterContext {
        public DdlAction action;
    }

}

package ZenriRa;

/**
 * Where a dialect starts: the primary key and expressions are left to the generator, and a quoted
 * column name is read back without its quotes.
 */
public abstract class BaseSqlDialect implements SqlDialect {
    public String buildPrimaryKey(ColumnCollection<ColumnInfo> columns) throws Exception {
        return null;
    }

    public String buildExpression(Expression expression) throws Exception {
        return null;
    }

    public String parseColumnName(Token token) {
        String text = token.getText();
        if (text.length() > 1 && "\"[`".indexOf(text.charAt(0)) >= 0) {
            String close = text.charAt(0) == '[' ? "]" : text.substring(0, 1);
            return text.substring(1, text.length() - 1).replace(close + close, close);
        }
        return text;
    }
}

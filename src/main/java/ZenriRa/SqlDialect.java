package ZenriRa;

/**
 * A database's own way of writing parts of SQL, which SqlGenerator asks for first; a part that
 * comes back null is written by the generator.
 */
public interface SqlDialect {
    String escapeIdentifier(String identifier, String openQuote, String closeQuote);

    /** The text after ALTER TABLE name for an ALTER; null for other statements. */
    String buildCommand(SqlStatement statement) throws Exception;

    String buildColumnDefinition(ColumnInfo column) throws Exception;

    /** Reads one column definition, name first. */
    ColumnInfo parseColumn(TokenStream tokens) throws Exception;

    String buildPrimaryKey(ColumnCollection<ColumnInfo> columns) throws Exception;

    String buildExpression(Expression expression) throws Exception;
}

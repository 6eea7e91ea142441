package ZenriRa;

/**
 * How a database writes SQL: the format that quotes a name (%s between the quotes), whether a
 * table name may carry its schema or catalog, and its paging: LIMIT and OFFSET, or the older
 * OFFSET ... ROWS FETCH NEXT ... ROWS ONLY. Parameters are always written as JDBC's ?, so the
 * parameter marker and the last two flags are taken as the drivers give them and not read.
 */
public class SqlSettings {
    private final String identifierFormat;
    final boolean schemas;
    final boolean catalogs;
    final boolean paging;
    final boolean legacyPaging;

    public SqlSettings(String identifierFormat, String parameterMarker, boolean schemas, boolean catalogs, boolean paging, boolean legacyPaging, boolean namedParameters, boolean reserved) {
        this.identifierFormat = identifierFormat;
        this.schemas = schemas;
        this.catalogs = catalogs;
        this.paging = paging;
        this.legacyPaging = legacyPaging;
    }

    /** The opening and the closing quote: the text before and after %s. */
    public String[] getQuotes() {
        int at = this.identifierFormat.indexOf("%s");
        return new String[] {this.identifierFormat.substring(0, at), this.identifierFormat.substring(at + 2)};
    }

    public String quote(String name) {
        return String.format(this.identifierFormat, name);
    }
}

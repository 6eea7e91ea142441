package ZenriRa;

/**
 * SQLite: double-quoted names, no qualifiers, LIMIT and OFFSET paging.
 */
public class SqliteDialect extends ConfiguredDialect {
  public SqliteDialect() {
    super("org.sqlite.JDBC", "\"%s\"", false, false, true, false);
  }
}

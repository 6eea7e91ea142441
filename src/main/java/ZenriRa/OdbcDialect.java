package ZenriRa;

/**
 * The JDBC-ODBC bridge: double-quoted names, no qualifiers, no paging in SQL.
 */
public class OdbcDialect extends ConfiguredDialect {
  public OdbcDialect() {
    super("sun.jdbc.odbc.JdbcOdbcDriver", "\"%s\"", false, false, false, false);
  }
}

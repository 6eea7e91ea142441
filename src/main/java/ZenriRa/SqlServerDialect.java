package ZenriRa;

/**
 * SQL Server: bracketed names, schemas and catalogs, no paging in SQL.
 */
public class SqlServerDialect extends ConfiguredDialect {
  public SqlServerDialect() {
    super("com.microsoft.sqlserver.jdbc.SQLServerDriver", "[%s]", true, true, false, false);
  }
}

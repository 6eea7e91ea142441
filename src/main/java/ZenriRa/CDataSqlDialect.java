package ZenriRa;

/**
 * SQL Server (cdata.jdbc driver): bracketed names, schemas and catalogs, no paging in SQL.
 */
public class CDataSqlDialect extends ConfiguredDialect {
  public CDataSqlDialect() {
    super("cdata.jdbc.sql.SQLDriver", "[%s]", true, true, false, false);
  }
}

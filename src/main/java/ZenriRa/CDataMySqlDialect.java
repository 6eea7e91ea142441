package ZenriRa;

/**
 * MySQL (cdata.jdbc driver): backquoted names, catalogs, LIMIT and OFFSET paging.
 */
public class CDataMySqlDialect extends ConfiguredDialect {
  public CDataMySqlDialect() {
    super("cdata.jdbc.mysql.MySQLDriver", "`%s`", false, true, true, false);
  }
}

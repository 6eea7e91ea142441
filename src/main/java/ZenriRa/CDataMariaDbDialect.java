package ZenriRa;

/**
 * MariaDB (cdata.jdbc driver): backquoted names, catalogs, LIMIT and OFFSET paging.
 */
public class CDataMariaDbDialect extends ConfiguredDialect {
  public CDataMariaDbDialect() {
    super("cdata.jdbc.mariadb.MariaDBDriver", "`%s`", false, true, true, false);
  }
}

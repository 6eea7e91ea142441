package ZenriRa;

/**
 * MariaDB: backquoted names, catalogs, LIMIT and OFFSET paging.
 */
public class MariaDbDialect extends ConfiguredDialect {
  public MariaDbDialect() {
    super("org.mariadb.jdbc.Driver", "`%s`", false, true, true, false);
  }
}

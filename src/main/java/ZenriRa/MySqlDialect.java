package ZenriRa;

/**
 * MySQL: backquoted names, catalogs, LIMIT and OFFSET paging.
 */
public class MySqlDialect extends ConfiguredDialect {
  public MySqlDialect() {
    super("com.mysql.jdbc.Driver", "`%s`", false, true, true, false);
  }
}

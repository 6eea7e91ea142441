package ZenriRa;

/**
 * Any other cdata.jdbc driver, by its class name: double-quoted names, no qualifiers, no paging
 * in SQL.
 */
public class CDataDialect extends ConfiguredDialect {
  public CDataDialect(String driverClassName) {
    super(driverClassName, "\"%s\"", false, false, false, false);
  }

  @Override
  public DbDriver createDriver() {
    return new CDataDialect(getDefaultDriverClassName());
  }
}

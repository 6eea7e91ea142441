package ZenriRa;

/**
 * A JDBC driver no other dialect knows, by its class name: double-quoted names, no qualifiers,
 * no paging in SQL.
 */
public class GenericDialect extends ConfiguredDialect {
  public GenericDialect(String driverClassName) {
    super(driverClassName, "\"%s\"", false, false, false, false);
  }

  @Override
  public DbDriver createDriver() {
    return new GenericDialect(getDefaultDriverClassName());
  }
}

package ZenriRa;

/**
 * Oracle: double-quoted names, schemas, OFFSET ... FETCH paging; formatName upper-cases names.
 */
public class OracleDialect extends ConfiguredDialect {
  public OracleDialect() {
    super("oracle.jdbc.OracleDriver", "\"%s\"", true, false, false, true);
  }

  public OracleDialect(String driverClassName) {
    this();
    setDriverClassName(driverClassName);
  }
}

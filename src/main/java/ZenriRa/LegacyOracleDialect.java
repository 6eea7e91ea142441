package ZenriRa;

/**
 * Oracle through the driver class of older Oracle drivers.
 */
public class LegacyOracleDialect extends OracleDialect {
  @Override
  public String getDefaultDriverClassName() {
    return "oracle.jdbc.driver.OracleDriver";
  }
}

package ZenriRa;

/**
 * Oracle through OCI (cdata.jdbc driver).
 */
public class CDataOracleOciDialect extends OracleDialect {
  @Override
  public String getDefaultDriverClassName() {
    return "cdata.jdbc.oracleoci.OracleOciDriver";
  }
}

package ZenriRa;

/**
 * Amazon Redshift (cdata.jdbc driver): double-quoted names, schemas, LIMIT and OFFSET paging.
 */
public class CDataRedshiftDialect extends ConfiguredDialect {
  public CDataRedshiftDialect() {
    super("cdata.jdbc.redshift.RedshiftDriver", "\"%s\"", true, false, true, false);
  }
}

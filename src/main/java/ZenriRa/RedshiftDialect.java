package ZenriRa;

/**
 * Amazon Redshift: double-quoted names, schemas, LIMIT and OFFSET paging.
 */
public class RedshiftDialect extends ConfiguredDialect {
  public RedshiftDialect() {
    super("com.amazon.redshift.jdbc.Driver", "\"%s\"", true, false, true, false);
  }
}

package ZenriRa;

/**
 * Google Cloud SQL (MySQL): backquoted names, catalogs, LIMIT and OFFSET paging.
 */
public class GoogleCloudSqlDialect extends ConfiguredDialect {
  public GoogleCloudSqlDialect() {
    super("com.google.cloud.sql.Driver", "`%s`", false, true, true, false);
  }
}

package ZenriRa;

/**
 * Google BigQuery (cdata.jdbc driver): backquoted names, schemas and catalogs, LIMIT and OFFSET paging.
 */
public class CDataGoogleBigQueryDialect extends ConfiguredDialect {
  public CDataGoogleBigQueryDialect() {
    super("cdata.jdbc.googlebigquery.GoogleBigQueryDriver", "`%s`", true, true, true, false);
  }
}

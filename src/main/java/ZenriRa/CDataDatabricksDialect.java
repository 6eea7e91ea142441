package ZenriRa;

/**
 * Databricks (cdata.jdbc driver): backquoted names, schemas and catalogs, LIMIT and OFFSET paging.
 */
public class CDataDatabricksDialect extends ConfiguredDialect {
  public CDataDatabricksDialect() {
    super("cdata.jdbc.databricks.DatabricksDriver", "`%s`", true, true, true, false);
  }
}

package ZenriRa;

/**
 * SingleStore (cdata.jdbc driver): backquoted names, catalogs, LIMIT and OFFSET paging.
 */
public class CDataSingleStoreDialect extends ConfiguredDialect {
  public CDataSingleStoreDialect() {
    super("cdata.jdbc.singlestore.SingleStoreDriver", "`%s`", false, true, true, false);
  }
}

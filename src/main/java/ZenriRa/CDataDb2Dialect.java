package ZenriRa;

/**
 * IBM Db2 (cdata.jdbc driver): double-quoted names, schemas, OFFSET ... FETCH paging.
 */
public class CDataDb2Dialect extends ConfiguredDialect {
  public CDataDb2Dialect() {
    super("cdata.jdbc.db2.DB2Driver", "\"%s\"", true, false, false, true);
  }
}

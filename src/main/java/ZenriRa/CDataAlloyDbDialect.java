package ZenriRa;

/**
 * AlloyDB (cdata.jdbc driver): double-quoted names, schemas, LIMIT and OFFSET paging.
 */
public class CDataAlloyDbDialect extends ConfiguredDialect {
  public CDataAlloyDbDialect() {
    super("cdata.jdbc.alloydb.AlloyDBDriver", "\"%s\"", true, false, true, false);
  }
}

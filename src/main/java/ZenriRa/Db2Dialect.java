package ZenriRa;

/**
 * IBM Db2: double-quoted names, schemas, OFFSET ... FETCH paging.
 */
public class Db2Dialect extends ConfiguredDialect {
  public Db2Dialect() {
    super("com.ibm.db2.jcc.DB2Driver", "\"%s\"", true, false, false, true);
  }
}

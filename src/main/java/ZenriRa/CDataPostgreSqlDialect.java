package ZenriRa;

/**
 * PostgreSQL (cdata.jdbc driver): double-quoted names, schemas, LIMIT and OFFSET paging.
 */
public class CDataPostgreSqlDialect extends ConfiguredDialect {
  public CDataPostgreSqlDialect() {
    super("cdata.jdbc.postgresql.PostgreSQLDriver", "\"%s\"", true, false, true, false);
  }
}

package ZenriRa;

/**
 * PostgreSQL: double-quoted names, schemas, LIMIT and OFFSET paging.
 */
public class PostgreSqlDialect extends ConfiguredDialect {
  public PostgreSqlDialect() {
    super("org.postgresql.Driver", "\"%s\"", true, false, true, false);
  }
}

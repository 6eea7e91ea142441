package ZenriRa;

/**
 * Snowflake (cdata.jdbc driver): double-quoted names, schemas and catalogs, LIMIT and OFFSET paging.
 */
public class CDataSnowflakeDialect extends ConfiguredDialect {
  public CDataSnowflakeDialect() {
    super("cdata.jdbc.snowflake.SnowflakeDriver", "\"%s\"", true, true, true, false);
  }
}

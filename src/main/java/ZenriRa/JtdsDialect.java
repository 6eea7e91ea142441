package ZenriRa;

/**
 * SQL Server through jTDS: bracketed names, schemas and catalogs, no paging in SQL.
 */
public class JtdsDialect extends ConfiguredDialect {
  public JtdsDialect() {
    super("net.sourceforge.jtds.jdbc.Driver", "[%s]", true, true, false, false);
  }
}

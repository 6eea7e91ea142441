package ZenriRa;

/**
 * The description of one column.
 */
public class ColumnInfo {
  public String name;
  public String dataType;
  /** The length or precision, and the scale; 0 when the type takes none. */
  public int length;
  public int scale;
  public boolean nullable = true;
  public boolean primaryKey;
  /**
   * Text written after the type, such as an identity clause; a column with any text here is an
   * identity column.
   */
  public String identityClause = "";
  /** SQL text of the default value, or null for none. */
  public String defaultValue;
}

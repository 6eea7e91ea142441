package ZenriRa;

/**
 * The description of one column.
 */
public class ColumnInfo {
  public String name;
}

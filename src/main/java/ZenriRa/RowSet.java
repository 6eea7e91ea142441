package ZenriRa;

/**
 * The options of a row set: the path of its rows (empty for the default), the columns whose
 * repeated values become rows, and how names are matched (0 table then grouped lookup, 1 table
 * only, 2 grouped lookup only).
 */
class RowSet {
  public String name = "";
  public int matchMode;
  private ColumnCollection<ColumnInfo> groupColumns = new ColumnCollection<ColumnInfo>();

  public ColumnCollection<ColumnInfo> getGroupColumns() {
    return groupColumns;
  }
}

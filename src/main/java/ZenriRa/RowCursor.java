package ZenriRa;

/**
 * Steps through the rows of a row set and reads the named values of the current row.
 */
interface RowCursor {
  void reset(boolean full) throws Exception;

  boolean next() throws Exception;

  String getValue(String name);

  boolean belongsTo(RowSet rowSet);
}

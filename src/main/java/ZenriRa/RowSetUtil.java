package ZenriRa;

/**
 * Reads the options of a row set.
 */
class RowSetUtil {
  static String getName(RowSet rowSet) {
    return rowSet.name;
  }

  static int getMatchMode(RowSet rowSet) {
    return rowSet.matchMode;
  }
}

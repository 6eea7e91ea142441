package ZenriRa;

import java.util.Hashtable;

/**
 * The stored values of a result, by row id.
 */
class ResultSource {
  private Hashtable<Integer, Object> values = new Hashtable<Integer, Object>();

  public void put(int rowId, Object value) {
    values.put(rowId, value);
  }

  public Object get(int rowId) {
    return values.get(rowId);
  }
}

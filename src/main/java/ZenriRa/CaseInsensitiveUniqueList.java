/*
 * Keeps items in insertion order and admits only the first item per key, comparing keys ignoring
 * case. addUnique("Id", a) then addUnique("ID", b) keeps only a.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CaseInsensitiveUniqueList<T> {
  private static final Object PRESENT = new Object();
  private Map<String, Object> keyIndex = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  private List<T> items = new ArrayList<T>();

  public void addUnique(String key, T item) {
    if (!keyIndex.containsKey(key)) {
      keyIndex.put(key, PRESENT);
      items.add(item);
    }
  }

  public List<T> getItems() {
    return items;
  }
}

/*
 * Checks that CaseInsensitiveUniqueList keeps only the first item added under each key when keys
 * differ only in letter case, and keeps items in insertion order.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class CaseInsensitiveUniqueListTest {

  @Test
  void firstItemPerCaseInsensitiveKeyWins() {
    CaseInsensitiveUniqueList<Integer> list = new CaseInsensitiveUniqueList<Integer>();
    list.addUnique("Name", 1);
    list.addUnique("id", 2);
    list.addUnique("NAME", 3);
    list.addUnique("name", 4);
    assertEquals(List.of(1, 2), list.getItems());
  }
}

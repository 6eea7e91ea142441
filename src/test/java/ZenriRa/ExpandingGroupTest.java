/*
 * Checks how ExpandingGroup turns its ChoiceElement children into variants. nextVariant(true)
 * starts again from the first alternative, nextVariant(false) moves every choice on to its next
 * alternative at the same index, and null comes back once some choice has no alternative at that
 * index. A group without choices yields itself once. pruneEmpty then drops the group from a
 * VariantMap but keeps the variants already produced.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExpandingGroupTest {

  static ExpandingGroup group(String name) {
    // Builds a group through BaseGroup.create from a name alone; the other arguments are null or
    // false.
    return BaseGroup.create(null, name, false, null, null);
  }

  static String names(Variant variant) {
    List<String> names = new ArrayList<String>();
    for (Element e : variant) {
      names.add(((BaseGroup) e).getName());
    }
    return String.join(",", names);
  }

  @Test
  void givesOneVariantPerAlternative() {
    ExpandingGroup plain = group("plain");
    plain.onElement(group("p"));
    assertSame(plain, plain.nextVariant(true));
    assertNull(plain.nextVariant(false));

    ExpandingGroup g = group("g");
    g.onElement(group("p"));
    g.onElement(new ChoiceElement(group("x"), group("y")));
    g.onElement(new ChoiceElement(group("u"), group("v"), group("w")));
    Variant first = g.nextVariant(true);
    assertEquals("p,x,u", names(first));
    assertEquals("p,y,v", names(g.nextVariant(false)));
    // index 2 has no alternative in the first choice, so it is skipped
    assertNull(g.nextVariant(false));
    assertEquals("p,x,u", names(g.nextVariant(true)));

    // the group itself still holds the choice that failed at index 2
    g.nextVariant(false);
    g.nextVariant(false);
    VariantMap map = new VariantMap();
    map.add(first);
    map.add(g);
    g.pruneEmpty(map);
    assertEquals(List.of(first), map.getVariants());
  }
}

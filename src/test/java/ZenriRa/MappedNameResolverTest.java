package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MappedNameResolverTest {

  static List<String> rows(int matchMode, int nameless) throws Exception {
    ResultSource source = new ResultSource();
    source.put(7, "<rows><row><id>1</id><tag>a</tag><TAG>b</TAG></row><row><id>2</id><tag>c</tag></row></rows>");
    RowSet rowSet = new RowSet();
    rowSet.matchMode = matchMode;
    ColumnInfo tag = new ColumnInfo();
    tag.name = "Tag";
    rowSet.getGroupColumns().add(tag);
    MappedNameResolver cursor = new MappedNameResolver(source, 7, rowSet) {
      @Override
      protected String nameAt(int i) {
        // the column at index nameless has no name
        return i == nameless ? null : super.nameAt(i);
      }
    };
    List<String> out = new ArrayList<String>();
    while (cursor.next()) {
      out.add(cursor.getValue("id") + cursor.getValue("tag"));
    }
    return out;
  }

  @Test
  void expandsRepeatedGroupColumnsIntoRows() throws Exception {
    assertEquals(List.of("1a", "1b", "2c"), rows(2, -1));
    // table lookup alone takes the first entry of a repeated name
    assertEquals(List.of("1a", "1a", "2c"), rows(1, -1));
  }

  @Test
  void leavesAColumnWithoutNameOutOfItsGroup() throws Exception {
    // the first "tag" of row 1 has no name, so "TAG" alone is grouped and row 1 is not expanded
    assertEquals(List.of("1a", "2c"), rows(2, 1));
  }
}

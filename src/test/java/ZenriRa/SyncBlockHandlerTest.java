/*
 * Feeds small XML documents to SyncBlockHandler and checks the SyncBlock it builds. A before
 * element followed by an after element makes one change, and a lone after makes another.
 * Mismatched table names and unknown elements must fail with a message that names the cause.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SyncBlockHandlerTest {

  @Test
  void readsBeforeAfterPairsAndQualifiedTables() throws Exception {
    // One sync block holds a before/after pair on Account, whose after uses a prefixed x:Account,
    // mixes an entity with CDATA and has an empty Note. It is followed by a lone after that names
    // its table through catalog, schema and name attributes.
    String xml = "<doc><sync>"
        + "<before><Account Id=\"1\"/></before>"
        + "<after isupsert=\"true\"><x:Account><Name type=\"string\">a &amp; <![CDATA[b]]></Name><Note/></x:Account></after>"
        + "<after><table catalog=\"c\" schema=\"s\" name=\"T\"><Id>2</Id></table></after>"
        + "</sync></doc>";
    SyncBlock[] blocks = new SyncBlockHandler(xml).getResults();
    assertEquals(1, blocks.length);
    assertEquals(2, blocks[0].getChanges().size());

    SyncChange pair = blocks[0].getChanges().get(0);
    // The x: prefix is dropped, so the after matches its before's table.
    assertEquals("Account", pair.tableName);
    assertTrue(pair.upsert);
    assertEquals("Id", pair.beforeValues.get(0).name);
    assertEquals("1", pair.beforeValues.get(0).value);
    assertEquals("a & b", pair.afterValues.get(0).value);
    assertEquals("string", pair.afterValues.get(0).type);
    // An empty element gives an empty string, not null.
    assertEquals("", pair.afterValues.get(1).value);

    SyncChange insert = blocks[0].getChanges().get(1);
    assertTrue(insert.qualified);
    assertEquals("c.s.T", insert.catalog + "." + insert.schema + "." + insert.tableName);
    assertFalse(insert.upsert);
    assertTrue(insert.beforeValues.isEmpty());
    assertEquals("2", insert.afterValues.get(0).value);
  }

  @Test
  void rejectsMalformedChangeSets() {
    Exception e = assertThrows(Exception.class,
        () -> new SyncBlockHandler("<sync><before><A Id=\"1\"/></before><after><B Id=\"1\"/></after></sync>").getResults());
    assertTrue(e.getMessage().startsWith("The table name does not match. Expected: [A]. Error Position: (1,"), e.getMessage());
    e = assertThrows(Exception.class, () -> new SyncBlockHandler("<sync><other/></sync>").getResults());
    assertEquals("Unexpected element encountered: [other]", e.getMessage());
  }
}

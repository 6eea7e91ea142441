/*
 * Checks how ParsedHostPattern.parse classifies a host filter by where its * labels stand. Blanks
 * are trimmed, and a bare *, a blank or a null filter gives type 0 with no value; with the last
 * argument false, the text is kept as a plain name of type 1.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParsedHostPatternTest {

  static void assertParsed(String filter, int type, String value) {
    ParsedHostPattern p = ParsedHostPattern.parse(filter, "key", true);
    assertEquals(type, p.type, filter);
    assertEquals(value, p.value, filter);
  }

  @Test
  void classifiesEachWildcardKind() {
    assertParsed(" example.com ", 1, "example.com");
    assertParsed("host.*", 2, "host.");
    assertParsed("*.example.com", 3, ".example.com");
    assertParsed("*.example.*", 4, ".example.");
    assertParsed("a.*.com", 5, "a.*.com");
    // a label holding more than "*" is no wildcard
    assertParsed("a*.b*", 1, "a*.b*");
    assertParsed("*", 0, null);
    assertParsed("  ", 0, null);
    assertParsed(null, 0, null);
    ParsedHostPattern raw = ParsedHostPattern.parse("*.x", "key", false);
    assertEquals(1, raw.type);
    assertEquals("*.x", raw.value);
    assertEquals("key", raw.sourceKey);
  }
}

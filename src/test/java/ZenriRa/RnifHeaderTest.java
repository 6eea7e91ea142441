/*
 * Exercises RnifHeader's writing helpers through a subclass that lays out fixed XML and fills each
 * field from the value set with setHeaderValue. The written text is fed back in to show that
 * fields and defaults survive a round trip. A header missing a required field is refused with code
 * 3007 and a message built from the name passed to super.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RnifHeaderTest {

  static class DeliveryHeader extends RnifHeader {
    DeliveryHeader() {
      super(null, "Delivery");
    }

    @Override
    protected void parseHeader() {
    }

    /**
     * writeField's flag marks the field as required. writeFieldWithDefault writes its default when
     * the field is absent. writeYesNo(true) writes Yes.
     */
    String write(boolean secure) throws RnifException {
      HeaderWriter w = new HeaderWriter();
      writeText(w, "<DeliveryHeader><sender><Id>");
      writeField(w, "sender/Id", true);
      writeText(w, "</Id></sender><Version>");
      writeFieldWithDefault(w, "Version", "2.0", false);
      writeText(w, "</Version><Note>");
      writeField(w, "Note", false);
      writeText(w, "</Note><Secure>");
      writeYesNo(w, secure);
      writeText(w, "</Secure></DeliveryHeader>");
      return w.toString();
    }
  }

  @Test
  void writesAndParsesBack() throws Exception {
    DeliveryHeader header = new DeliveryHeader();
    // " 123 " is written as 123 with the spaces trimmed. Version is absent, so its default 2.0 is
    // written.
    header.setHeaderValue("<DeliveryHeader><sender><Id> 123 </Id></sender><Note>n</Note></DeliveryHeader>", true);
    String written = header.write(true);
    assertEquals("<DeliveryHeader><sender><Id>123</Id></sender><Version>2.0</Version><Note>n</Note><Secure>Yes</Secure></DeliveryHeader>", written);

    header.setHeaderValue(written, true);
    // Setting a new value clears the written flag.
    assertFalse(header.written);
    assertTrue(header.fetchField("Version", true));
    assertEquals("2.0", header.getFieldValue());
    assertEquals(written, header.write(true));

    // "<DeliveryHeader/>" lacks sender/Id, which is written as required, so writing fails.
    header.setHeaderValue("<DeliveryHeader/>", true);
    RnifException e = assertThrows(RnifException.class, () -> header.write(false));
    assertEquals(3007, e.getCode());
    assertEquals("Delivery header is missing the required field \"sender/Id\".", e.getMessage());
  }
}

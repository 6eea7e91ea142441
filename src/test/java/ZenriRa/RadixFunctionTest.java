/*
 * Converts a number between radixes. The first parameter is the target radix and the optional
 * second is the source radix; with no second, the source is read as decimal. Example: binary
 * 10011101101 is 1261 = 35·36 + 1, which is "Z1" in base 36. Digits are read in either case and
 * written in upper case.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RadixFunctionTest {
    private final Function radix = new RadixFunction();

    @Test
    void convertsBetweenRadixes() throws Exception {
        assertEquals("FF", radix.convert("255", new String[] {"16"}));
        assertEquals("255", radix.convert("fF", new String[] {"10", "16"}));
        assertEquals("Z1", radix.convert("10011101101", new String[] {"36", "2"}));
        assertEquals("0", radix.convert("0", new String[] {"2"}));
    }

    @Test
    void rejectsBadRadixOrDigit() {
        // No radix at all, a radix below 2, a radix above 36, and G as a hex digit are each
        // refused with "RadixFunction" as the source. The binary "12" after the loop fails on the
        // digit 2.
        String[][] params = {{}, {"1"}, {"10", "37"}, {"10", "16"}};
        for (String[] p : params) {
            MetadataException e = assertThrows(MetadataException.class, () -> radix.convert("1G", p));
            assertEquals("RadixFunction", e.getSource());
        }
        assertThrows(MetadataException.class, () -> radix.convert("12", new String[] {"10", "2"}));
    }
}

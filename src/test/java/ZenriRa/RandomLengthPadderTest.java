/*
 * generatePadding sets blockSize to 21 and makes a padding array whose random length is checked
 * only for the range 1 to 99.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RandomLengthPadderTest {
    @Test
    void makesPaddingPacketBodyOfOneTo99Bytes() {
        RandomLengthPadder padder = new RandomLengthPadder();
        padder.generatePadding();
        assertEquals(21, padder.blockSize);
        assertTrue(padder.padding.length >= 1 && padder.padding.length <= 99, "" + padder.padding.length);
    }
}

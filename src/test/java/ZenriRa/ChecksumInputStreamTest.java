/*
 * Checks that ChecksumInputStream passes bytes through unchanged and compares the running checksum
 * with the expected value when the stream is closed, throwing S2KException with code 127 on a
 * mismatch.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ChecksumInputStreamTest {
    private static final byte[] DATA = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    void passesDataAndChecksCrc32OnClose() throws Exception {
        // 0xCBF43926 is the CRC-32 check value of "123456789"
        ChecksumInputStream in = new ChecksumInputStream(new ByteArrayInputStream(DATA), 0xCBF43926, true);
        assertArrayEquals(DATA, in.readAllBytes());
        in.close();
    }

    @Test
    void mismatchIsReportedOnClose() throws Exception {
        ChecksumInputStream in = new ChecksumInputStream(new ByteArrayInputStream(DATA), 0x12345678, true);
        // The data is read to the end first, because the mismatch is expected to surface at close,
        // not while reading.
        in.readAllBytes();
        S2KException e = assertThrows(S2KException.class, in::close);
        assertEquals(127, e.getCode());
    }
}

/*
 * Writes 5000 bytes through TempFileBuffer's output stream and reads them back in two ways. With a
 * temp directory, the data lands in a single file that reset removes. Without a directory, the
 * data stays in memory and can be read as an array.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileBufferTest {
    private static byte[] sample() {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    private static void writeSample(TempFileBuffer buffer, byte[] data) throws Exception {
        OutputStream out = buffer.getOutputStream();
        // Both write overloads are exercised: first a single byte, then the rest as an array
        // slice.
        out.write(data[0]);
        out.write(data, 1, data.length - 1);
    }

    @Test
    void spillsToTempFileAndReadsBack(@TempDir Path dir) throws Exception {
        TempFileBuffer buffer = new TempFileBuffer(dir.toString());
        byte[] data = sample();
        writeSample(buffer, data);
        // Exactly one file in the directory shows that the 5000 bytes spilled to disk.
        assertEquals(1, new File(dir.toString()).list().length);
        assertEquals(data.length, buffer.getLength());
        assertArrayEquals(data, buffer.getInputStream().readAllBytes());
        // A buffer backed by a file has no byte array to hand out.
        assertThrows(S2KException.class, buffer::getBuffer);
        buffer.reset();
        assertEquals(0, new File(dir.toString()).list().length);
    }

    @Test
    void keepsDataInMemoryWithoutTempPath() throws Exception {
        TempFileBuffer buffer = new TempFileBuffer(null);
        byte[] data = sample();
        writeSample(buffer, data);
        assertArrayEquals(data, buffer.getBuffer());
        // read returns 0 to 255, so the signed byte is masked before the comparison.
        assertEquals(data[0] & 0xFF, buffer.getInputStream().read());
        // A second getInputStream call continues from where the first stopped, so it yields the
        // remaining 4999 bytes.
        byte[] rest = buffer.getInputStream().readAllBytes();
        assertEquals(data.length - 1, rest.length);
        assertEquals(data[data.length - 1], rest[rest.length - 1]);
    }
}

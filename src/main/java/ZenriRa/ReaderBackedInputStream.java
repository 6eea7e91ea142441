/*
 * InputStream that forwards single-byte and bulk reads to a TempFileBuffer and passes its return
 * values through unchanged.
 */
package ZenriRa;

import java.io.IOException;
import java.io.InputStream;

class ReaderBackedInputStream extends InputStream {
    private TempFileBuffer source = null;

    ReaderBackedInputStream(TempFileBuffer source) {
        this.source = source;

    }

    @Override
    public int read() throws IOException {
        return source.readByte();
    }

    @Override
    public int read(byte[] b, int off, int len) {
        return source.read(b, off, len);
    }
}

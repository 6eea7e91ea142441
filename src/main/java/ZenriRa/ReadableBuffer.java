/*
 * Gives byte reads at an offset, the total length, or a stream.
 */
package ZenriRa;

import java.io.InputStream;

interface ReadableBuffer {
    int read(byte[] b, int off, int len);

    long getLength();

    InputStream getInputStream();
}

/*
 * Declares a byte sink with a written count, settable length and stream.
 */
package ZenriRa;

import java.io.OutputStream;

interface WritableBuffer {
    void write(byte[] buf, int pos, int len);

    long getBytesWritten();

    void setLength(long size);

    OutputStream getOutputStream();
}

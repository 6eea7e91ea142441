/*
 * Forwards every single-byte and ranged write to its TempFileBuffer and holds no buffer of its
 * own.
 */
package ZenriRa;

import java.io.OutputStream;

/**
 * Adapts a TempFileBuffer to OutputStream.
 */
class BufferOutputStream extends OutputStream {
    private final TempFileBuffer target;

    BufferOutputStream(TempFileBuffer target) {
        this.target = target;
    }

    @Override
    public void write(int b) {
        // OutputStream's contract uses only the low eight bits of b.
        target.writeByte(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        target.write(b, off, len);
    }
}

package ZenriRa;

import java.util.Arrays;

/**
 * A byte buffer for key material. It holds exactly length() bytes and wipes what it drops.
 */
class SecretBytes {
    private byte[] bytes = new byte[0];

    void clear() {
        Arrays.fill(this.bytes, (byte) 0);
        this.bytes = new byte[0];
    }

    void setBytes(byte[] data, int length) {
        byte[] copy = Arrays.copyOf(data, length);
        clear();
        this.bytes = copy;
    }

    void appendBytes(byte[] data, int length) {
        byte[] grown = Arrays.copyOf(this.bytes, this.bytes.length + length);
        System.arraycopy(data, 0, grown, this.bytes.length, length);
        clear();
        this.bytes = grown;
    }

    void assign(SecretBytes other) {
        setBytes(other.bytes, other.bytes.length);
    }

    /** The held array itself, exactly length() bytes long. */
    byte[] getBytes() {
        return this.bytes;
    }

    byte getByte(int index) {
        return this.bytes[index];
    }

    int length() {
        return this.bytes.length;
    }
}

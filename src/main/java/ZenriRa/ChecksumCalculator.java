package ZenriRa;

import java.util.zip.CRC32;

/**
 * Running CRC-32. getValue is an int so that it compares with a stored 32-bit checksum.
 */
class ChecksumCalculator {
    private final CRC32 crc = new CRC32();

    // A read at end of stream hands in -1; nothing is counted then.
    void update(byte[] data, int offset, int length) {
        if (length > 0) {
            crc.update(data, offset, length);
        }
    }

    void update(int b) {
        crc.update(b);
    }

    int getValue() {
        return (int) crc.getValue();
    }
}

package ZenriRa;

import java.util.Arrays;

/**
 * Holds a padding body; RandomLengthPadder sets 21, the OpenPGP padding packet type, as its
 * block size.
 */
abstract class PaddingBase {
    protected int blockSize;
    protected byte[] padding = new byte[0];

    void setBlockSize(int size) {
        this.blockSize = size;
    }

    void writePadding(byte[] data, int length) {
        this.padding = Arrays.copyOf(data, length);
    }
}

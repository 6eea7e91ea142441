package ZenriRa;

import java.util.Arrays;

/**
 * Static byte and string helpers of the library parts.
 */
final class ByteUtils {
    private ByteUtils() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static byte[] copyBytes(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}

package ZenriRa;

import java.util.Arrays;

/**
 * A byte list that grows on demand. When it cannot grow it throws S2KException, not only an
 * OutOfMemoryError, so callers can catch it as an Exception.
 */
class GrowableByteArray {
    private byte[] items = new byte[64];
    private int count = 0;

    int size() {
        return count;
    }

    byte byteAt(int index) {
        return items[index];
    }

    byte[] slice(int from, int to) {
        return Arrays.copyOfRange(items, from, Math.min(to, count));
    }

    void add(byte b) {
        ensureCapacity(count + 1L);
        items[count++] = b;
    }

    void appendRange(byte[] data, int from, int to) {
        ensureCapacity((long) count + to - from);
        System.arraycopy(data, from, items, count, to - from);
        count += to - from;
    }

    void clear() {
        count = 0;
    }

    byte[] toArray() {
        return Arrays.copyOf(items, count);
    }

    private void ensureCapacity(long needed) {
        if (needed <= items.length) {
            return;
        }
        long max = Integer.MAX_VALUE - 8;
        if (needed > max) {
            throw new S2KException("The buffer cannot grow past " + max + " bytes.");
        }
        try {
            items = Arrays.copyOf(items, (int) Math.min(max, Math.max(needed, items.length * 2L)));
        } catch (OutOfMemoryError e) {
            throw new S2KException(e);
        }
    }
}

package ZenriRa;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer that is read whole and then cleared.
 */
class ByteQueue extends ByteArrayOutputStream {
	@Override
	public void write(byte[] data) {
		this.writeBytes(data);
	}

	void clear() {
		this.reset();
	}

	static boolean bytesEqual(byte[] a, byte[] b) {
		return ByteUtils.sameBytes(a, b);
	}
}

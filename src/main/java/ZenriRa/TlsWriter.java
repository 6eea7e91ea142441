package ZenriRa;

import java.io.ByteArrayOutputStream;

/**
 * Builds a byte string field by field.
 */
class TlsWriter extends ByteArrayOutputStream {
	// One length byte, as a QUIC connection id length is written.
	void writeLength(int length) {
		this.write(length);
	}
}

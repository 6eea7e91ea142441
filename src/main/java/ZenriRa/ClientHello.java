package ZenriRa;

import java.nio.ByteBuffer;
import tech.kwik.agent15.engine.TlsMessageParser;

/**
 * A TLS 1.3 ClientHello handshake message; a new one is empty.
 */
public class ClientHello {
	private byte[] message = ByteArrays.EMPTY;

	public void parse(byte[] buf) {
		try {
			this.message = ((tech.kwik.agent15.handshake.ClientHello) new TlsMessageParser()
					.parseHandshakeMessage(ByteBuffer.wrap(buf))).getBytes();
		} catch (Exception e) {
			throw new S2KException(e);
		}
	}

	public byte[] toBytes() {
		return this.message;
	}
}

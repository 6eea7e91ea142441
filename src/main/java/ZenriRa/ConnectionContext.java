package ZenriRa;

/**
 * The QUIC connection that a TlsConnectionState serves.
 */
public interface ConnectionContext {
	// The QUIC version of the connection (0x6b3343cf for version 2).
	long getQuicVersion();

	boolean isServer();

	// The TLS protocol version, 0x0304 for TLS 1.3.
	int getTlsVersion();

	KeyUpdatePolicy getKeyUpdatePolicy();

	void log(String message);

	// Handshake bytes produced after the first flight, to be sent in CRYPTO frames.
	void sendRecord(byte[] data);

	void notifyHandshakeDone();

	void notifyNotice(String message);

	void verifyCertificate(byte[] der, String certHash, String subject, String issuer, boolean[] accept);

	void onKeyExchange(String subject, byte[] keyExchangeData, String alpn, String keyExchange, String signature,
			boolean[] accept);

	void onPsk(String alpn, String cipherSuite);

	void onCipherInfo(String name, String protocol, String cipher, int[] strengths, String[] keys, String[] values,
			String[] details);
}

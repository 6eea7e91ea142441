package ZenriRa;

/**
 * Decisions and reports on the peer's certificate and what was negotiated. accept[0] comes in
 * as the engine's own verdict and the listener may change it.
 */
interface TlsCertificateListener {
	void onCertificate(byte[] der, String certHash, String subject, String issuer, boolean[] accept);

	void onKeyExchange(String subject, byte[] keyExchangeData, String alpn, String keyExchange, String signature,
			boolean[] accept);

	void onPsk(String alpn, String cipherSuite);

	void onCipherInfo(String name, String protocol, String cipher, int[] strengths, String[] keys, String[] values,
			String[] details);
}

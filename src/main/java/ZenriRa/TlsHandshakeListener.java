package ZenriRa;

/**
 * Events of a handshake engine.
 */
interface TlsHandshakeListener {
	void onHandshakeMessage(byte[] message);

	void onError(S2KException ex);

	void onHandshakeDone();

	void onKeyUpdate(boolean keyUpdateRequested);

	void onClose();

	void onNotice(String message);
}

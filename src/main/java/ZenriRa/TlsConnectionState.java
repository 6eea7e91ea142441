/*
 * Holds the TLS handshake state and per-epoch packet keys for one ConnectionContext, and serves as
 * the HandshakeEngine's record layer and listener. startHandshake configures a new engine; records
 * the engine writes during setup are gathered in handshakeBuffer and returned, and later records
 * go straight to the connection. Keys come in three client/server pairs: initial keys from the
 * connection id, and handshake and application keys from the engine's secrets. nextKeys moves the
 * application pair on, while startKeyUpdating and endKeyUpdating bracket a key update.
 * Certificate, key-exchange, PSK and cipher callbacks are passed on to the connection,
 * certificates after a pinned-key check.
 */
package ZenriRa;

import java.util.Arrays;
import java.util.Hashtable;

public class TlsConnectionState implements TlsRecordLayer, TlsHandshakeListener, TlsCertificateListener {
	/**
	 * Inputs chosen by the getQuicVersion result in deriveInitialKeys and
	 * computeRetryIntegrityTag: the F, D and E arrays serve version 1798521807, and the others
	 * serve every other version.
	 */
	public static final byte[] trafficLabelV13 = new byte[16];
	public static final byte[] expandLabelB = new byte[12];
	public static final byte[] legacyKeyC = new byte[20];
	public static final byte[] legacyKeyD = new byte[16];
	public static final byte[] legacyKeyE = new byte[12];
	public static final byte[] legacyKeyF = new byte[20];
	private boolean isClient = true;
	private byte[] clientRandom = ByteArrays.EMPTY;
	private byte[] serverRandom = ByteArrays.EMPTY;
	private String serverName = "";
	private String cipherSuites = "";
	private ClientHello clientHello = null;
	private HandshakeEngine handshake = null;
	private ByteQueue handshakeBuffer = new ByteQueue();
	private ByteQueue pendingBuffer = new ByteQueue();
	/**
	 * 0 before startHandshake or after reset, 1 while the engine is being configured, 2 once
	 * startHandshake has finished; writeRecord sends records only in state 2.
	 */
	private int handshakeState = 0;
	private TrafficKeys primaryKeys = null;
	/**
	 * Epoch 0 pair, built by deriveInitialKeys from the connection id.
	 */
	private TrafficKeys clientWriteKeys = null;
	private TrafficKeys serverWriteKeys = null;
	/**
	 * Epoch 1 pair, built from the engine's handshake secrets.
	 */
	private TrafficKeys clientTrafficKeys = null;
	private TrafficKeys serverTrafficKeys = null;
	/**
	 * Epoch 2 pair, built from the application secrets and replaced by each nextKeys call.
	 */
	private TrafficKeys clientUpdateKeys = null;
	private TrafficKeys serverUpdateKeys = null;
	private byte[] lastConnectionId = ByteArrays.EMPTY;
	private ConnectionContext connection = null;
	private boolean keyUpdating = false;
	private int keyPhase = 0;
	private long keyUpdateDeadline = 0L;
	/**
	 * The server application keys that were in force before the last nextKeys call; endKeyUpdating
	 * clears them.
	 */
	private TrafficKeys previousKeys = null;
	/**
	 * -1 while no key update is running.
	 */
	private long keyUpdatePacketNum = -1L;
	/**
	 * When set, onCertificate marks every certificate accepted and skips the pinned-key
	 * comparison.
	 */
	private boolean certVerifyBypass = false;
	private Certificate expectedCert = null;
	private Certificate receivedCert = null;
	private Certificate lastCertificate = null;

	public TlsConnectionState(ConnectionContext connection) {
		this.connection = connection;
	}

	public long getQuicVersion() {
		return this.connection.getQuicVersion();
	}

	public TrafficKeys getPrimaryKeys() {
		return this.primaryKeys;
	}

	public TrafficKeys getPrimaryKeysCopy() {
		return this.primaryKeys;
	}

	public TrafficKeys getClientWriteKeys() {
		return this.clientWriteKeys;
	}

	public TrafficKeys getServerWriteKeys() {
		return this.serverWriteKeys;
	}

	public TrafficKeys getClientTrafficKeys() {
		return this.clientTrafficKeys;
	}

	public TrafficKeys getServerTrafficKeys() {
		return this.serverTrafficKeys;
	}

	public TrafficKeys getClientUpdateKeys() {
		return this.clientUpdateKeys;
	}

	public TrafficKeys getServerUpdateKeys() {
		return this.serverUpdateKeys;
	}

	public void setServerName(String value) {
		this.serverName = value;
	}

	public void setCipherSuites(String value) {
		this.cipherSuites = value;
	}

	public String getCipherSuites() {
		return this.cipherSuites;
	}

	public int getKeyPhase() {
		return this.keyPhase;
	}

	public boolean isKeyUpdating() {
		return this.keyUpdating;
	}

	public long getKeyUpdatePacketNum() {
		return this.keyUpdatePacketNum;
	}

	public TrafficKeys getPreviousKeys() {
		return this.previousKeys;
	}

	public long getKeyUpdateDeadline() {
		return this.keyUpdateDeadline;
	}

	public Hashtable getHandshakeHeaders() {
		return this.handshake.getExtensions();
	}

	/**
	 * Parses the engine's stored ClientHello bytes into a new object on each call, or returns null
	 * when the engine has none. startHandshake must have run first, because handshake is null
	 * until then.
	 */
	public ClientHello getClientHelloMessage() {
		byte[] buf = this.handshake.getClientHelloBytes();
		if (buf == null) {
			return null;
		} else {
			ClientHello hello = new ClientHello();
			hello.parse(buf);
			return hello;
		}
	}

	/**
	 * A read uses the peer's keys. On a server, a read in epoch 0 sets the sequence number on
	 * clientWriteKeys, and on a client on serverWriteKeys; a write takes the other key set.
	 * epochType 0, 1 and 2 select the initial, handshake and application pair, which must already
	 * have been derived.
	 */
	public void setSequenceNumber(int epochType, boolean isRead, long num) {
		TrafficKeys keys = null;
		switch (epochType) {
			case 0:
				if (isRead) {
					keys = this.connection.isServer() ? this.getClientWriteKeys() : this.getServerWriteKeys();
				} else {
					keys = this.connection.isServer() ? this.getServerWriteKeys() : this.getClientWriteKeys();
				}
				break;
			case 1:
				if (isRead) {
					keys = this.connection.isServer() ? this.getClientTrafficKeys() : this.getServerTrafficKeys();
				} else {
					keys = this.connection.isServer() ? this.getServerTrafficKeys() : this.getClientTrafficKeys();
				}
				break;
			case 2:
				if (isRead) {
					keys = this.connection.isServer() ? this.getClientUpdateKeys() : this.getServerUpdateKeys();
				} else {
					keys = this.connection.isServer() ? this.getServerUpdateKeys() : this.getClientUpdateKeys();
				}
		}

		keys.sequenceNumber = num;
	}

	/**
	 * True only when both directions' secrets are present. Like the other engine-backed methods,
	 * it needs startHandshake first.
	 */
	public boolean hasHandshakeSecrets() {
		return this.handshake.getClientHandshakeSecret() != null && this.handshake.getServerHandshakeSecret() != null;
	}

	public boolean hasApplicationSecrets() {
		return this.handshake.getClientAppSecret() != null && this.handshake.getServerAppSecret() != null;
	}

	/**
	 * Passing the same connection id again does nothing. A new one rebuilds both write key sets and
	 * clears the later-epoch keys, so they are derived afresh.
	 */
	public void deriveInitialKeys(byte[] connectionId) {
		if (!ByteQueue.bytesEqual(connectionId, this.lastConnectionId)) {
			try {
				// The salt depends on the version. hmac over the salt and the connection id gives
				// the key from which the client and server secrets, 32 bytes each, are expanded
				// under their own labels.
				byte[] salt = this.getQuicVersion() == 1798521807L ? legacyKeyF : legacyKeyC;
				byte[] prk = CryptoEngine.hmac(3, salt, connectionId);
				byte[] clientSecret = TrafficKeys.deriveSecret(3, prk, "client in", 32);
				byte[] serverSecret = TrafficKeys.deriveSecret(3, prk, "server in", 32);
				this.clientWriteKeys = TrafficKeys.create(clientSecret, null, this.getQuicVersion());
				this.serverWriteKeys = TrafficKeys.create(serverSecret, null, this.getQuicVersion());
				// lastConnectionId changes only after both key sets are built. If a derivation fails,
				// the next call with the same connection id tries again.
				this.lastConnectionId = connectionId;
				this.clientTrafficKeys = null;
				this.serverTrafficKeys = null;
				this.clientUpdateKeys = null;
				this.serverUpdateKeys = null;
			} catch (Exception e) {
			}

		}
	}

	public void deriveHandshakeKeys() throws Exception {
		// Built once. Later calls keep these keys until reset() or deriveInitialKeys clears
		// them. The handshake must already be started.
		if (this.clientTrafficKeys == null) {
			this.clientTrafficKeys = TrafficKeys.create(this.handshake.getClientHandshakeSecret(),
					this.handshake.getCipherSuite(), this.getQuicVersion());
			this.serverTrafficKeys = TrafficKeys.create(this.handshake.getServerHandshakeSecret(),
					this.handshake.getCipherSuite(), this.getQuicVersion());
		}

	}

	/**
	 * Built once, like the handshake keys. After that only nextKeys replaces them, until reset or
	 * a new connection id clears them; hasApplicationSecrets tells whether the engine's secrets
	 * are ready.
	 */
	public void deriveApplicationKeys() throws Exception {
		if (this.clientUpdateKeys == null) {
			this.clientUpdateKeys = TrafficKeys.create(this.handshake.getClientAppSecret(),
					this.handshake.getCipherSuite(), this.getQuicVersion());
			this.serverUpdateKeys = TrafficKeys.create(this.handshake.getServerAppSecret(),
					this.handshake.getCipherSuite(), this.getQuicVersion());
		}

	}

	public void processHandshakeBytes(byte[] data) {
		try {
			this.handshake.processIncoming(data);
		} catch (Exception e) {
			throw new S2KException(e);
		}
	}

	/**
	 * Returns the records the engine wrote while being set up, because handshakeState is 1 during
	 * setup and writeRecord buffers them. On any exception it returns null and the state stays at
	 * 1, so later records keep going to the buffer.
	 */
	public byte[] startHandshake(ClientHello clientHello) {
		try {
			this.handshakeState = 1;
			this.handshake = new HandshakeEngine(this.isClient, 0);
			this.handshake.setProtocolVersion(this.connection.getTlsVersion());
			this.handshake.setListener(this);
			this.handshake.setSniEnabled(true);
			this.handshake.setMaxLength(12288);
			String suites = this.cipherSuites;
			// When ByteUtils counts the configured suites as TLS 1.3, the engine is offered the
			// three fixed TLS 1.3 suites in place of the configured string.
			if (ByteUtils.isTls13Suite(this.cipherSuites)) {
				suites = "TLS_AES_128_GCM_SHA256;TLS_AES_256_GCM_SHA384;TLS_CHACHA20_POLY1305_SHA256";
			}

			this.handshake.setCipherSuites(suites);
			this.handshake.setNamedGroups("ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1");
			this.handshake.setServerName(this.serverName);
			this.handshake.setClientHello(clientHello.toBytes());
			this.handshake.setCallbacks(this);
			// Copying then clearing means the next startHandshake returns only its own records.
			byte[] result = this.handshakeBuffer.toByteArray();
			this.handshakeBuffer.clear();
			this.handshakeState = 2;
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The tagged input is originalConnectionId's length, then originalConnectionId, then retryPacket.
	 * Returns an empty array on any failure.
	 */
	public byte[] computeRetryIntegrityTag(byte[] originalConnectionId, byte[] retryPacket) {
		try {
			TlsWriter w = new TlsWriter();
			w.writeLength(originalConnectionId.length);
			w.writeBytes(originalConnectionId);
			w.writeBytes(retryPacket);
			CryptoEngine alg = TrafficKeys.newCryptoEngine();
			byte[] key = this.getQuicVersion() == 1798521807L ? legacyKeyD : trafficLabelV13;
			byte[] nonce = this.getQuicVersion() == 1798521807L ? legacyKeyE : expandLabelB;
			alg.init(key, ByteArrays.EMPTY);
			alg.update(nonce, w.toByteArray(), null);
			return alg.finish(ByteArrays.EMPTY);
		} catch (Exception e) {
			return ByteArrays.EMPTY;
		}
	}

	/**
	 * Each call moves both application keys one generation on; only the server-side pair is saved
	 * in previousKeys.
	 */
	public void nextKeys() throws Exception {
		this.clientUpdateKeys = TrafficKeys.nextGeneration(this.clientUpdateKeys);
		this.previousKeys = this.serverUpdateKeys;
		this.serverUpdateKeys = TrafficKeys.nextGeneration(this.serverUpdateKeys);
	}

	/**
	 * Must alternate with endKeyUpdating, because a second start throws. The deadline is the
	 * current time in milliseconds plus the delay that the connection's key update policy returns
	 * for 0.
	 */
	public void startKeyUpdating(long pktNum, int keyPhase) {
		if (this.keyUpdating) {
			throw new S2KException("startKeyUpdating: IsKeyUpdating is true");
		} else {
			this.keyUpdating = true;
			this.keyUpdateDeadline = System.currentTimeMillis() + this.connection.getKeyUpdatePolicy().keyUpdateDelay(0L);
			this.keyUpdatePacketNum = pktNum;
			this.keyPhase = keyPhase;
			this.connection.log("KeyUpdate Start: PktNum(" + pktNum + "), KeyPhase(" + keyPhase + ")");
		}
	}

	/**
	 * Throws unless a key update is running; otherwise clears the deadline and packet number and
	 * drops previousKeys.
	 */
	public void endKeyUpdating() {
		if (!this.keyUpdating) {
			throw new S2KException("endKeyUpdating: IsKeyUpdating is false");
		} else {
			this.keyUpdating = false;
			this.keyUpdateDeadline = 0L;
			this.keyUpdatePacketNum = -1L;
			this.previousKeys = null;
			this.connection.log("KeyUpdate End");
		}
	}

	/**
	 * Clears the engine, the buffers and every key and key-update field. serverName, cipherSuites,
	 * isClient, certVerifyBypass, expectedCert and lastCertificate keep their values, so a new
	 * handshake reuses them.
	 */
	public void reset() {
		this.serverRandom = ByteArrays.EMPTY;
		this.clientRandom = ByteArrays.EMPTY;
		this.clientHello = null;
		this.handshake = null;
		this.handshakeBuffer.clear();
		this.pendingBuffer.clear();
		this.handshakeState = 0;
		this.primaryKeys = null;
		this.clientWriteKeys = null;
		this.serverWriteKeys = null;
		this.clientTrafficKeys = null;
		this.serverTrafficKeys = null;
		this.clientUpdateKeys = null;
		this.serverUpdateKeys = null;
		this.lastConnectionId = ByteArrays.EMPTY;
		this.keyUpdating = false;
		this.keyPhase = 0;
		this.keyUpdateDeadline = 0L;
		this.previousKeys = null;
		this.keyUpdatePacketNum = -1L;
		this.receivedCert = null;
	}

	@Override
	public int readData(byte[] buf, int offset, int len) throws S2KException {
		return 0;
	}

	@Override
	public void writeRecord(byte[] data, int type, int version, int offset, int len) throws S2KException {
		// Before the handshake reaches state 2, records are held in handshakeBuffer rather than
		// sent. Only the len bytes at offset are the record.
		data = Arrays.copyOfRange(data, offset, offset + len);
		// data was copied above, so what is buffered or sent stays the same if the caller later
		// reuses its array.
		if (this.handshakeState == 2) {
			this.connection.sendRecord(data);
		} else {
			this.handshakeBuffer.write(data);
		}

	}

	@Override
	public void onHandshakeMessage(byte[] message) {
	}

	@Override
	public void onError(S2KException ex) {
	}

	@Override
	public void onHandshakeDone() {
		this.connection.notifyHandshakeDone();
	}

	@Override
	public void onKeyUpdate(boolean keyUpdateRequested) {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onNotice(String message) {
		this.connection.notifyNotice(message);
	}

	/**
	 * accept[0] is read and written, then passed on to the connection. With bypass set, it becomes
	 * true. Otherwise, if an expected certificate exists and accept[0] is still false, its public
	 * key is compared with the received one.
	 */
	@Override
	public void onCertificate(byte[] certBuffer, String certHash, String subject, String issuer, boolean[] accept) {
		// Parsed before the checks so that its public key can be compared and the certificate can
		// be kept in receivedCert.
		Certificate certificate = new Certificate(certBuffer);
		if (this.certVerifyBypass) {
			accept[0] = true;
		} else if (this.expectedCert != null) {
			byte[] expectedHash = this.expectedCert.getPublicKey();
			// An empty expected key leaves accept[0] unchanged. DEFAULT_TAG as the expected key
			// always sets it true.
			if (!accept[0] && expectedHash.length > 0) {
				if (ByteUtils.sameBytes(expectedHash, CertConstants.DEFAULT_TAG)) {
					accept[0] = true;
				} else {
					accept[0] = ByteUtils.verifyCertHash(expectedHash, certificate.getPublicKey());
				}
			}
		}

		this.receivedCert = certificate;
		// The connection gets the same accept array, already set by the checks above.
		this.connection.verifyCertificate(certBuffer, certHash, subject, issuer, accept);
	}

	@Override
	public void onKeyExchange(String subject, byte[] keyExchangeData, String alpn, String keyExchange, String signature,
			boolean[] accept) {
		// Key-exchange, PSK and cipher details are not inspected here; the connection receives the
		// arguments as they are, including the accept array.
		this.connection.onKeyExchange(subject, keyExchangeData, alpn, keyExchange, signature, accept);
	}

	@Override
	public void onPsk(String alpn, String cipherSuite) {
		this.connection.onPsk(alpn, cipherSuite);
	}

	@Override
	public void onCipherInfo(String name, String protocol, String cipher, int[] strengths, String[] keys,
			String[] values, String[] details) {
		this.connection.onCipherInfo(name, protocol, cipher, strengths, keys, values, details);
	}
}

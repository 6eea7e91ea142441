package ZenriRa;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.List;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import tech.kwik.agent15.NewSessionTicket;
import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.TlsConstants.NamedGroup;
import tech.kwik.agent15.engine.ClientMessageSender;
import tech.kwik.agent15.engine.DefaultHostnameVerifier;
import tech.kwik.agent15.engine.TlsClientEngine;
import tech.kwik.agent15.engine.TlsClientEngineFactory;
import tech.kwik.agent15.engine.TlsMessageParser;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.UnknownExtension;
import tech.kwik.agent15.handshake.CertificateMessage;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.FinishedMessage;

/**
 * A TLS 1.3 client handshake on raw handshake messages, with no record layer, as QUIC carries
 * it. The protocol work is done by agent15's client engine; this class feeds it whole messages
 * and passes its output and events on.
 */
class HandshakeEngine implements ClientMessageSender, TlsStatusEventHandler, X509TrustManager {
	private final TlsClientEngine engine = TlsClientEngineFactory.createClientEngine(this, this);
	private final TlsMessageParser parser = new TlsMessageParser();
	private final ByteQueue incoming = new ByteQueue();
	private final Hashtable extensions = new Hashtable();
	private final List<CipherSuite> suites = new ArrayList<>();
	private TlsHandshakeListener listener;
	private TlsRecordLayer layer;
	private TlsCertificateListener certListener;
	private NamedGroup group = NamedGroup.secp256r1;
	private String serverName = "";
	private byte[] clientHelloBytes;
	private int version;
	private int maxLength;

	HandshakeEngine(boolean isClient, int flags) {
		if (!isClient) {
			throw new S2KException("HandshakeEngine: only the client side is supported.");
		}
	}

	// The version that outgoing records are written with; agent15 speaks TLS 1.3 only.
	void setProtocolVersion(int version) {
		this.version = version;
	}

	void setListener(TlsHandshakeListener listener) {
		this.listener = listener;
	}

	// agent15 always sends the server name.
	void setSniEnabled(boolean enabled) {
	}

	// The longest handshake message accepted from the peer.
	void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	// A ';' list of suite names; an empty one offers every suite agent15 supports.
	void setCipherSuites(String names) {
		List<String> wanted = Arrays.asList(names.split(";"));
		for (CipherSuite suite : tech.kwik.agent15.handshake.ClientHello.SUPPORTED_CIPHERS) {
			if (names.isEmpty() || wanted.contains(suite.name())) {
				this.suites.add(suite);
			}
		}
	}

	// A ',' list such as "ecdhe_x25519,ecdhe_secp256r1"; the key share is made for the first.
	void setNamedGroups(String names) {
		this.group = NamedGroup.valueOf(names.split(",")[0].trim().replace("ecdhe_", ""));
	}

	void setServerName(String serverName) {
		this.serverName = serverName;
	}

	// The caller's own extensions of a ClientHello (such as transport parameters or ALPN) are sent
	// in ours.
	void setClientHello(byte[] hello) throws Exception {
		if (hello.length > 0) {
			for (Extension e : ((tech.kwik.agent15.handshake.ClientHello) this.parser
					.parseHandshakeMessage(ByteBuffer.wrap(hello))).getExtensions()) {
				if (e instanceof UnknownExtension) {
					// agent15 does not write an unknown extension back, so it is rebuilt from its data.
					byte[] data = ((UnknownExtension) e).getData();
					byte[] raw = ByteBuffer.allocate(4 + data.length).putShort((short) ((UnknownExtension) e).getType())
							.putShort((short) data.length).put(data).array();
					this.engine.add(new Extension() {
						@Override
						public byte[] getBytes() {
							return raw;
						}
					});
				} else if (e instanceof ApplicationLayerProtocolNegotiationExtension) {
					this.engine.add(e);
				}
			}
		}
	}

	// Starts the handshake: the ClientHello is written to the record layer before this returns.
	<T extends TlsRecordLayer & TlsCertificateListener> void setCallbacks(T callbacks) throws Exception {
		this.layer = callbacks;
		this.certListener = callbacks;
		this.engine.setServerName(this.serverName);
		this.engine.addSupportedCiphers(this.suites);
		this.engine.setTrustManager(this);
		this.engine.setHostnameVerifier((name, cert) -> true);
		this.engine.startHandshake(this.group);
	}

	// The peer's EncryptedExtensions: extension type to extension data.
	Hashtable getExtensions() {
		return this.extensions;
	}

	byte[] getClientHelloBytes() {
		return this.clientHelloBytes;
	}

	byte[] getClientHandshakeSecret() {
		return this.engine.getClientHandshakeTrafficSecret();
	}

	byte[] getServerHandshakeSecret() {
		return this.engine.getServerHandshakeTrafficSecret();
	}

	byte[] getClientAppSecret() {
		return this.engine.getClientApplicationTrafficSecret();
	}

	byte[] getServerAppSecret() {
		return this.engine.getServerApplicationTrafficSecret();
	}

	// The negotiated cipher suite name, which fixes the hash and AEAD of the later keys.
	String getCipherSuite() {
		CipherSuite suite = this.engine.getSelectedCipher();
		return suite == null ? null : suite.name();
	}

	// Takes handshake bytes in any split; each whole message goes to the engine.
	void processIncoming(byte[] data) throws Exception {
		this.incoming.write(data);
		ByteBuffer buf = ByteBuffer.wrap(this.incoming.toByteArray());
		while (buf.remaining() >= 4) {
			int length = buf.getInt(buf.position()) & 0xffffff;
			if (this.maxLength > 0 && length > this.maxLength) {
				throw new S2KException("Handshake message too long: " + length);
			}
			if (buf.remaining() < 4 + length) {
				break;
			}
			int type = buf.get(buf.position());
			this.parser.parseAndProcessHandshakeMessage(buf, this.engine, type == 2 ? ProtectionKeysType.None
					: type == 4 ? ProtectionKeysType.Application : ProtectionKeysType.Handshake);
		}
		this.incoming.clear();
		this.incoming.write(Arrays.copyOfRange(buf.array(), buf.position(), buf.limit()));
	}

	private void write(byte[] message) {
		this.layer.writeRecord(message, 22, this.version, 0, message.length);
	}

	@Override
	public void send(tech.kwik.agent15.handshake.ClientHello hello) {
		this.clientHelloBytes = hello.getBytes();
		this.write(this.clientHelloBytes);
	}

	@Override
	public void send(FinishedMessage finished) {
		this.write(finished.getBytes());
	}

	@Override
	public void send(CertificateMessage certificate) {
		this.write(certificate.getBytes());
	}

	@Override
	public void send(CertificateVerifyMessage certificateVerify) {
		this.write(certificateVerify.getBytes());
	}

	@Override
	public void earlySecretsKnown() {
	}

	@Override
	public void handshakeSecretsKnown() {
	}

	@Override
	public void handshakeFinished() {
		this.listener.onHandshakeDone();
	}

	@Override
	public void newSessionTicketReceived(NewSessionTicket ticket) {
	}

	@Override
	public void extensionsReceived(List<Extension> received) {
		for (Extension e : received) {
			// agent15 writes no bytes for an extension it does not know, such as QUIC transport
			// parameters; its data holds them.
			byte[] b = e instanceof UnknownExtension ? ((UnknownExtension) e).getData() : e.getBytes();
			this.extensions.put(((b[0] & 0xff) << 8) | (b[1] & 0xff), Arrays.copyOfRange(b, 4, b.length));
		}
	}

	@Override
	public boolean isEarlyDataAccepted() {
		return false;
	}

	// The certificate listener decides, given the verdict of the default trust store and host name
	// check.
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		byte[] der = chain[0].getEncoded();
		boolean[] accept = { this.trusted(chain) };
		try {
			String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(der));
			this.certListener.onCertificate(der, hash, chain[0].getSubjectX500Principal().getName(),
					chain[0].getIssuerX500Principal().getName(), accept);
		} catch (Exception e) {
			throw new CertificateException(e);
		}
		if (!accept[0]) {
			throw new CertificateException("Server certificate rejected.");
		}
	}

	private boolean trusted(X509Certificate[] chain) {
		try {
			TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			f.init((KeyStore) null);
			((X509TrustManager) f.getTrustManagers()[0]).checkServerTrusted(chain, "UNKNOWN");
			return new DefaultHostnameVerifier().verify(this.serverName, chain[0]);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("HandshakeEngine: client side only.");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}

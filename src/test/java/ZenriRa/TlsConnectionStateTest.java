/*
 * Drives TlsConnectionState, here mostly on the client side of a QUIC handshake, against an
 * agent15 TLS server engine. It compares the QUIC keys the state derives with keys expanded from
 * the server's own secrets. A Conn stub stands in for the connection and records sent records, the
 * certificate subject and handshake completion. An RSA key made once per class with keytool backs
 * the server. The handshake helper passes the ClientHello, the server's flight and the client's
 * reply between the two sides; tests then check initial, handshake, application and updated keys
 * and the Retry integrity tag.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.engine.ServerMessageSender;
import tech.kwik.agent15.engine.TlsMessageParser;
import tech.kwik.agent15.engine.TlsServerEngine;
import tech.kwik.agent15.engine.TlsServerEngineFactory;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.engine.impl.TlsState;
import tech.kwik.agent15.engine.impl.TranscriptHash;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.handshake.HandshakeMessage;

class TlsConnectionStateTest {
	/**
	 * Built once in makeServerKey and shared by every handshake, so each test's server uses the
	 * same key.
	 */
	static TlsServerEngineFactory serverFactory;
	// quic_transport_parameters (0x39): initial_max_data (4) of 1024, as a QUIC server sends them.
	static final byte[] transportParameters = { 0x04, 0x02, 0x44, 0x00 };

	// The QUIC connection side: records what the state hands it and decides on the certificate.
	static class Conn implements ConnectionContext {
		final boolean server;
		final boolean accept;
		/**
		 * Collects every record the state sends; handshake then feeds these bytes to the server as
		 * the client's reply.
		 */
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		String subject;
		boolean done;

		Conn(boolean server, boolean accept) {
			this.server = server;
			this.accept = accept;
		}

		public long getQuicVersion() { return 1L; }
		public boolean isServer() { return server; }
		public int getTlsVersion() { return 0x0304; }
		/**
		 * The policy returns 3000 for any timestamp.
		 */
		public KeyUpdatePolicy getKeyUpdatePolicy() { return now -> 3000L; }
		public void log(String message) { }
		public void sendRecord(byte[] data) { sent.writeBytes(data); }
		public void notifyHandshakeDone() { done = true; }
		public void notifyNotice(String message) { }
		/**
		 * The decision goes back through accept[0], which acts as an out parameter. The subject is
		 * kept so tests can check it even when the certificate is refused.
		 */
		public void verifyCertificate(byte[] der, String hash, String subject, String issuer, boolean[] accept) {
			this.subject = subject;
			accept[0] = this.accept;
		}
		public void onKeyExchange(String subject, byte[] keyExchangeData, String alpn, String keyExchange, String signature, boolean[] accept) { }
		public void onPsk(String alpn, String suite) { }
		public void onCipherInfo(String name, String protocol, String cipher, int[] strengths, String[] keys, String[] values, String[] details) { }
	}

	@BeforeAll
	static void makeServerKey(@TempDir Path dir) throws Exception {
		String file = dir.resolve("server.p12").toString();
		// Runs the keytool of the running JDK to make a self-signed 2048-bit RSA key for
		// CN=localhost in a PKCS12 store.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-storetype", "PKCS12", "-keystore", file, "-storepass", "secret").start();
		// A non-zero exit code means there is no key store, so the test fails here rather than
		// when loading it.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance(new java.io.File(file), "secret".toCharArray());
		serverFactory = new TlsServerEngineFactory(store, "server", "secret".toCharArray());
	}

	// Runs the client state against an agent15 server over raw handshake messages.
	static TlsServerEngine handshake(TlsConnectionState state, Conn conn) throws Exception {
		ByteArrayOutputStream toClient = new ByteArrayOutputStream();
		// One proxy serves as both the message sender and the status handler. Only calls to send
		// record anything: they append the bytes of each message the server hands out for the
		// client.
		Object handler = Proxy.newProxyInstance(TlsConnectionStateTest.class.getClassLoader(),
				new Class<?>[] { ServerMessageSender.class, TlsStatusEventHandler.class }, (p, m, a) -> {
					if (m.getName().equals("send")) {
						toClient.writeBytes(((HandshakeMessage) a[0]).getBytes());
					}
					// Methods returning boolean get false, because a null return cannot be unboxed
					// to a primitive; every other method gets null.
					return m.getReturnType() == boolean.class ? false : null;
				});
		TlsServerEngine server = serverFactory.createServerEngine((ServerMessageSender) handler,
				(TlsStatusEventHandler) handler);
		// The transport parameters go in as a raw extension: a 2-byte type 0x39, a 2-byte length,
		// then the 4 parameter bytes, 8 bytes in all.
		server.addServerExtensions(new Extension() {
			@Override
			public byte[] getBytes() {
				return ByteBuffer.allocate(4 + transportParameters.length).putShort((short) 0x39)
						.putShort((short) transportParameters.length).put(transportParameters).array();
			}
		});
		state.setServerName("localhost");
		byte[] hello = state.startHandshake(new ClientHello());
		TlsMessageParser parser = new TlsMessageParser();
		// The ClientHello travels unprotected, hence ProtectionKeysType.None. Every reply the
		// server sends ends up in toClient through the proxy.
		parser.parseAndProcessHandshakeMessage(ByteBuffer.wrap(hello), server, ProtectionKeysType.None);
		byte[] flight = toClient.toByteArray();
		// In two pieces, as CRYPTO frames may split it.
		state.processHandshakeBytes(Arrays.copyOf(flight, 100));
		state.processHandshakeBytes(Arrays.copyOfRange(flight, 100, flight.length));
		// The state's reply, gathered in conn.sent, is parsed by the server at the handshake level
		// so that the server finishes too.
		parser.parseAndProcessHandshakeMessage(ByteBuffer.wrap(conn.sent.toByteArray()), server,
				ProtectionKeysType.Handshake);
		// Returned so that tests can read the server's traffic secrets.
		return server;
	}

	// QUIC key of a TLS_AES_128_GCM_SHA256 secret, as agent15 expands it.
	static byte[] quicKey(byte[] secret) {
		// Expands the secret with the label "quic key" and an empty context to 16 bytes, the
		// AES-128 key size.
		return new TlsState(new TranscriptHash(32), 16, 32).hkdfExpandLabel(secret, "quic key", "", (short) 16);
	}

	@Test
	void initialKeysAgreeBetweenSidesAndFollowTheConnectionId() {
		byte[] dcid = HexFormat.of().parseHex("8394c8f03e515708");
		TlsConnectionState client = new TlsConnectionState(new Conn(false, true));
		TlsConnectionState server = new TlsConnectionState(new Conn(true, true));
		client.deriveInitialKeys(dcid);
		server.deriveInitialKeys(dcid);
		// Both sides derive from the same connection id, so the client write key and the server
		// write IV agree.
		assertArrayEquals(client.getClientWriteKeys().key, server.getClientWriteKeys().key);
		assertArrayEquals(client.getServerWriteKeys().iv, server.getServerWriteKeys().iv);
		// The two directions still get different keys.
		assertFalse(Arrays.equals(client.getClientWriteKeys().key, client.getServerWriteKeys().key));
		server.setSequenceNumber(0, true, 7L);
		// The call sets the sequence number of the client write keys to 7.
		assertEquals(7L, server.getClientWriteKeys().sequenceNumber);
		// Deriving again with another connection id replaces the client's keys, so they no longer
		// match the server's.
		client.deriveInitialKeys(new byte[] { 1, 2, 3, 4 });
		assertFalse(Arrays.equals(server.getClientWriteKeys().key, client.getClientWriteKeys().key));
	}

	@Test
	void handshakeCompletesAndGivesTheServersKeys() throws Exception {
		Conn conn = new Conn(false, true);
		TlsConnectionState state = new TlsConnectionState(conn);
		TlsServerEngine server = handshake(state, conn);
		// Completion was reported through Conn, and the subject of the server certificate reached
		// verifyCertificate.
		assertTrue(conn.done);
		assertEquals("CN=localhost", conn.subject);
		assertTrue(state.hasHandshakeSecrets() && state.hasApplicationSecrets());
		// The server's transport parameters come back unchanged, keyed by their extension type
		// 0x39.
		assertArrayEquals(transportParameters, (byte[]) state.getHandshakeHeaders().get(0x39));
		state.deriveHandshakeKeys();
		state.deriveApplicationKeys();
		// Each of the state's keys must equal the quic key expanded from the matching secret of
		// the server engine: the server handshake secret here and the client application secret
		// below.
		assertArrayEquals(quicKey(server.getServerHandshakeTrafficSecret()), state.getServerTrafficKeys().key);
		assertArrayEquals(quicKey(server.getClientApplicationTrafficSecret()), state.getClientUpdateKeys().key);
	}

	@Test
	void writeRecordSendsOnlyTheGivenSlice() throws Exception {
		Conn conn = new Conn(false, true);
		TlsConnectionState state = new TlsConnectionState(conn);
		handshake(state, conn);
		// Drops the handshake bytes so that only the record written below is checked.
		conn.sent.reset();
		// Offset 1 and length 2 pick bytes 2 and 3 out of {1, 2, 3, 4}. The type 22 and the
		// version do not appear in what Conn receives.
		state.writeRecord(new byte[] { 1, 2, 3, 4 }, 22, 0x0304, 1, 2);
		assertArrayEquals(new byte[] { 2, 3 }, conn.sent.toByteArray());
	}

	@Test
	void rejectedCertificateStopsTheHandshake() {
		Conn conn = new Conn(false, false);
		TlsConnectionState state = new TlsConnectionState(conn);
		// Refusing the certificate aborts the handshake with S2KException after verifyCertificate
		// has run. So the subject is set, but neither completion nor application secrets follow.
		assertThrows(S2KException.class, () -> handshake(state, conn));
		assertEquals("CN=localhost", conn.subject);
		assertFalse(conn.done);
		assertFalse(state.hasApplicationSecrets());
	}

	@Test
	void keyUpdateGivesNewKeys() throws Exception {
		Conn conn = new Conn(false, true);
		TlsConnectionState state = new TlsConnectionState(conn);
		TlsServerEngine server = handshake(state, conn);
		state.deriveApplicationKeys();
		TrafficKeys before = state.getServerUpdateKeys();
		state.nextKeys();
		TlsState tls = new TlsState(new TranscriptHash(32), 16, 32);
		// The next server secret is the current one expanded with the label "quic ku" to 32 bytes,
		// and its quic key must equal the new key.
		byte[] next = tls.hkdfExpandLabel(server.getServerApplicationTrafficSecret(), "quic ku", "", (short) 32);
		assertArrayEquals(quicKey(next), state.getServerUpdateKeys().key);
		// The header protection key stays the same across a key update.
		assertArrayEquals(before.hpKey, state.getServerUpdateKeys().hpKey);
		// The replaced keys are kept, as the same object, until the update ends.
		assertSame(before, state.getPreviousKeys());
		state.startKeyUpdating(10L, 1);
		// A second start while an update is still running is refused.
		assertThrows(S2KException.class, () -> state.startKeyUpdating(11L, 0));
		state.endKeyUpdating();
		assertNull(state.getPreviousKeys());
		// Ending when no update is running is refused too, because the first end already cleared
		// the previous keys.
		assertThrows(S2KException.class, state::endKeyUpdating);
	}

	@Test
	void retryTagIsTheAesGcmTagOverThePseudoPacket() throws Exception {
		byte[] odcid = HexFormat.of().parseHex("8394c8f03e515708");
		byte[] retry = HexFormat.of().parseHex("ff000000010008f067a5502a4262b5746f6b656e");
		Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
		// Encrypting no plaintext under these key and nonce constants makes doFinal return only
		// the 128-bit tag over the AAD.
		gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TlsConnectionState.trafficLabelV13, "AES"),
				new GCMParameterSpec(128, TlsConnectionState.expandLabelB));
		// The pseudo-packet is built as the original connection id's length byte, then that id,
		// then the Retry bytes as given.
		gcm.updateAAD(new byte[] { (byte) odcid.length });
		gcm.updateAAD(odcid);
		gcm.updateAAD(retry);
		byte[] tag = new TlsConnectionState(new Conn(false, true)).computeRetryIntegrityTag(odcid, retry);
		// The tag is 16 bytes, the full size of a GCM tag.
		assertEquals(16, tag.length);
		assertArrayEquals(gcm.doFinal(), tag);
	}
}

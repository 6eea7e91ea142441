package ZenriRa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The QUIC packet protection keys of one direction and epoch, derived from a TLS secret
 * (RFC 9001 5.1, key update 6.1; RFC 9369 labels for QUIC version 2).
 */
public class TrafficKeys {
	public long sequenceNumber;
	public final byte[] key;
	public final byte[] iv;
	public final byte[] hpKey;
	final byte[] secret;
	private final String suite;
	private final long version;

	// suite is the negotiated TLS 1.3 cipher suite name; null means TLS_AES_128_GCM_SHA256.
	private TrafficKeys(byte[] secret, String suite, long version, byte[] hpKey) throws Exception {
		int hashId = hashId(suite);
		int keyLength = suite != null && (suite.contains("256_GCM") || suite.contains("CHACHA20")) ? 32 : 16;
		String prefix = version == 1798521807L ? "quicv2 " : "quic ";
		this.secret = secret;
		this.suite = suite;
		this.version = version;
		this.key = deriveSecret(hashId, secret, prefix + "key", keyLength);
		this.iv = deriveSecret(hashId, secret, prefix + "iv", 12);
		this.hpKey = hpKey != null ? hpKey : deriveSecret(hashId, secret, prefix + "hp", keyLength);
	}

	public static TrafficKeys create(byte[] secret, String suite, long version) throws Exception {
		return new TrafficKeys(secret, suite, version, null);
	}

	// The next key phase: a new secret, key and iv; the header protection key stays.
	public static TrafficKeys nextGeneration(TrafficKeys keys) throws Exception {
		String label = keys.version == 1798521807L ? "quicv2 ku" : "quic ku";
		byte[] next = deriveSecret(hashId(keys.suite), keys.secret, label, keys.secret.length);
		return new TrafficKeys(next, keys.suite, keys.version, keys.hpKey);
	}

	// HKDF-Expand-Label (RFC 8446 7.1) with an empty context; len is at most one hash output.
	static byte[] deriveSecret(int hashId, byte[] prk, String label, int len) throws Exception {
		byte[] name = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(len >> 8);
		info.write(len);
		info.write(name.length);
		info.writeBytes(name);
		info.write(0);
		info.write(1);
		return Arrays.copyOf(CryptoEngine.hmac(hashId, prk, info.toByteArray()), len);
	}

	static CryptoEngine newCryptoEngine() {
		return new CryptoEngine();
	}

	private static int hashId(String suite) {
		return suite != null && suite.endsWith("SHA384") ? 4 : 3;
	}
}

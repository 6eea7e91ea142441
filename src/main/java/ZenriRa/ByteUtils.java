package ZenriRa;

import java.util.Arrays;

/**
 * Static byte and string helpers shared by the library parts.
 */
final class ByteUtils {
	private ByteUtils() {
	}

	// TLS 1.3 suite names are TLS_AES_* and TLS_CHACHA20_*; the older ones read TLS_ECDHE_..._WITH_...
	static boolean isTls13Suite(String suites) {
		String s = suites == null ? "" : suites.toUpperCase();
		return s.contains("TLS_AES_") || s.contains("TLS_CHACHA20_");
	}

	static boolean sameBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	// Compares a pinned public key with the one the peer's certificate holds.
	static boolean verifyCertHash(byte[] expected, byte[] actualKey) {
		return sameBytes(expected, actualKey);
	}

	static byte[] copyBytes(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	static boolean isEnabled(Features feature) {
		return ByteUtils.class.getResource(feature.resource) != null;
	}
}

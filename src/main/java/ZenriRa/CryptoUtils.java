/*
 * Feeds OpenPGP buffers: fillRandom and appendPassphrase append bytes to a SecretBytes, and a hash
 * made by createHash from an OpenPGP id is fed through updateHash or updateHashRange, then closed
 * by finishHash, which keeps its digest for appendDigest. appendHex writes bytes as hex to a
 * PacketWriter.
 */
package ZenriRa;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Security;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Static helpers of the OpenPGP parts: random bytes, hashes by OpenPGP algorithm id, hex.
 * Bouncy Castle is registered after the JDK providers for the digests the JDK lacks (RIPEMD-160).
 */
final class CryptoUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private CryptoUtils() {
    }

    /**
     * A negative count fails when the array is allocated.
     */
    static void fillRandom(SecretBytes target, int count) {
        byte[] random = new byte[count];
        RANDOM.nextBytes(random);
        target.appendBytes(random, count);
    }

    // The message names only the code; the texts of the error codes are not part of this code.
    static String errorMessage(int code) {
        return "Error " + code + ".";
    }

    static void appendPassphrase(SecretBytes target, String passphrase) {
        // The passphrase goes in as UTF-8, so "é" adds two bytes; a null passphrase throws
        // NullPointerException.
        byte[] bytes = passphrase.getBytes(StandardCharsets.UTF_8);
        target.appendBytes(bytes, bytes.length);
    }

    static String hashAlgorithmName(int algorithm) {
        switch (algorithm) {
            case 1: return "MD5";
            case 2: return "SHA-1";
            case 3: return "RIPEMD160";
            case 8: return "SHA-256";
            case 9: return "SHA-384";
            case 10: return "SHA-512";
            case 11: return "SHA-224";
            case 12: return "SHA3-256";
            case 14: return "SHA3-512";
            // An id with no case here, such as 13, gives "Unknown".
            default: return "Unknown";
        }
    }

    static HashEngine createHash(int algorithm) throws KeyException {
        return new MessageDigestHash(hashAlgorithmName(algorithm), "");
    }

    static void updateHash(HashEngine hash, byte[] data, int length) throws KeyException {
        hash.updateDigest(data, 0, length);
    }

    static void updateHashRange(HashEngine hash, byte[] data, int offset, int length) throws KeyException {
        hash.updateDigest(data, offset, length);
    }

    static void finishHash(HashEngine hash, byte[] out, int offset) throws KeyException {
        // The digest is stored on the engine so appendDigest can reuse it; out needs room for the
        // whole digest from offset, or arraycopy throws.
        hash.lastDigest = hash.finishDigest();
        System.arraycopy(hash.lastDigest, 0, out, offset, hash.lastDigest.length);
    }

    /**
     * Reads lastDigest, so finishHash must run on this engine first.
     */
    static void appendDigest(HashEngine hash, SecretBytes target) {
        target.appendBytes(hash.lastDigest, hash.lastDigest.length);
    }

    static void appendHex(byte[] data, int length, PacketWriter out) {
        for (int i = 0; i < length; i++) {
            // Two uppercase digits per byte; the mask turns byte -1 into 255, written "FF".
            out.append(String.format("%02X", data[i] & 0xFF));
        }
    }
}

/*
 * Checks MessageDigestHash, which wraps a named message digest: the digest size in bytes, that
 * clone copies the running state so that original and copy finish independently, and that an
 * unknown algorithm or provider name raises KeyException.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class MessageDigestHashTest {
    private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    @Test
    void hashesAndClonesRunningState() throws Exception {
        // The lower-case name is found, because algorithm names are looked up without regard to
        // case.
        MessageDigestHash hash = new MessageDigestHash("sha-256", null);
        assertEquals(32, hash.digestSize);
        hash.updateDigest("a".getBytes(StandardCharsets.US_ASCII), 0, 1);
        // The copy is taken after "a" alone; both then get "bc", and each must finish to the hash
        // of "abc", which holds only if the clone carries the state without sharing it.
        MessageDigestHash copy = (MessageDigestHash) hash.clone();
        byte[] bc = "bc".getBytes(StandardCharsets.US_ASCII);
        hash.updateDigest(bc, 0, 2);
        copy.updateDigest(bc, 0, 2);
        assertEquals(SHA256_ABC, HexFormat.of().formatHex(hash.finishDigest()));
        assertEquals(SHA256_ABC, HexFormat.of().formatHex(copy.finishDigest()));
    }

    @Test
    void unknownDigestNameIsKeyException() {
        assertThrows(KeyException.class, () -> new MessageDigestHash("NO-SUCH-DIGEST", ""));
        // A known algorithm with an unknown provider fails too, so the provider name is checked
        // rather than ignored.
        assertThrows(KeyException.class, () -> new MessageDigestHash("SHA-256", "NoSuchProvider"));
    }
}

/*
 * Checks StringToKey against its wire form and against key derivations computed independently.
 * Blocks are decoded and then encoded again through PacketWriter. Iterated-and-salted and Argon2
 * keys are recomputed with the JDK's MessageDigest and Bouncy Castle's Argon2 generator. Malformed
 * input and unusable settings must raise exceptions carrying specific codes.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.junit.jupiter.api.Test;

class StringToKeyTest {
    private static final HexFormat HEX = HexFormat.of();

    private static byte[] encode(StringToKey s2k) {
        PacketWriter writer = new PacketWriter();
        s2k.encode(writer);
        // PacketWriter returns its output as a string, and ISO-8859-1 turns each char from 0 to
        // 255 into one byte of the same value.
        return writer.getValue().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] key(StringToKey s2k, String passphrase, int bits) {
        SecretBytes key = new SecretBytes();
        s2k.generateKey(key, passphrase, bits);
        return key.getBytes();
    }

    @Test
    void decodesEncodesAndDescribes() {
        String[] blocks = {"0308010203040506070860", "6502474e5501",
            "04000102030405060708090a0b0c0d0e0f010203"};
        for (String hex : blocks) {
            StringToKey s2k = new StringToKey();
            // The leading ff byte and the start offset of 1 check that decode skips the bytes
            // before the offset. Its return value is the number of bytes it consumed, which is the
            // whole block here: 11 for the first block.
            assertEquals(hex.length() / 2, s2k.decode(HEX.parseHex("ff" + hex), 1));
            // Encoding again must give back exactly the bytes that were decoded, with no prefix.
            assertEquals(hex, HEX.formatHex(encode(s2k)));
        }
        StringToKey s2k = new StringToKey();
        s2k.decode(HEX.parseHex(blocks[0]), 0);
        // The coded count 96 expands by the RFC 4880 rule (16 + (96 & 15)) << ((96 >> 4) + 6),
        // which is 16 << 12 = 65536.
        assertEquals("Type: Iterated and Salted S2K, Hash: SHA-256, Salt: 0102030405060708, Count: 96, real is: 65536",
            s2k.toString());
    }

    @Test
    void iteratedAndSaltedMatchesIndependentComputation() throws Exception {
        byte[] salt = HEX.parseHex("a1b2c3d4e5f60718");
        StringToKey s2k = new StringToKey();
        // In OpenPGP, hash id 2 is SHA-1, which matches the digest recomputed below. The count
        // 0x60 is the same coded 65536 as in the previous test.
        s2k.setFullParameters(3, 2, 0x60, salt, 8);
        // RFC 4880 3.7.1.3: 65536 bytes of salt||passphrase repeated; a 256-bit key from SHA-1 takes
        // a second hash preloaded with one zero byte.
        byte[] input = concat(salt, "pässword".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int preload = 0; preload < 2; preload++) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(new byte[preload]);
            // The input is 17 bytes: 8 of salt and 9 of UTF-8 passphrase, since ä takes two. It
            // fits 3855 whole times into 65535 bytes, so the last update takes min(17, 1) = 1
            // byte.
            for (int done = 0; done < 65536; done += input.length) {
                md.update(input, 0, Math.min(input.length, 65536 - done));
            }
            expected.write(md.digest());
        }
        // The two SHA-1 digests give 40 bytes, which are cut to the 32 that a 256-bit key needs.
        assertArrayEquals(Arrays.copyOf(expected.toByteArray(), 32), key(s2k, "pässword", 256));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    void simpleWithRipemd160AndArgon2() {
        StringToKey simple = new StringToKey();
        // A simple S2K has no salt and hashes only the passphrase, so a 160-bit key is exactly one
        // whole digest.
        simple.setBasicParameters(0, 3, 0);
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", HEX.formatHex(key(simple, "abc", 160)));

        byte[] block = HEX.parseHex("04000102030405060708090a0b0c0d0e0f020103");
        StringToKey argon2 = new StringToKey();
        argon2.decode(block, 0);
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        // The reference generator gets the block's 16 salt bytes at offsets 1 to 16. It also gets
        // the passes, lanes and memory exponent that the block is expected to carry.
        generator.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
            .withSalt(Arrays.copyOfRange(block, 1, 17)).withIterations(2).withParallelism(1)
            .withMemoryPowOfTwo(3).build());
        byte[] expected = new byte[16];
        generator.generateBytes("secret".getBytes(StandardCharsets.UTF_8), expected);
        assertArrayEquals(expected, key(argon2, "secret", 128));
    }

    @Test
    void rejectsBadData() {
        String[] bad = {"", "0308010203", "650247", "6502474e5502", "04000102030405060708090a0b0c0d0e0f01021f"};
        // Each code pairs with the bad input at the same index. The empty input, the cut-off
        // salted block and the Argon2 block that differs only in its last byte all give 105.
        int[] codes = {105, 105, 112, 112, 105};
        for (int i = 0; i < bad.length; i++) {
            byte[] data = HEX.parseHex(bad[i]);
            S2KException e = assertThrows(S2KException.class, () -> new StringToKey().decode(data, 0));
            assertEquals(codes[i], e.getCode(), bad[i]);
        }
        StringToKey argon2 = new StringToKey();
        argon2.setType(4);
        // A type that is set without its parameters fails only when a key is generated, with code
        // 111.
        assertEquals(111, assertThrows(S2KException.class, () -> key(argon2, "x", 128)).getCode());
        StringToKey unknownHash = new StringToKey();
        unknownHash.setBasicParameters(0, 99, 0);
        // setBasicParameters accepts an unknown hash id. It fails only at key generation, and with
        // KeyException rather than S2KException.
        assertThrows(KeyException.class, () -> key(unknownHash, "x", 128));
    }
}

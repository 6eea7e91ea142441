/*
 * Checks that encryption with TableCoder and decryption with BlockCipherEngine match reference
 * implementations and undo each other. The references are fixed AES known answers, Bouncy Castle's
 * RijndaelEngine for wide blocks, and the JDK's Cipher for the chaining modes. Both classes take
 * key, iv, padding code, mode code, block size in bytes and direction code, and transform applies
 * the whole operation to one byte array.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class BlockCipherEngineTest {
    private static final HexFormat HEX = HexFormat.of();
    /**
     * Integer codes passed as the padding and mode arguments; CBC and NO_PADDING share the value
     * 1, so argument position decides which one is meant.
     */
    private static final int NO_PADDING = 1, PKCS7 = 2, CBC = 1, ECB = 2, OFB = 3, CFB = 4;
    private static final int ENCRYPT = 0, DECRYPT = 1;

    /**
     * Returns the bytes 0, 1, …, n-1; here n is at most 45, so no value passes 127 and the cast
     * never wraps.
     */
    private static byte[] counting(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    @Test
    void matchesFips197AesVectors() throws Exception {
        byte[] plain = HEX.parseHex("00112233445566778899aabbccddeeff");
        String[] expected = {"69c4e0d86a7b0430d8cdb78070b4c55a", "dda97ca4864cdfe06eaf70a0ec0d7191",
            "8ea2b7ca516745bfeafc49904b496089"};
        for (int k = 0; k < 3; k++) {
            // Key lengths of 16, 24 and 32 bytes for k = 0, 1 and 2, that is 128, 192 and 256-bit
            // keys with one expected cipher text each.
            byte[] key = counting(16 + 8 * k);
            // ECB takes no IV, so null is passed.
            byte[] cipher = new TableCoder(key, null, NO_PADDING, ECB, 16, ENCRYPT).transform(plain);
            assertEquals(expected[k], HEX.formatHex(cipher));
            assertArrayEquals(plain, new BlockCipherEngine(key, null, NO_PADDING, ECB, 16, DECRYPT).transform(cipher));
        }
    }

    @Test
    void wideRijndaelBlocksMatchBouncyCastle() throws Exception {
        for (int blockSize : new int[] {24, 32}) {
            byte[] key = counting(32), plain = counting(blockSize), expected = new byte[blockSize];
            // RijndaelEngine takes its block size in bits: 24 bytes give 192 and 32 bytes give
            // 256.
            RijndaelEngine oracle = new RijndaelEngine(blockSize * 8);
            oracle.init(true, new KeyParameter(key));
            oracle.processBlock(plain, 0, expected, 0);
            byte[] cipher = new TableCoder(key, null, NO_PADDING, ECB, blockSize, ENCRYPT).transform(plain);
            assertArrayEquals(expected, cipher);
            assertArrayEquals(plain, new BlockCipherEngine(key, null, NO_PADDING, ECB, blockSize, DECRYPT).transform(cipher));
        }
    }

    @Test
    void chainingModesMatchJdk() throws Exception {
        // 45 bytes are two full 16-byte blocks plus 13, so the last block needs padding in CBC and
        // is partial in OFB and CFB.
        byte[] key = counting(16), iv = HEX.parseHex("0f0e0d0c0b0a09080706050403020100"), plain = counting(45);
        String[] jdkNames = {"AES/CBC/PKCS5Padding", "AES/OFB/NoPadding", "AES/CFB/NoPadding"};
        int[] modes = {CBC, OFB, CFB};
        for (int m = 0; m < modes.length; m++) {
            Cipher jdk = Cipher.getInstance(jdkNames[m]);
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // CBC with padding yields 48 bytes (45 plus 3); OFB and CFB without padding yield 45,
            // so TableCoder must add no padding in those modes even though PKCS7 is passed.
            byte[] expected = jdk.doFinal(plain);
            // TableCoder always runs the forward cipher; BlockCipherEngine the inverse except in OFB/CFB.
            byte[] cipher = new TableCoder(key, iv, PKCS7, modes[m], 16, ENCRYPT).transform(plain);
            assertArrayEquals(expected, cipher, jdkNames[m]);
            assertArrayEquals(plain, new BlockCipherEngine(key, iv, PKCS7, modes[m], 16, DECRYPT).transform(cipher));
        }
        S2KException e = assertThrows(S2KException.class,
            () -> new BlockCipherEngine(key, iv, PKCS7, CBC, 16, DECRYPT).transform(plain));
        assertTrue(e.getMessage().contains("multiple"));
    }
}

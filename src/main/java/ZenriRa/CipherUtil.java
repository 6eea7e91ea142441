/*
 * Implements the Rijndael rounds on a byte array laid out column by column, so row r of column c
 * is byte 4*c+r. Round keys are big-endian words whose top byte meets row 0. keySchedule must run
 * first: it fills both schedules and returns the round count that encryptBlock and decryptBlock
 * then take, each with its matching schedule. The S-boxes are built once in the static
 * initialiser, and mul supplies the field products used by key expansion and column mixing.
 */
package ZenriRa;

/**
 * The Rijndael cipher (FIPS-197 AES, generalised to 16, 24 and 32-byte blocks) on int[] key
 * schedules of big-endian words. A 16-byte block is AES.
 */
final class CipherUtil {
  private static final byte[] SBOX = new byte[256];
  private static final byte[] INV_SBOX = new byte[256];
  private static final int[] MIX = {2, 3, 1, 1};
  private static final int[] INV_MIX = {14, 11, 13, 9};

  static {
    // walks the multiplicative group by the generator 3 and its inverse, then the affine map
    int p = 1, q = 1;
    do {
      // Each step multiplies p by 3 and divides q by 3, so q stays the inverse of p. In 255 steps
      // the walk visits every nonzero byte.
      p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
      q ^= q << 1;
      q ^= q << 2;
      q ^= q << 4;
      q &= 0xFF;
      if ((q & 0x80) != 0) {
        q ^= 0x09;
      }
      int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63;
      SBOX[p] = (byte) x;
      INV_SBOX[x & 0xFF] = (byte) p;
    } while (p != 1);
    // Zero has no inverse and the walk never reaches it, so its two entries are set separately.
    SBOX[0] = 0x63;
    INV_SBOX[0x63] = 0;
  }

  private CipherUtil() {
  }

  private static int rotl8(int x, int n) {
    return ((x << n) | (x >>> (8 - n))) & 0xFF;
  }

  private static int mul(int a, int b) {
    int r = 0;
    while (b != 0) {
      if ((b & 1) != 0) {
        r ^= a;
      }
      // Doubles a, xoring in the reduction whenever bit 7 shifts out, so the result stays one
      // byte. For example, mul(3, 3) gives 3 xor 6 = 5.
      a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0);
      b >>= 1;
    }
    return r;
  }

  private static int subWord(int w) {
    return (SBOX[w >>> 24] & 0xFF) << 24 | (SBOX[(w >>> 16) & 0xFF] & 0xFF) << 16
        | (SBOX[(w >>> 8) & 0xFF] & 0xFF) << 8 | (SBOX[w & 0xFF] & 0xFF);
  }

  /**
   * Expands the key into encSched and writes the same round keys in reverse round order into
   * decSched. Returns the number of rounds.
   */
  static int keySchedule(byte[] key, int blockBytes, int[] encSched, int[] decSched) {
    int nk = key.length / 4;
    int nb = blockBytes / 4;
    // A 16-byte key and block give 10 rounds and 44 schedule words; a 32-byte key gives 14 rounds.
    // Both arrays must hold nb*(rounds+1) words.
    int rounds = Math.max(nk, nb) + 6;
    int rcon = 1;
    for (int i = 0; i < nb * (rounds + 1); i++) {
      if (i < nk) {
        encSched[i] = (key[4 * i] & 0xFF) << 24 | (key[4 * i + 1] & 0xFF) << 16
            | (key[4 * i + 2] & 0xFF) << 8 | (key[4 * i + 3] & 0xFF);
        continue;
      }
      int t = encSched[i - 1];
      if (i % nk == 0) {
        t = subWord(Integer.rotateLeft(t, 8)) ^ (rcon << 24);
        rcon = mul(rcon, 2);
      } else if (nk > 6 && i % nk == 4) {
        t = subWord(t);
      }
      encSched[i] = encSched[i - nk] ^ t;
    }
    // The round keys are only reversed, not passed through the inverse column mix. This suits
    // decryptBlock, which adds each key before it mixes.
    for (int r = 0; r <= rounds; r++) {
      System.arraycopy(encSched, (rounds - r) * nb, decSched, r * nb, nb);
    }
    return rounds;
  }

  static void encryptBlock(byte[] block, int[] sched, int rounds, int blockBytes) {
    int nb = blockBytes / 4;
    addRoundKey(block, sched, 0, nb);
    for (int r = 1; r <= rounds; r++) {
      substitute(block, nb, SBOX);
      shiftRows(block, nb, false);
      if (r < rounds) {
        mixColumns(block, nb, MIX);
      }
      addRoundKey(block, sched, r * nb, nb);
    }
  }

  /** sched is the decryption schedule from keySchedule. */
  static void decryptBlock(byte[] block, int[] sched, int rounds, int blockBytes) {
    int nb = blockBytes / 4;
    addRoundKey(block, sched, 0, nb);
    for (int r = 1; r <= rounds; r++) {
      shiftRows(block, nb, true);
      substitute(block, nb, INV_SBOX);
      addRoundKey(block, sched, r * nb, nb);
      if (r < rounds) {
        mixColumns(block, nb, INV_MIX);
      }
    }
  }

  private static void addRoundKey(byte[] block, int[] sched, int start, int nb) {
    for (int c = 0; c < nb; c++) {
      int w = sched[start + c];
      for (int row = 0; row < 4; row++) {
        block[4 * c + row] ^= (byte) (w >>> (24 - 8 * row));
      }
    }
  }

  private static void substitute(byte[] block, int nb, byte[] box) {
    for (int i = 0; i < 4 * nb; i++) {
      block[i] = box[block[i] & 0xFF];
    }
  }

  // Row offsets are 1, 2, 3, except 1, 3, 4 for 32-byte blocks.
  private static void shiftRows(byte[] block, int nb, boolean inverse) {
    byte[] row = new byte[nb];
    for (int r = 1; r < 4; r++) {
      int shift = nb == 8 && r > 1 ? r + 1 : r;
      for (int c = 0; c < nb; c++) {
        // With nb 4 and r 1, column c takes the byte from column c+1, a left rotation by one. The
        // inverse rotates by nb minus shift instead.
        row[c] = block[4 * ((c + (inverse ? nb - shift : shift)) % nb) + r];
      }
      for (int c = 0; c < nb; c++) {
        block[4 * c + r] = row[c];
      }
    }
  }

  private static void mixColumns(byte[] block, int nb, int[] m) {
    int[] a = new int[4];
    for (int c = 0; c < nb; c++) {
      for (int i = 0; i < 4; i++) {
        a[i] = block[4 * c + i] & 0xFF;
      }
      for (int i = 0; i < 4; i++) {
        int v = 0;
        for (int j = 0; j < 4; j++) {
          // m is the first row of a circulant matrix. For row 0 with MIX this gives 2*a0 ^ 3*a1 ^
          // a2 ^ a3.
          v ^= mul(a[j], m[(j - i) & 3]);
        }
        block[4 * c + i] = (byte) v;
      }
    }
  }
}

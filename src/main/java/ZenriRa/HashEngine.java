package ZenriRa;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

/**
 * Base of the hash implementations (see MessageDigestHash); CryptoUtils drives them. Argon2 is
 * handed to Bouncy Castle.
 */
abstract class HashEngine {
  protected int digestSize;
  // the digest of the last CryptoUtils.finishHash, for CryptoUtils.appendDigest
  byte[] lastDigest;

  public abstract void initDigest() throws KeyException;

  protected abstract void updateDigest(byte[] data, int offset, int length) throws KeyException;

  protected abstract byte[] finishDigest() throws KeyException;

  /**
   * type as in Argon2Parameters (0 d, 1 i, 2 id); memory in KiB.
   */
  static byte[] deriveArgon2(int type, byte[] password, byte[] salt, int iterations, int memoryKiB,
      int parallelism, int outLength) {
    Argon2BytesGenerator generator = new Argon2BytesGenerator();
    generator.init(new Argon2Parameters.Builder(type).withVersion(Argon2Parameters.ARGON2_VERSION_13)
        .withSalt(salt).withIterations(iterations).withMemoryAsKB(memoryKiB)
        .withParallelism(parallelism).build());
    byte[] out = new byte[outLength];
    generator.generateBytes(password, out);
    return out;
  }
}

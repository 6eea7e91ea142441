package ZenriRa;

import java.security.MessageDigest;

/**
 * Digest lengths in bytes by algorithm name, any case, from the registered JCA providers.
 */
final class DigestSizes {
  private DigestSizes() {
  }

  static int sizeOf(String name) throws KeyException {
    try {
      return MessageDigest.getInstance(name).getDigestLength();
    }
    catch (Exception ex) {
      throw new KeyException("Unknown digest algorithm: " + name);
    }
  }
}

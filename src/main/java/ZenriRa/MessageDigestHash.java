/*
 * Adapts java.security.MessageDigest to HashEngine. The constructor resolves the upper-cased
 * algorithm, optionally from a named provider. Update, finish and reset calls go straight to that
 * digest, and lookup and update failures are rethrown as KeyException carrying the original
 * message.
 */
package ZenriRa;

import java.security.MessageDigest;

class MessageDigestHash extends HashEngine {
  private String algorithm;
  private String provider = "";
  private MessageDigest digest = null;

  public MessageDigestHash() {
  }

  public MessageDigestHash(String digestName, String prov) throws KeyException {
    if (!ConfigUtil.isEmpty(prov)) {
      this.provider = prov;
    }
    this.digestSize = DigestSizes.sizeOf(digestName);
    this.algorithm = digestName.toUpperCase();
    this.initDigest();
  }

  @Override
  public void initDigest() throws KeyException {
    try {
      // An empty provider uses the default provider search.
      if (this.provider.length() == 0) {
        this.digest = MessageDigest.getInstance(this.algorithm);
      }
      else {
        this.digest = MessageDigest.getInstance(this.algorithm, provider);
      }
    }
    catch (Exception ex) {
      throw new KeyException(ex.getMessage());
    }
  }

  @Override
  protected void updateDigest(byte[] data, int offset, int length) throws KeyException {
    try {
      this.digest.update(data, offset, length);
    }
    catch (Exception ex) {
      throw new KeyException(ex.getMessage());
    }
  }

  @Override
  protected byte[] finishDigest() throws KeyException {
    // MessageDigest.digest() also resets the digest, so the next update starts a new hash.
    return this.digest.digest();
  }

  public void resetDigest() throws KeyException {
    this.digest.reset();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    MessageDigestHash mdh = new MessageDigestHash();
    mdh.algorithm = this.algorithm;
    mdh.provider = this.provider;
    mdh.digestSize = DigestSizes.sizeOf(mdh.algorithm);
    // Cloning the MessageDigest keeps the input fed so far, so both objects can finish their
    // hashes independently.
    mdh.digest = (MessageDigest)this.digest.clone();
    return mdh;
  }
}

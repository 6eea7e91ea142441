/*
 * Applies a subclass's single-block transform across a whole message. transform pads the input if
 * asked, slices it into blocks, copies each block into the shared data field, calls processBlock,
 * and chains the results according to the mode. keyed and ready must both be true before transform
 * runs, and processBlock sees only data. Chain state lives in local variables, so each transform
 * call starts again from the IV.
 */
package ZenriRa;

import java.util.Arrays;

/**
 * Runs a block transform over a whole message. mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB (OFB and CFB only
 * ever encrypt blocks, and need no padding); padding: 2 PKCS#7, anything else none; direction:
 * 0 encrypt, otherwise decrypt. The subclass transforms data in place in processBlock.
 */
abstract class CipherBase {
  protected int mode;
  protected byte[] data;
  protected boolean keyed;
  protected boolean ready;
  private byte[] iv;
  private int blockSize;
  private int padding;
  private boolean decrypting;

  // Feedback is always one full block, so feedbackSize equals blockSize for both engines.
  CipherBase(byte[] iv, int blockSize, int feedbackSize, int padding, int mode, int direction) {
    this.iv = iv;
    this.blockSize = blockSize;
    this.padding = padding;
    this.mode = mode;
    this.decrypting = direction != 0;
  }

  protected abstract void processBlock() throws Exception;

  public byte[] transform(byte[] input) throws Exception {
    if (!this.keyed || !this.ready) {
      throw new S2KException("The cipher has no key.");
    }
    if (this.mode < 1 || this.mode > 4) {
      throw new S2KException("Unsupported cipher mode " + this.mode + ".");
    }
    int n = this.blockSize;
    boolean stream = this.mode == 3 || this.mode == 4;
    boolean padded = !stream && this.padding == 2;
    byte[] in = input;
    if (padded && !this.decrypting) {
      // Always adds 1 to n bytes. With n 16, a 5-byte input gets 11 bytes of value 11, and a
      // 16-byte input gets a whole extra block of value 16.
      int pad = n - input.length % n;
      in = Arrays.copyOf(input, input.length + pad);
      Arrays.fill(in, input.length, in.length, (byte) pad);
    }
    if (!stream && in.length % n != 0) {
      throw new S2KException("The data length is not a multiple of the block size.");
    }
    byte[] out = new byte[in.length];
    // A null IV means an all-zero chain. copyOf also zero-fills a short IV and truncates a long
    // one to n bytes.
    byte[] chain = this.iv == null ? new byte[n] : Arrays.copyOf(this.iv, n);
    for (int off = 0; off < in.length; off += n) {
      if (stream) {
        this.data = chain.clone();
        processBlock();
        for (int i = 0; i < n && off + i < in.length; i++) {
          out[off + i] = (byte) (in[off + i] ^ this.data[i]);
        }
        // OFB feeds the cipher's output back. CFB feeds back the ciphertext block, which is the
        // input when decrypting and the output when encrypting.
        chain = this.mode == 3 ? this.data : Arrays.copyOfRange(this.decrypting ? in : out, off, off + n);
        continue;
      }
      this.data = Arrays.copyOfRange(in, off, off + n);
      if (this.mode == 1 && !this.decrypting) {
        xor(this.data, chain);
      }
      processBlock();
      if (this.mode == 1 && this.decrypting) {
        xor(this.data, chain);
      }
      System.arraycopy(this.data, 0, out, off, n);
      if (this.mode == 1) {
        chain = Arrays.copyOfRange(this.decrypting ? in : out, off, off + n);
      }
    }
    if (padded && this.decrypting) {
      int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
      if (pad < 1 || pad > n) {
        throw new S2KException("Invalid padding.");
      }
      return Arrays.copyOf(out, out.length - pad);
    }
    return out;
  }

  private static void xor(byte[] block, byte[] chain) {
    for (int i = 0; i < block.length; i++) {
      block[i] ^= chain[i];
    }
  }
}

/*
 * Builds DER bottom-up: an element's content is written first and writeTag comes after it. A
 * nested element therefore needs its own writer, whose bytes then go in through writeBytes.
 */
package ZenriRa;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes. writeTag wraps everything written so far into one element with that tag.
 */
class DerWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  void writeBytes(byte[] data) {
    this.out.writeBytes(data);
  }

  void writeTag(int tag) {
    byte[] content = this.out.toByteArray();
    this.out.reset();
    this.out.write(tag);
    int length = content.length;
    if (length < 0x80) {
      this.out.write(length);
    } else {
      // In the long form 300 content bytes take two length bytes, so 0x82, 0x01, 0x2C is written;
      // write keeps only the low eight bits of each shift.
      int count = 0;
      for (int v = length; v > 0; v >>>= 8) {
        count++;
      }
      this.out.write(0x80 | count);
      for (int i = count - 1; i >= 0; i--) {
        this.out.write(length >>> (8 * i));
      }
    }
    this.out.writeBytes(content);
  }

  byte[] toByteArray() {
    return this.out.toByteArray();
  }
}

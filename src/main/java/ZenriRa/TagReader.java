package ZenriRa;

import java.util.Arrays;

/**
 * Reads one DER element that must carry the tag set by setTag; its content lands in content.
 */
class TagReader {
  private int expectedTag;
  byte[] content;

  void setTag(int tag) {
    this.expectedTag = tag;
  }

  /** Returns the offset just past the element. */
  int parse(byte[] data, int offset) throws S2KException {
    int pos = offset + 2;
    if (pos > data.length || (data[offset] & 0xFF) != this.expectedTag) {
      throw new S2KException("Expected DER tag " + this.expectedTag + " at offset " + offset + ".");
    }
    int length = data[offset + 1] & 0xFF;
    if (length > 0x7F) {
      int count = length & 0x7F;
      if (count > 3 || pos + count > data.length) {
        throw new S2KException("Invalid DER length at offset " + offset + ".");
      }
      length = 0;
      for (int i = 0; i < count; i++) {
        length = length << 8 | data[pos++] & 0xFF;
      }
    }
    if (length > data.length - pos) {
      throw new S2KException("Truncated DER data at offset " + offset + ".");
    }
    this.content = Arrays.copyOfRange(data, pos, pos + length);
    return pos + length;
  }
}

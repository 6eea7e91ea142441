/*
 * Mutable holder of a byte array, its long position and a count that starts at 0.
 */
package ZenriRa;

class ByteSegment {
  public byte[] data = null;
  public long position = 0;
  public int count = 0;

  public ByteSegment(byte[] data) {
    this.data = data;
  }

  public ByteSegment(byte[] data, long position) {
    this.data = data;
    this.position = position;
  }
}

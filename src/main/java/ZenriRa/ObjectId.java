package ZenriRa;

import java.io.ByteArrayOutputStream;

/**
 * An object identifier in dotted form, with its DER codec.
 */
class ObjectId {
  String oid = "";

  /** The whole DER element, tag 6 included. */
  byte[] encode() throws S2KException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String[] arcs = this.oid.split("\\.");
    try {
      if (arcs.length < 2) {
        throw new NumberFormatException();
      }
      // the first two arcs share one number; each number is base 128, high groups marked by 0x80
      for (int i = 1; i < arcs.length; i++) {
        long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
        int shift = 0;
        while (arc >>> (shift + 7) != 0) {
          shift += 7;
        }
        for (; shift > 0; shift -= 7) {
          body.write(0x80 | (int) (arc >>> shift) & 0x7F);
        }
        body.write((int) arc & 0x7F);
      }
    } catch (NumberFormatException ex) {
      throw new S2KException("Invalid object identifier [" + this.oid + "].");
    }
    DerWriter writer = new DerWriter();
    writer.writeBytes(body.toByteArray());
    writer.writeTag(6);
    return writer.toByteArray();
  }

  void decode(byte[] content) {
    StringBuilder sb = new StringBuilder();
    long value = 0;
    for (byte b : content) {
      value = value << 7 | (b & 0x7F);
      if ((b & 0x80) != 0) {
        continue;
      }
      if (sb.length() == 0) {
        long first = Math.min(value / 40, 2);
        sb.append(first).append('.').append(value - 40 * first);
      } else {
        sb.append('.').append(value);
      }
      value = 0;
    }
    this.oid = sb.toString();
  }
}

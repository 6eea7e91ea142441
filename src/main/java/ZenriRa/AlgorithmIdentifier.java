/*
 * Decodes and encodes a DER AlgorithmIdentifier: the OID is parsed first, and any bytes after it
 * are kept whole as the parameters.
 */
package ZenriRa;

import java.util.Arrays;

/**
 * AlgorithmIdentifier: SEQUENCE { OID, parameters ANY OPTIONAL }. parameters holds the DER of
 * the parameters as read, or null when absent.
 */
class AlgorithmIdentifier extends DerBase {
  ObjectId algId = new ObjectId();
  byte[] parameters;

  AlgorithmIdentifier() {
    // 48 is 0x30, the DER tag of a SEQUENCE.
    this.tagValue = 48;
  }

  @Override
  protected void clearState() {
    this.parameters = null;
  }

  @Override
  protected int decodeFields(byte[] buffer, int offset) {
    TagReader reader = new TagReader();
    reader.setTag(6);
    int end = reader.parse(buffer, offset);
    this.algId.decode(reader.content);
    // With no bytes past the OID, parameters keeps what it had, which is null after clearState.
    if (end < buffer.length) {
      this.parameters = Arrays.copyOfRange(buffer, end, buffer.length);
    }
    this.parsed = true;
    // The fields are taken to fill the whole buffer, so its full length is returned.
    return buffer.length;
  }

  @Override
  protected void encodeFields(DerWriter out) throws S2KException {
    DerWriter writer = new DerWriter();
    writer.writeBytes(this.algId.encode());
    if (this.parameters != null) {
      writer.writeBytes(this.parameters);
    }
    writer.writeTag(this.tagValue);
    out.writeBytes(writer.toByteArray());
  }
}

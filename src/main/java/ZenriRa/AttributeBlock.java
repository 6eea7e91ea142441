/*
 * Holds three optional algorithm fields of a DER structure and converts them to and from bytes.
 * decodeFields reads the context-tagged fields [0], [1] and [2] in that fixed order, each only if
 * the next tag matches. encodeFields writes back only the fields that differ from their defaults
 * and wraps them in this object's own tag.
 */
package ZenriRa;

class AttributeBlock extends DerBase {
  AlgorithmIdentifier hashAlgorithm;
  ExtensionList maskGenAlgorithm;
  AlgorithmIdentifier pSourceAlgorithm;

  public AttributeBlock() {
    hashAlgorithm = new AlgorithmIdentifier();
    maskGenAlgorithm = new ExtensionList();
    pSourceAlgorithm = new AlgorithmIdentifier();

    // Outer tag that encodeFields writes around the concatenated fields.
    tagValue = 48;
    // This identifier marks hashAlgorithm and maskGenAlgorithm as unset for encodeFields.
    this.hashAlgorithm.algId.oid = "1.3.14.3.2.26";
  }

  @Override
  protected void clearState() {}

  @Override
  protected int decodeFields(byte[] buffer, int offset) {
    // optional context-specific fields [0], [1] and [2]
    if (this.peekTag(buffer, offset) == 160) {
      TagReader reader = new TagReader();
      reader.setTag(160);
      // The returned offset points past the tagged field, so each following check peeks at the
      // next field rather than this one.
      offset = reader.parse(buffer, offset);

      this.hashAlgorithm = new AlgorithmIdentifier();
      this.hashAlgorithm.decode(reader.content);
    }
    if (this.peekTag(buffer, offset) == 161) {
      TagReader reader = new TagReader();
      reader.setTag(161);
      offset = reader.parse(buffer, offset);

      this.maskGenAlgorithm = new ExtensionList();
      this.maskGenAlgorithm.decode(reader.content);
    }
    if (this.peekTag(buffer, offset) == 162) {
      TagReader reader = new TagReader();
      reader.setTag(162);
      offset = reader.parse(buffer, offset);

      this.pSourceAlgorithm = new AlgorithmIdentifier();
      this.pSourceAlgorithm.decode(reader.content);
    }

    // Marks the object as decoded; the returned offset tells the caller where the remaining bytes
    // start.
    this.parsed = true;
    return offset;
  }

  @Override
  public void encodeFields(DerWriter out) throws S2KException {
    DerWriter writer = new DerWriter();
    // fields still holding the default identifier are left out
    String defaultHashAlgorithm = "1.3.14.3.2.26";
    if (!this.hashAlgorithm.algId.oid.equals(defaultHashAlgorithm)) {
      DerWriter hashWriter = new DerWriter();
      this.hashAlgorithm.encode(hashWriter);
      // writeTag is called after the field's content is encoded, so the context tag wraps the
      // whole inner encoding.
      hashWriter.writeTag(160);
      writer.writeBytes(hashWriter.toByteArray());
    }
    String defaultMaskGenHash = "1.3.14.3.2.26";
    if (!this.maskGenAlgorithm.body.algId.oid.equals(defaultMaskGenHash)) {
      DerWriter maskGenWriter = new DerWriter();
      this.maskGenAlgorithm.encode(maskGenWriter);
      maskGenWriter.writeTag(161);
      writer.writeBytes(maskGenWriter.toByteArray());
    }
    // The pSourceAlgorithm field is written unless it was never set or decoded.
    if (!this.pSourceAlgorithm.algId.oid.isEmpty()) {
      DerWriter pSourceWriter = new DerWriter();
      this.pSourceAlgorithm.encode(pSourceWriter);
      pSourceWriter.writeTag(162);
      writer.writeBytes(pSourceWriter.toByteArray());
    }
    writer.writeTag(this.tagValue);
    out.writeBytes(writer.toByteArray());
  }
}

package ZenriRa;

/**
 * tagValue 48 is the DER SEQUENCE tag; all three members are optional.
 */
class AttributeBlock extends DerBase {
  AlgorithmIdentifier attributes;
  ExtensionList extensions;
  AlgorithmIdentifier policies;

  public AttributeBlock() {
    attributes = new AlgorithmIdentifier();
    extensions = new ExtensionList();
    policies = new AlgorithmIdentifier();

    tagValue = 48;
    // This identifier marks attributes and extensions as unset for encodeFields.
    this.attributes.algId.oid = "1.3.14.3.2.26";
  }

  /**
   * Decoding resets nothing, so any absent field keeps the value it held before.
   */
  @Override
  protected void clearState() {}

  @Override
  protected int decodeFields(byte[] buffer, int offset) {
    // optional context-specific fields [0], [1] and [2]
    if (this.peekTag(buffer, offset) == 160) {
      TagReader reader = new TagReader();
      reader.setTag(160);
      offset = reader.parse(buffer, offset);

      this.attributes = new AlgorithmIdentifier();
      this.attributes.decode(reader.content);
    }
    if (this.peekTag(buffer, offset) == 161) {
      TagReader reader = new TagReader();
      reader.setTag(161);
      offset = reader.parse(buffer, offset);

      this.extensions = new ExtensionList();
      this.extensions.decode(reader.content);
    }
    if (this.peekTag(buffer, offset) == 162) {
      TagReader reader = new TagReader();
      reader.setTag(162);
      offset = reader.parse(buffer, offset);

      this.policies = new AlgorithmIdentifier();
      this.policies.decode(reader.content);
    }

    this.parsed = true;
    return offset;
  }

  @Override
  public void encodeFields(DerWriter out) throws S2KException {
    DerWriter writer = new DerWriter();
    // fields still holding the default identifier are left out
    String objectId_attributes = "1.3.14.3.2.26";
    // Each field is encoded before its context tag is written, and the outer tag is written last
    // over all fields.
    if (!this.attributes.algId.oid.equals(objectId_attributes)) {
      DerWriter writer_attributes = new DerWriter();
      this.attributes.encode(writer_attributes);
      writer_attributes.writeTag(160);
      writer.writeBytes(writer_attributes.toByteArray());
    }
    String objectId_extensions = "1.3.14.3.2.26";
    if (!this.extensions.body.algId.oid.equals(objectId_extensions)) {
      DerWriter writer_extensions = new DerWriter();
      this.extensions.encode(writer_extensions);
      writer_extensions.writeTag(161);
      writer.writeBytes(writer_extensions.toByteArray());
    }
    // The policies field is written unless it was never set or decoded.
    if (!this.policies.algId.oid.isEmpty()) {
      DerWriter writer_policies = new DerWriter();
      this.policies.encode(writer_policies);
      writer_policies.writeTag(162);
      writer.writeBytes(writer_policies.toByteArray());
    }
    writer.writeTag(this.tagValue);
    out.writeBytes(writer.toByteArray());
  }
}

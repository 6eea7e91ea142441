package ZenriRa;

/**
 * The mask generation function of the OAEP parameters: MGF1 with the hash AlgorithmIdentifier in
 * body (SHA-1 unless set or decoded) as its parameters.
 */
class ExtensionList extends AlgorithmIdentifier {
  AlgorithmIdentifier body = new AlgorithmIdentifier();

  ExtensionList() {
    this.algId.oid = "1.2.840.113549.1.1.8";
    this.body.algId.oid = "1.3.14.3.2.26";
  }

  @Override
  protected int decodeFields(byte[] buffer, int offset) {
    int end = super.decodeFields(buffer, offset);
    if (this.parameters != null) {
      this.body = new AlgorithmIdentifier();
      this.body.decode(this.parameters);
    }
    return end;
  }

  @Override
  protected void encodeFields(DerWriter out) throws S2KException {
    DerWriter writer = new DerWriter();
    this.body.encode(writer);
    this.parameters = writer.toByteArray();
    super.encodeFields(out);
  }
}

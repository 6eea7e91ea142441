package ZenriRa;

/**
 * A DER element with the tag tagValue. decode checks the tag and hands the content to
 * decodeFields; encodeFields writes the whole element, its own tag included.
 */
abstract class DerBase {
  int tagValue;
  boolean parsed;

  // the tag byte at offset, or -1 at the end
  int peekTag(byte[] data, int offset) {
    return offset < data.length ? data[offset] & 0xFF : -1;
  }

  protected abstract void clearState();

  protected abstract int decodeFields(byte[] buffer, int offset);

  protected abstract void encodeFields(DerWriter writer) throws S2KException;

  public void decode(byte[] data) throws S2KException {
    TagReader reader = new TagReader();
    reader.setTag(this.tagValue);
    reader.parse(data, 0);
    clearState();
    decodeFields(reader.content, 0);
  }

  public void encode(DerWriter writer) throws S2KException {
    encodeFields(writer);
  }
}

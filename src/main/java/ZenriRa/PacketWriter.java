package ZenriRa;

/**
 * A growable string that is both a text holder and a byte writer: each byte written is one char
 * from 0 to 255, so getValue().getBytes(ISO_8859_1) gives the bytes back.
 */
class PacketWriter {
    private final StringBuilder content = new StringBuilder();

    void writeByte(byte b) {
        this.content.append((char) (b & 0xFF));
    }

    void writeBytes(byte[] data, int count) {
        for (int i = 0; i < count; i++) {
            writeByte(data[i]);
        }
    }

    void append(String text) {
        this.content.append(text);
    }

    void appendNumber(int number) {
        this.content.append(number);
    }

    void clear() {
        this.content.setLength(0);
    }

    void setValue(String text) {
        clear();
        if (text != null) {
            append(text);
        }
    }

    String getValue() {
        return this.content.toString();
    }

    void assign(PacketWriter other) {
        setValue(other.getValue());
    }
}

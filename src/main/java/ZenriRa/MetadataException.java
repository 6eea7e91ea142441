package ZenriRa;

/**
 * The engine's error: an item error with a numeric code.
 */
public class MetadataException extends ItemException {
    private int code;

    public MetadataException(String source, String message) {
        super(source, message);
    }

    public MetadataException(int code, String message, Throwable cause) {
        super(null, message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}

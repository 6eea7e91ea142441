package ZenriRa;

/**
 * The engine's error: an item error with a numeric code, the category it belongs to and, for
 * errors the service answered, the HTTP status. Errors marked not loggable are kept out of logs.
 */
public class MetadataException extends ItemException {
    private int code;
    private ErrorCategory category;
    private int status;
    private boolean loggable = true;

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

    void setCategory(ErrorCategory category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public MetadataException setLoggable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }
}

package ZenriRa;

/**
 * The library parts' error, with a numeric code. Unchecked: callers throw it undeclared.
 */
public class S2KException extends KeyException {
    private int code;

    public S2KException(int code, String message) {
        super(message);
        this.code = code;
    }

    public S2KException(String message) {
        super(message);
    }

    public S2KException(Throwable cause) {
        super(String.valueOf(cause));
        initCause(cause);
    }

    public int getCode() {
        return this.code;
    }
}

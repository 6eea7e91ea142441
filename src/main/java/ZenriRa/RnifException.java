package ZenriRa;

/**
 * An RNIF header error with its numeric code.
 */
public class RnifException extends Exception {
    private final int code;

    public RnifException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

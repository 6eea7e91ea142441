package ZenriRa;

/**
 * Error raised while reading or writing an item; carries the source that raised it.
 */
public class ItemException extends Exception {
    private final String source;

    public ItemException(String source, String message) {
        super(message);
        this.source = source;
    }

    public ItemException(String source, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }
}

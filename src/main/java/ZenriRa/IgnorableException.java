package ZenriRa;

/**
 * An engine error that a write op may pass over.
 */
public class IgnorableException extends MetadataException {
    public IgnorableException(String source, String message) {
        super(source, message);
    }
}

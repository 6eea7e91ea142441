package ZenriRa;

/**
 * Key and digest failure of the crypto parts; unchecked like its subclass S2KException.
 */
public class KeyException extends RuntimeException {
    public KeyException(String message) {
        super(message);
    }
}

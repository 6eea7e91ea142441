package ZenriRa;

/**
 * The library parts' unchecked error.
 */
public class S2KException extends RuntimeException {
	public S2KException(String message) {
		super(message);
	}

	public S2KException(Throwable cause) {
		super(cause);
	}
}

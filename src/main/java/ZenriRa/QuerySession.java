package ZenriRa;

/**
 * A session that runs queries; it can be closed.
 */
public interface QuerySession {
    boolean isClosed();
}

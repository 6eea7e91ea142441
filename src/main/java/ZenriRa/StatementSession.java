package ZenriRa;

/**
 * A session that runs statements; it can be closed.
 */
public interface StatementSession {
    boolean isClosed();
}

package ZenriRa;

/**
 * Where query results go; it can be closed.
 */
public interface QueryTarget {
    boolean isClosed();
}

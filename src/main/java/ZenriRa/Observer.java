package ZenriRa;

/**
 * Watches a query context.
 */
public interface Observer {
}

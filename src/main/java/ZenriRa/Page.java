package ZenriRa;

/**
 * The page of items a query context shows.
 */
public interface Page {
}

package ZenriRa;

/**
 * The tables and columns a query context reads.
 */
public interface Schema {
}

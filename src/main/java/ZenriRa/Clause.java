package ZenriRa;

/**
 * One clause of a query context.
 */
public interface Clause {
}

package ZenriRa;

/**
 * One item a query context holds.
 */
public interface Item {
}

package ZenriRa;

/**
 * Marks what observers may watch.
 */
public interface Observable {
}

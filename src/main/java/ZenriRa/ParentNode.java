package ZenriRa;

/**
 * The parent of the node an event is about.
 */
public interface ParentNode {
}

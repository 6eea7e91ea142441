package ZenriRa;

/**
 * A member of a group.
 */
public interface Element {
}

package ZenriRa;

/**
 * One expansion of a group: its elements with every choice resolved.
 */
public interface Variant extends Iterable<Element> {
}

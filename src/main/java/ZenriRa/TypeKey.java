package ZenriRa;

/**
 * The key of a type in a keyed table; each key is its own instance.
 */
public class TypeKey {
}

package ZenriRa;

/**
 * A store that a factory from another class loader opens.
 */
public interface Store {
}

package ZenriRa;

/**
 * An option value of a PropertyStore.
 */
public interface Value {
}

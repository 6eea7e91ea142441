package ZenriRa;

/**
 * The context a group or an expression belongs to.
 */
public interface Scope {
}

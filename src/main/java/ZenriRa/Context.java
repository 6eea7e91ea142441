package ZenriRa;

/**
 * The context a handler or binding is created in.
 */
public class Context {
}

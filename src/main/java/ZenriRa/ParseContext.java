package ZenriRa;

/**
 * The context a keyed table is read in.
 */
public class ParseContext {
}

package ZenriRa;

/**
 * What a filter decided for a whole statement: nothing (the engine works it out) or that the
 * service can take it as it is.
 */
public enum Status {
    None,
    Complete
}

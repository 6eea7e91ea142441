package ZenriRa;

/**
 * Where an engine error comes from.
 */
public enum ErrorCategory {
    DATA_SOURCE,
    SQL,
    HTTP,
    METADATA,
    OAUTH
}

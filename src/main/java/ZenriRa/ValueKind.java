package ZenriRa;

/**
 * The kind of a constant or bound parameter value.
 */
public enum ValueKind {
    STRING,
    NUMBER,
    BOOLEAN,
    DATETIME,
    NULL,
    UNKNOWN
}

package ZenriRa;

/**
 * The kind of a parsed statement.
 */
public enum OperationType {
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    UPSERT,
    EXECUTE
}

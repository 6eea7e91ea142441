package ZenriRa;

/**
 * What a DdlStatement does.
 */
public enum DdlAction {
    CREATE_TABLE,
    ALTER_COLUMN
}

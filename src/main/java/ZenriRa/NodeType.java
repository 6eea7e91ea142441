package ZenriRa;

/**
 * How JsonBuilder writes a value: as a string, a number, a boolean, an array, or as the JSON text
 * it already is.
 */
public final class NodeType {
    public static final int STRING = 0;
    public static final int NUMBER = 1;
    public static final int BOOLEAN = 2;
    /** A JSON array, or a comma-separated list in optional brackets, each item a string. */
    public static final int ARRAY = 3;
    public static final int JSON_VALUE = 4;

    private NodeType() {
    }
}

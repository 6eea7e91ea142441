package ZenriRa;

/**
 * One side of a comparison as it was resolved: the column, or the value.
 */
public class Resolution {
    Column column;
    public String value;

    public Column getColumn() {
        return column;
    }
}

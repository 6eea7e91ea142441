package ZenriRa;

/**
 * A forward-only cursor over the rows of a connection property table, 19 slots per row.
 */
public class PropertyDefinitions {
    private static final int ROW_SIZE = 19;
    private final String[] table;
    private int row = -1;

    PropertyDefinitions(String[] table) {
        this.table = table;
    }

    public boolean next() {
        if ((row + 1) * ROW_SIZE >= table.length) {
            return false;
        }
        row++;
        return true;
    }

    public String getColumn(int index) {
        return table[row * ROW_SIZE + index];
    }

    /** Slot 8: the property is one of the driver's own connection properties. */
    public boolean isIncluded() {
        return "true".equals(getColumn(8));
    }
}

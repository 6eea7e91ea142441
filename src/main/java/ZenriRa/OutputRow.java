package ZenriRa;

import java.util.HashMap;
import java.util.Vector;

/**
 * The row an op is writing: lowercase names to positions in its values.
 */
public class OutputRow {
    HashMap<String, Integer> columns = new HashMap<>();
    Vector values = new Vector();
    boolean hasResult;

    public void setColumns(HashMap<String, Integer> columns) {
        this.columns = columns;
    }

    public void setValues(Vector values) {
        this.values = values;
    }

    /** Marks a write op's summary row, which carries @affectedrows before the result rows. */
    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    void put(String name, String value) {
        Integer index = columns.get(name.toLowerCase());
        if (index == null) {
            columns.put(name.toLowerCase(), values.size());
            values.add(value);
        } else {
            values.set(index, value);
        }
    }

    /** The value under a name, or null. */
    public Object get(String name) {
        Integer index = columns.get(name.toLowerCase());
        return index == null || index >= values.size() ? null : values.get(index);
    }
}

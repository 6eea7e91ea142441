package ZenriRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * An ordered bag of named values whose names match case-insensitively: a request template, an
 * op's input, a parsed JSON element or an output row. A value is a String, or a Vector of Strings
 * for a multi-valued name; setting a name that ends in '#' appends to it.
 */
public class Record {
    private final HashMap<String, Integer> columnIndexes = new HashMap<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final Vector<Object> values = new Vector<>();
    private boolean appendable = true;

    private static String keyOf(String name) {
        return name.toLowerCase();
    }

    /** The value, the first of a multi-valued name, or null when the name is absent. */
    public String getValue(String name) {
        Integer index = columnIndexes.get(keyOf(name));
        if (index == null) {
            return null;
        }
        Object value = values.get(index);
        if (value instanceof Vector) {
            Vector<?> list = (Vector<?>) value;
            return list.isEmpty() ? null : (String) list.get(0);
        }
        return (String) value;
    }

    public void setValue(String name, String value) {
        boolean append = name.endsWith("#");
        String key = keyOf(name);
        Integer index = columnIndexes.get(key);
        if (index == null) {
            if (!appendable) {
                return;
            }
            index = names.size();
            columnIndexes.put(key, index);
            names.add(name);
            values.add(append ? new Vector<String>() : null);
        }
        if (append) {
            ((Vector<String>) values.get(index)).add(value);
        } else {
            values.set(index, value);
        }
    }

    /** Stores a Vector of values under the name, as a JSON array of scalars is read. */
    public void setValues(String name, Vector<String> list) {
        setValue(name, null);
        Integer index = columnIndexes.get(keyOf(name));
        if (index != null) {
            values.set(index, list);
        }
    }

    public int getValueCount(String name) {
        Integer index = columnIndexes.get(keyOf(name));
        if (index == null) {
            return 0;
        }
        Object value = values.get(index);
        return value instanceof Vector ? ((Vector<?>) value).size() : 1;
    }

    public String getValueAt(String name, int position) {
        Object value = values.get(columnIndexes.get(keyOf(name)));
        return value instanceof Vector ? (String) ((Vector<?>) value).get(position) : (String) value;
    }

    /** Lowercase name to position in getValues(). */
    public HashMap<String, Integer> getColumnIndexes() {
        return columnIndexes;
    }

    public Vector getValues() {
        return values;
    }

    /** The names as they were first set, in order. */
    public ArrayList<String> getNames() {
        return names;
    }

    /** The names matching a pattern where '*' stands for any text, compared without case. */
    public String[] findKeys(String pattern) {
        String regex = "(?i)" + ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
        ArrayList<String> found = new ArrayList<>();
        for (String name : names) {
            if (name.matches(regex)) {
                found.add(name);
            }
        }
        return found.toArray(new String[0]);
    }

    /** When false, setting a name the record does not hold yet is ignored. */
    public void setAppendable(boolean appendable) {
        this.appendable = appendable;
    }
}

package ZenriRa;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Vector;

/**
 * Edits ValueNode trees: sets values at paths, merges the rows of one subtable tree into another,
 * and writes a tree back as JSON.
 */
public class ValueBuilder {
    /**
     * Sets a value at a path below the first node ("json/value/[3]/value/Qty/value"); "[i]" is an
     * array element, filled up with empty objects. The leaf takes the given ValueNode type; the
     * type name and the three flags are not needed to place it.
     */
    public static void addValue(Vector<ValueNode> nodes, String[] path, String typeName, String value, int valueKind, boolean a, boolean b, boolean c) {
        if (nodes.isEmpty()) {
            nodes.add(new ValueNode(path[0], ValueNode.OBJECT));
        }
        ValueNode node = nodes.get(0);
        for (int i = 1; i < path.length; i++) {
            boolean last = i == path.length - 1;
            boolean nextIsIndex = !last && path[i + 1].startsWith("[");
            int type = last ? valueKind : nextIsIndex ? ValueNode.ARRAY : ValueNode.OBJECT;
            node = path[i].startsWith("[") ? element(node, Integer.parseInt(path[i].substring(1, path[i].length() - 1)), type)
                    : member(node, path[i], type);
        }
        node.value = value;
    }

    private static ValueNode member(ValueNode parent, String name, int type) {
        for (ValueNode child : parent.children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        ValueNode child = new ValueNode(name, type);
        parent.children.add(child);
        return child;
    }

    private static ValueNode element(ValueNode array, int index, int type) {
        while (array.children.size() <= index) {
            array.children.add(new ValueNode(null, ValueNode.OBJECT));
        }
        array.children.get(index).type = type;
        return array.children.get(index);
    }

    /**
     * Merges the rows of a subtable tree (root, then its "value" rows) into another: a row with
     * content replaces the values of the row at its position, or is added after the last row.
     */
    public static void merge(Vector<ValueNode> into, Vector<ValueNode> from, int depth) {
        if (from == null || from.isEmpty()) {
            return;
        }
        ValueNode target = member(into.get(0), "value", ValueNode.ARRAY);
        ValueNode source = member(from.get(0), "value", ValueNode.ARRAY);
        for (int i = 0; i < source.children.size(); i++) {
            ValueNode row = source.children.get(i);
            if (row.children.isEmpty()) {
                continue;
            }
            if (i < target.children.size()) {
                ValueNode fields = member(target.children.get(i), "value", ValueNode.OBJECT);
                for (ValueNode field : member(row, "value", ValueNode.OBJECT).children) {
                    ValueNode existing = member(fields, field.name, ValueNode.OBJECT);
                    ValueNode newValue = member(field, "value", ValueNode.STRING);
                    ValueNode oldValue = member(existing, "value", newValue.type);
                    oldValue.type = newValue.type;
                    oldValue.value = newValue.value;
                    oldValue.children = newValue.children;
                }
            } else {
                target.children.add(row);
            }
        }
    }

    /** The JSON text of the first node; string values are escaped as they are written. */
    public static String toJson(Vector<ValueNode> nodes) {
        StringBuilder out = new StringBuilder();
        write(nodes.get(0), out);
        return out.toString();
    }

    private static void write(ValueNode node, StringBuilder out) {
        if (node.type == ValueNode.OBJECT || node.type == ValueNode.ARRAY) {
            boolean object = node.type == ValueNode.OBJECT;
            out.append(object ? '{' : '[');
            for (int i = 0; i < node.children.size(); i++) {
                out.append(i == 0 ? "" : ",");
                if (object) {
                    out.append(JsonNodeFactory.instance.textNode(node.children.get(i).name)).append(':');
                }
                write(node.children.get(i), out);
            }
            out.append(object ? '}' : ']');
        } else if (node.type == ValueNode.STRING) {
            out.append(JsonNodeFactory.instance.textNode(node.value == null ? "" : node.value));
        } else {
            out.append(node.value == null || node.value.isEmpty() ? "null" : node.value);
        }
    }
}

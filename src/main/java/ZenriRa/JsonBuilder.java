/*
 * Builds one JSON object tree from string values placed at slash paths, and prints it with its own
 * writer. put walks the path from the root, creating objects and arrays as needed and padding
 * arrays with empty objects up to the index. It then converts the value by its node type with
 * toNode. toString hands the root to write, which indents two spaces per level or writes compact
 * text.
 */
package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds a JSON document from values put at paths such as "/json/records[2]/id", where the first
 * segment names the root and "[i]" addresses an array element (missing ones are filled with empty
 * objects). The text is indented one member per line unless indenting is turned off.
 */
public class JsonBuilder {
    static final ObjectMapper MAPPER = new ObjectMapper();
    private final ObjectNode root = JsonNodeFactory.instance.objectNode();
    private boolean indent = true;

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    /** Object or array text is put as JSON, anything else as a string. */
    public void put(String path, String value) {
        String text = value == null ? "" : value.trim();
        // Only the test uses the trimmed text; the value itself is passed on as given, and a null
        // value becomes a JSON null in toNode.
        put(path, value, text.startsWith("{") || text.startsWith("[") ? NodeType.JSON_VALUE : NodeType.STRING);
    }

    public void put(String path, String value, int nodeType) {
        // For "/json/records[2]/id" the segments are json, records[2] and id; the loop skips the
        // first, so records becomes a member of the root itself.
        String[] segments = path.replaceFirst("^/", "").split("/");
        JsonNode parent = root;
        for (int i = 1; i < segments.length; i++) {
            boolean last = i == segments.length - 1;
            String segment = segments[i];
            int bracket = segment.indexOf('[');
            String name = bracket < 0 ? segment : segment.substring(0, bracket);
            if (bracket < 0) {
                if (last) {
                    ((ObjectNode) parent).set(name, toNode(value, nodeType));
                } else {
                    // An existing member is reused, so later puts under the same object add to it.
                    parent = ((ObjectNode) parent).has(name) ? parent.get(name) : ((ObjectNode) parent).putObject(name);
                }
                continue;
            }
            // The index is the text between '[' and the first ']' after it.
            int index = Integer.parseInt(segment.substring(bracket + 1, segment.indexOf(']')));
            ArrayNode array = ((ObjectNode) parent).has(name) ? (ArrayNode) parent.get(name) : ((ObjectNode) parent).putArray(name);
            // For records[2] on an empty array, three empty objects are added at 0, 1 and 2;
            // element 2 is then replaced or descended into.
            while (array.size() <= index) {
                array.addObject();
            }
            if (last) {
                array.set(index, toNode(value, nodeType));
            } else {
                parent = array.get(index);
            }
        }
    }

    static JsonNode toNode(String value, int nodeType) {
        JsonNodeFactory nodes = JsonNodeFactory.instance;
        if (value == null) {
            return nodes.nullNode();
        }
        switch (nodeType) {
            case NodeType.NUMBER:
                try {
                    // A value that is not a valid number stays as its untrimmed text.
                    return nodes.numberNode(new BigDecimal(value.trim()));
                } catch (NumberFormatException ex) {
                    return nodes.textNode(value);
                }
            case NodeType.BOOLEAN:
                // Anything but "true", in any case, becomes false.
                return nodes.booleanNode(Boolean.parseBoolean(value.trim()));
            case NodeType.ARRAY:
                JsonNode parsed = parse(value);
                if (parsed != null && parsed.isArray()) {
                    return parsed;
                }
                ArrayNode array = nodes.arrayNode();
                // Text that is not a JSON array has one leading '[' and one trailing ']' dropped
                // and is split on commas: "[a, b]" gives the strings "a" and "b", and empty text
                // gives an empty array.
                String list = value.trim().replaceFirst("^\\[", "").replaceFirst("\\]$", "");
                for (String item : list.isEmpty() ? new String[0] : list.split(",")) {
                    array.add(item.trim());
                }
                return array;
            case NodeType.JSON_VALUE:
                JsonNode raw = parse(value);
                return raw != null ? raw : nodes.textNode(value);
            default:
                return nodes.textNode(value);
        }
    }

    static JsonNode parse(String text) {
        try {
            return MAPPER.readTree(text);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(root, out, indent ? "\n" : null);
        return out.toString();
    }

    /** Writes a node; newline is null for compact text, else the line break and indent to use. */
    static void write(JsonNode node, StringBuilder out, String newline) {
        if (!node.isContainerNode()) {
            out.append(node.toString());
            return;
        }
        boolean object = node.isObject();
        out.append(object ? '{' : '[');
        // Each level adds two spaces after the line break; in compact mode this stays null all the
        // way down.
        String inner = newline == null ? null : newline + "  ";
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        Iterator<JsonNode> elements = node.elements();
        boolean first = true;
        while (object ? fields.hasNext() : elements.hasNext()) {
            // A comma goes before every entry but the first, and in indented mode each entry
            // starts on its own line.
            out.append(first ? "" : ",").append(inner == null ? "" : inner);
            first = false;
            JsonNode child;
            if (object) {
                Map.Entry<String, JsonNode> field = fields.next();
                // The key goes through a text node so it is quoted and escaped like a JSON string.
                out.append(JsonNodeFactory.instance.textNode(field.getKey())).append(':');
                child = field.getValue();
            } else {
                child = elements.next();
            }
            write(child, out, inner);
        }
        // An empty container closes on the same line, as {} or []; otherwise the closing bracket
        // goes on a new line at the parent's indent.
        out.append(first || newline == null ? "" : newline).append(object ? '}' : ']');
    }
}

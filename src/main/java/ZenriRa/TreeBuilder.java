package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Reads JSON text into a tree of ValueNodes, members kept in the order they were written.
 */
public class TreeBuilder {
    /** The tree of the text, as the one node of the result, named after the root. */
    public Vector<ValueNode> parse(String rootXPath, String rootName, String json, boolean keepOrder) throws MetadataException {
        JsonNode root = JsonBuilder.parse(json);
        if (root == null) {
            throw ErrorBuilder.create(327685, ErrorCategory.DATA_SOURCE, "Invalid JSON markup: {0}", new Object[] {json});
        }
        Vector<ValueNode> nodes = new Vector<>();
        nodes.add(toNode(rootName, root));
        return nodes;
    }

    static ValueNode toNode(String name, JsonNode json) {
        ValueNode node;
        if (json.isObject()) {
            node = new ValueNode(name, ValueNode.OBJECT);
            Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                node.children.add(toNode(field.getKey(), field.getValue()));
            }
        } else if (json.isArray()) {
            node = new ValueNode(name, ValueNode.ARRAY);
            for (JsonNode element : json) {
                node.children.add(toNode(null, element));
            }
        } else {
            node = new ValueNode(name, json.isNumber() ? ValueNode.NUMBER : json.isBoolean() ? ValueNode.BOOLEAN
                    : json.isNull() ? ValueNode.NULL : ValueNode.STRING);
            node.value = json.isNull() ? "null" : json.asText();
        }
        return node;
    }
}

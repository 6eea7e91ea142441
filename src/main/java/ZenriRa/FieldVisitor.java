package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Turns a JSON answer into records, one per element at the template's repeat paths ("a;b"; "*"
 * stands for every member of an object, and arrays are read element by element). An element's
 * leaves are named by their path below it joined with "_"; the first object of an array adds no
 * index and the later ones add theirs ("targets_entity_type", "targets_1_entity_type"); an array
 * of plain values becomes a multi-valued name. The template's column xpaths ("xpathnames#",
 * "xpaths#") fill those columns, and its aggregates ("aggregatenames#", "aggregatexpaths#") keep
 * their sub-tree as JSON text.
 */
public class FieldVisitor {
    public List<Record> read(String json, String repeatPaths, Record template) throws MetadataException {
        List<Record> records = new ArrayList<>();
        if (ConfigUtil.isEmpty(json)) {
            return records;
        }
        JsonNode root = JsonBuilder.parse(json);
        if (root == null) {
            throw ErrorBuilder.create(327685, ErrorCategory.DATA_SOURCE, "Invalid JSON markup: {0}", new Object[] {json.length() > 80 ? json.substring(0, 80) : json});
        }
        for (String path : ConfigUtil.defaultIfEmpty(repeatPaths, "/json").split(";")) {
            String[] segments = segmentsOf(path);
            List<JsonNode> elements = new ArrayList<>();
            match(root, segments, 1, elements);
            for (JsonNode element : elements) {
                records.addAll(visit(root, element, segments, template));
            }
        }
        return records;
    }

    private static String[] segmentsOf(String path) {
        String trimmed = path.trim().replaceFirst("^/", "");
        return trimmed.isEmpty() ? new String[] {"json"} : trimmed.split("/");
    }

    private static void match(JsonNode node, String[] segments, int index, List<JsonNode> found) {
        if (node == null || node.isNull()) {
            return;
        }
        if (node.isArray()) {
            for (JsonNode element : node) {
                match(element, segments, index, found);
            }
        } else if (index == segments.length) {
            found.add(node);
        } else if (node.isObject()) {
            if (segments[index].equals("*")) {
                for (JsonNode child : node) {
                    match(child, segments, index + 1, found);
                }
            } else {
                match(node.get(segments[index]), segments, index + 1, found);
            }
        }
    }

    /**
     * The element's record; with a "subrepeatelement" array below it, one record per row of it
     * (and one without a row when the array is empty, so the element is still counted).
     */
    private List<Record> visit(JsonNode root, JsonNode element, String[] repeat, Record template) {
        List<Record> records = new ArrayList<>();
        String[] rowsPath = rowsPath(template, repeat);
        JsonNode rows = rowsPath == null ? null : navigate(element, rowsPath, repeat.length, null, 0);
        for (int row = 0; row < (rows != null && rows.isArray() ? Math.max(1, rows.size()) : 1); row++) {
            Record record = new Record();
            flatten(element, "", record);
            readPaths(root, element, repeat, template, "xpathnames#", "xpaths#", record, rowsPath, row);
            readPaths(root, element, repeat, template, "aggregatenames#", "aggregatexpaths#", record, rowsPath, row);
            records.add(record);
        }
        return records;
    }

    /**
     * The "subrepeatelement" path whose rows make a record each: used when a column path lies
     * below it, and (for tables the driver splits into rows itself) only on app records.
     */
    private static String[] rowsPath(Record template, String[] repeat) {
        String sub = template == null ? null : template.getValue("subrepeatelement");
        if (ConfigUtil.isEmpty(sub) || ConfigUtil.toBoolean(template.getValue("IsSubtable"), false) && !ConfigUtil.toBoolean(template.getValue("isdynamic"), false)) {
            return null;
        }
        String[] rowsPath = segmentsOf(sub);
        for (String key : new String[] {"xpaths#", "aggregatexpaths#"}) {
            for (int i = 0; i < template.getValueCount(key); i++) {
                String[] path = segmentsOf(template.getValueAt(key, i));
                if (path.length > rowsPath.length && under(path, rowsPath) && under(rowsPath, repeat)) {
                    return rowsPath;
                }
            }
        }
        return null;
    }

    /**
     * The node at a path below an element; arrays on the way give their first element, or the
     * given row of the array at rowsPath.
     */
    private static JsonNode navigate(JsonNode element, String[] path, int from, String[] rowsPath, int row) {
        JsonNode node = element;
        for (int j = from; j < path.length && node != null; j++) {
            if (node.isArray()) {
                boolean rows = rowsPath != null && j == rowsPath.length && under(path, rowsPath);
                node = node.path(rows ? row : 0);
            }
            node = node.get(path[j]);
        }
        return node;
    }

    private static void flatten(JsonNode node, String key, Record record) {
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                flatten(field.getValue(), join(key, field.getKey()), record);
            }
        } else if (node.isArray()) {
            Vector<String> plain = new Vector<>();
            int index = 0;
            for (JsonNode element : node) {
                if (element.isContainerNode()) {
                    flatten(element, index == 0 ? key : join(key, String.valueOf(index)), record);
                    index++;
                } else {
                    plain.add(element.isNull() ? null : element.asText());
                }
            }
            if (index == 0 && !key.isEmpty()) {
                record.setValues(key, plain);
            }
        } else if (!key.isEmpty()) {
            record.setValue(key, node.isNull() ? null : node.asText());
        }
    }

    private static String join(String key, String name) {
        return key.isEmpty() ? name : key + "_" + name;
    }

    /**
     * Puts the value at each of the template's paths under its name: a path below the element is
     * read from it, any other (such as "/json/revision") from the whole answer.
     */
    private static void readPaths(JsonNode root, JsonNode element, String[] repeat, Record template, String namesKey, String pathsKey, Record record, String[] rowsPath, int row) {
        if (template == null) {
            return;
        }
        for (int i = 0; i < template.getValueCount(pathsKey) && i < template.getValueCount(namesKey); i++) {
            String[] path = segmentsOf(template.getValueAt(pathsKey, i));
            JsonNode node = path.length >= repeat.length && under(path, repeat) ? navigate(element, path, repeat.length, rowsPath, row)
                    : navigate(root, path, 1, null, 0);
            if (node != null && !node.isMissingNode()) {
                StringBuilder text = new StringBuilder();
                if (node.isContainerNode()) {
                    JsonBuilder.write(node, text, null);
                } else {
                    text.append(node.asText());
                }
                record.setValue(template.getValueAt(namesKey, i), node.isNull() ? null : text.toString());
            }
        }
    }

    private static boolean under(String[] path, String[] repeat) {
        for (int i = 0; i < repeat.length; i++) {
            if (!repeat[i].equals("*") && !repeat[i].equalsIgnoreCase(path[i])) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the Kintone REST service: the apps' records (queries, cursors, writes with revisions), comments, process status and files.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import standin.KintoneStandIn.ApiError;
import standin.KintoneStandIn.Caller;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.KintoneStandIn.JSON;
import static standin.KintoneStandIn.bad;
import static standin.KintoneStandIn.obj;
import static standin.KintoneStandIn.text;
import static standin.KintoneStandIn.texts;

/**
 * Records are kept per app in {@code app.records} as {@code {"$id","$revision",<code>: plain value}}, a subtable as
 * {@code [{"id","value":{<code>: plain value}}]}, comments under {@code "$comments"}. They are rendered with the
 * app's live fields, so a field added by a deploy shows up empty in older records.
 */
final class RecordStore {
    private static final Set<String> LISTS = Set.of("CHECK_BOX", "MULTI_SELECT", "CATEGORY", "USER_SELECT",
            "ORGANIZATION_SELECT", "GROUP_SELECT", "STATUS_ASSIGNEE", "FILE", "SUBTABLE");
    private static final Set<String> ENTITIES = Set.of("USER_SELECT", "ORGANIZATION_SELECT", "GROUP_SELECT", "CREATOR", "MODIFIER");
    private static final Set<String> TIMES = Set.of("DATE", "TIME", "DATETIME", "CREATED_TIME", "UPDATED_TIME");
    /** Field types a request does not write: the service sets them. */
    private static final Set<String> COMPUTED = Set.of("RECORD_NUMBER", "CALC", "STATUS", "STATUS_ASSIGNEE", "CATEGORY");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern FILE_TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    private final KintoneStandIn standIn;
    private final Map<String, Cursor> cursors = new HashMap<>();

    private record Cursor(Deque<JsonNode> records, int size) {
    }

    RecordStore(KintoneStandIn standIn) {
        this.standIn = standIn;
    }

    /** Stores an app's seed records (plain values, comments under "$comments") as written by the first user. */
    void seed(ObjectNode app) {
        Caller seeder = new Caller();
        seeder.user = standIn.data.withArray("users").get(0);
        ArrayNode seed = app.withArray("records").deepCopy();
        app.putArray("records");
        for (JsonNode values : seed) {
            add(app, values, seeder, "record").set("$comments", values.get("$comments"));
        }
    }

    // ---- reading

    JsonNode list(ObjectNode params, Caller caller) {
        JsonNode app = standIn.app(text(params, "app"), caller);
        KintoneQuery q = query(app, text(params, "query"));
        List<JsonNode> found = q.select(app.get("records"));
        ArrayNode page = JSON.createArrayNode();
        for (JsonNode record : q.page(found, 100)) {
            page.add(render(app, record, texts(params.get("fields"))));
        }
        return obj("records", page, "totalCount", "true".equals(text(params, "totalCount")) ? String.valueOf(found.size()) : null);
    }

    JsonNode cursor(String method, ObjectNode params, Caller caller) {
        if (method.equals("POST")) {
            JsonNode app = standIn.app(text(params, "app"), caller);
            Cursor cursor = new Cursor(new ArrayDeque<>(), params.path("size").asInt(100));
            if (cursor.size < 1 || cursor.size > 500) {
                throw bad("size: must be between 1 and 500.");
            }
            KintoneQuery q = query(app, text(params, "query"));
            for (JsonNode record : q.page(q.select(app.get("records")), Integer.MAX_VALUE)) {
                cursor.records.add(render(app, record, texts(params.get("fields"))));
            }
            String id = UUID.randomUUID().toString();
            if (cursors.size() >= 10) {
                throw new ApiError(400, "GAIA_TM12", "You can create up to 10 cursors at the same time.");
            }
            // Cursors stay here until they are read to the end or deleted; the Kintone service
            // also drops a cursor after 10 minutes without use, which this stub never does.
            cursors.put(id, cursor);
            return obj("id", id, "totalCount", String.valueOf(cursor.records.size()));
        }
        String id = String.valueOf(text(params, "id"));
        Cursor cursor = method.equals("DELETE") ? cursors.remove(id) : cursors.get(id);
        if (cursor == null) {
            throw new ApiError(404, "GAIA_CN01", "The specified cursor does not exist or has already expired.");
        }
        ArrayNode page = JSON.createArrayNode();
        while (method.equals("GET") && page.size() < cursor.size && !cursor.records.isEmpty()) {
            page.add(cursor.records.poll());
        }
        if (cursor.records.isEmpty()) {
            cursors.remove(id);
        }
        return method.equals("GET") ? obj("records", page, "next", !cursor.records.isEmpty()) : JSON.createObjectNode();
    }

    private static KintoneQuery query(JsonNode app, String query) {
        JsonNode fields = app.get("fields");
        return new KintoneQuery(query, new KintoneQuery.Fields() {
            public String type(String code) {
                JsonNode def = fields.get(code);
                for (JsonNode table : fields) {
                    def = def != null ? def : table.path("fields").get(code);
                }
                return code.equals("$id") ? "__ID__" : code.equals("$revision") ? "__REVISION__" : def == null ? null : def.get("type").asText();
            }

            /** The values as text ("" for none); a subtable's column gives the values of all its rows. */
            public List<String> values(JsonNode record, String code) {
                List<String> values = new ArrayList<>();
                strings(record.get(code), values);
                fields.properties().stream().filter(t -> t.getValue().path("fields").has(code))
                        .forEach(t -> record.path(t.getKey()).forEach(row -> strings(row.path("value").get(code), values)));
                if (values.isEmpty()) {
                    values.add("");
                }
                return values;
            }
        });
    }

    private static void strings(JsonNode value, List<String> out) {
        for (JsonNode v : value == null || value.isNull() ? List.<JsonNode>of() : value.isArray() ? value : List.of(value)) {
            out.add(v.isObject() ? v.path(v.has("code") ? "code" : "name").asText() : v.asText());
        }
    }

    ObjectNode render(JsonNode app, JsonNode record, Set<String> only) {
        ObjectNode out = JSON.createObjectNode();
        for (String system : new String[] {"$id", "$revision"}) {
            if (only.isEmpty() || only.contains(system)) {
                out.set(system, obj("type", system.equals("$id") ? "__ID__" : "__REVISION__", "value", record.get(system)));
            }
        }
        for (Map.Entry<String, JsonNode> f : app.get("fields").properties()) {
            if (only.isEmpty() || only.contains(f.getKey())) {
                out.set(f.getKey(), renderField(f.getValue(), record.get(f.getKey())));
            }
        }
        return out;
    }

    private static JsonNode renderField(JsonNode def, JsonNode value) {
        String type = def.get("type").asText();
        value = value != null ? value : empty(type);
        if (type.equals("SUBTABLE")) {
            ArrayNode rows = JSON.createArrayNode();
            for (JsonNode row : value) {
                ObjectNode cells = rows.addObject().put("id", row.get("id").asText()).putObject("value");
                def.get("fields").properties().forEach(f -> cells.set(f.getKey(), renderField(f.getValue(), row.path("value").get(f.getKey()))));
            }
            value = rows;
        }
        return obj("type", type, "value", value);
    }

    private static JsonNode empty(String type) {
        return LISTS.contains(type) ? JSON.createArrayNode() : TIMES.contains(type) ? NullNode.instance : TextNode.valueOf("");
    }

    // ---- writing

    /** POST/PUT record.json (one) and POST/PUT/DELETE records.json (many, all or none). */
    JsonNode write(String method, boolean many, ObjectNode params, Caller caller) {
        ObjectNode app = (ObjectNode) standIn.app(text(params, "app"), caller);
        if (!many) {
            ObjectNode record = method.equals("POST") ? add(app, params.path("record"), caller, "record") : update(app, params, caller, "record");
            return method.equals("POST") ? obj("id", record.get("$id"), "revision", record.get("$revision")) : obj("revision", record.get("$revision"));
        }
        JsonNode items = batch(params, method.equals("DELETE") ? "ids" : "records");
        ArrayNode ids = JSON.createArrayNode();
        ArrayNode revisions = JSON.createArrayNode();
        ArrayNode results = JSON.createArrayNode();
        boolean upsert = params.path("upsert").asBoolean();
        for (int i = 0; i < items.size(); i++) {
            JsonNode item = items.get(i);
            String where = "records[" + i + "]";
            if (method.equals("DELETE")) {
                KintoneStandIn.remove(app.withArray("records"), required(app, obj("id", item, "revision", params.path("revisions").get(i))));
            } else if (method.equals("POST")) {
                ObjectNode record = add(app, item, caller, where);
                ids.add(record.get("$id"));
                revisions.add(record.get("$revision"));
            } else {
                boolean insert = upsert && item.has("updateKey") && find(app, item) == null;
                ObjectNode record = insert ? add(app, inserted(item), caller, where) : update(app, item, caller, where);
                ObjectNode result = results.addObject().put("id", record.get("$id").asText()).put("revision", record.get("$revision").asText());
                if (upsert) {
                    result.put("operation", insert ? "INSERT" : "UPDATE");
                }
            }
        }
        return method.equals("POST") ? obj("ids", ids, "revisions", revisions) : method.equals("PUT") ? obj("records", results) : obj();
    }

    /** The values of the record an upsert adds: its "record" and its update key. */
    private static ObjectNode inserted(JsonNode item) {
        ObjectNode values = obj(text(item.get("updateKey"), "field"), obj("value", item.get("updateKey").get("value")));
        values.setAll(item.path("record").isObject() ? (ObjectNode) item.get("record") : obj());
        return values;
    }

    private static JsonNode batch(ObjectNode params, String key) {
        if (!params.path(key).isArray() || params.get(key).size() > 100) {
            throw bad(key + ": give an array of at most 100 items.");
        }
        return params.get(key);
    }

    private ObjectNode add(ObjectNode app, JsonNode values, Caller caller, String where) {
        ObjectNode record = obj("$id", standIn.next(app, "nextId"), "$revision", "1");
        store(app, record, values, caller, where, true);
        app.withArray("records").add(record);
        return record;
    }

    private ObjectNode update(ObjectNode app, JsonNode item, Caller caller, String where) {
        ObjectNode record = required(app, item);
        store(app, record, item.path("record"), caller, where, false);
        return bump(record, 1);
    }

    /** The record an item names by "id" or "updateKey", checked against its "revision"; refused when missing. */
    private static ObjectNode required(JsonNode app, JsonNode item) {
        ObjectNode record = find(app, item);
        if (record == null) {
            String name = item.has("updateKey") ? text(item.get("updateKey"), "field") + ": " + text(item.get("updateKey"), "value") : "ID: " + text(item, "id");
            throw new ApiError(404, "GAIA_RE01", "The specified record (" + name + ") is not found.");
        }
        String revision = text(item, "revision");
        if (revision != null && !revision.equals("-1") && !revision.equals(record.get("$revision").asText())) {
            throw new ApiError(409, "GAIA_CO02", "The revision is not the latest. Someone may have updated the record (ID: "
                    + record.get("$id").asText() + ") after you opened it.");
        }
        return record;
    }

    private static ObjectNode find(JsonNode app, JsonNode item) {
        JsonNode key = item.get("updateKey");
        String code = key == null ? "$id" : text(key, "field");
        if (key != null && !app.get("fields").path(code).path("unique").asBoolean()) {
            throw bad("updateKey.field: the field (code: " + code + ") is not one whose values must be unique.");
        }
        return (ObjectNode) KintoneStandIn.find(app.get("records"), code, text(key == null ? item : key, key == null ? "id" : "value"));
    }

    private static ObjectNode bump(ObjectNode record, int by) {
        return record.put("$revision", String.valueOf(record.get("$revision").asInt() + by));
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Writes the given {code:{value}} into the record, then the fields the service sets; refuses what Kintone refuses. */
    private void store(JsonNode app, ObjectNode record, JsonNode values, Caller caller, String where, boolean create) {
        JsonNode fields = app.get("fields");
        ObjectNode errors = JSON.createObjectNode();
        for (Map.Entry<String, JsonNode> e : values.properties()) {
            JsonNode def = fields.get(e.getKey());
            if (def == null && !e.getKey().startsWith("$")) {
                error(errors, where + "." + e.getKey(), "The field (code: " + e.getKey() + ") does not exist in the app.");
            } else if (def != null && !COMPUTED.contains(def.get("type").asText())) {
                record.set(e.getKey(), normalize(def, valueOf(e.getValue()), errors, where + "." + e.getKey() + ".value"));
                String value = record.get(e.getKey()).asText();
                if (def.path("unique").asBoolean() && !value.isEmpty() && app.get("records").valueStream().anyMatch(r -> r != record && r.path(e.getKey()).asText().equals(value))) {
                    error(errors, where + "." + e.getKey() + ".value", "This value already exists in another record.");
                }
            }
        }
        JsonNode process = app.path("settings").path("app/status.json");
        String first = firstState(process);
        for (Map.Entry<String, JsonNode> f : fields.properties()) {
            String code = f.getKey();
            String type = f.getValue().get("type").asText();
            JsonNode value = record.get(code);
            boolean blank = value == null || value.isNull() || value.asText().isEmpty() && value.isEmpty();
            if (type.equals("RECORD_NUMBER")) {
                record.put(code, (app.path("code").asText().isEmpty() ? "" : app.get("code").asText() + "-") + record.get("$id").asText());
            } else if (type.matches("CREATOR|CREATED_TIME|MODIFIER|UPDATED_TIME") && (create ? blank : type.matches("MODIFIER|UPDATED_TIME"))) {
                record.set(code, type.endsWith("TIME") ? TextNode.valueOf(now()) : standIn.userRef(standIn.actor(caller)));
            } else if (type.startsWith("STATUS") && create && first != null) {
                record.set(code, type.equals("STATUS") ? TextNode.valueOf(first) : assignees(process, first));
            } else if (f.getValue().path("required").asBoolean() && blank && (create || values.has(code))) {
                error(errors, where + "." + code + ".value", "Required field.");
            }
        }
        if (!errors.isEmpty()) {
            Map.Entry<String, JsonNode> e = errors.properties().iterator().next();
            throw new ApiError(400, "CB_VA01", "Missing or invalid input. " + e.getKey() + ": " + e.getValue().get("messages").get(0).asText(), errors);
        }
    }

    private static JsonNode valueOf(JsonNode entry) {
        return entry != null && entry.isObject() && entry.has("value") ? entry.get("value") : entry;
    }

    private static void error(ObjectNode errors, String key, String message) {
        errors.withObjectProperty(key).withArrayProperty("messages").add(message);
    }

    /** A written value in the stored form of its field type. */
    private JsonNode normalize(JsonNode def, JsonNode value, ObjectNode errors, String key) {
        String type = def.get("type").asText();
        if (value == null || value.isNull() || value.asText().isEmpty() && value.isValueNode()) {
            return empty(type);
        }
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode item : !LISTS.contains(type) && !ENTITIES.contains(type) ? List.<JsonNode>of() : value.isArray() ? value : List.of(value)) {
            JsonNode file = standIn.data.path("files").path(item.path("fileKey").asText());
            if (type.equals("SUBTABLE")) {
                String id = text(item, "id");
                ObjectNode cells = out.addObject().put("id", id == null || id.isEmpty() ? standIn.next(standIn.data, "seq") : id).putObject("value");
                JsonNode given = item.path("value").isObject() ? item.get("value") : item;
                def.get("fields").properties().forEach(f -> cells.set(f.getKey(), normalize(f.getValue(), valueOf(given.get(f.getKey())), errors, key)));
            } else if (ENTITIES.contains(type)) {
                out.add(standIn.userRef(item.isObject() ? text(item, "code") : item.asText()));
            } else if (type.equals("FILE") && file.isMissingNode()) {
                error(errors, key, "The file (fileKey: " + item.path("fileKey").asText() + ") does not exist.");
            } else if (type.equals("FILE")) {
                // A file written into a record keeps the key it was uploaded under in this stub,
                // while Kintone gives the attached file a new fileKey and the upload key is not
                // the one used to download it from the record.
                out.add(obj("fileKey", item.get("fileKey"), "name", file.get("name"), "contentType", file.get("contentType"), "size", file.get("size")));
            } else {
                out.add(item.asText());
            }
        }
        if (type.equals("NUMBER") && !value.asText().matches("-?[0-9]+(\\.[0-9]+)?")) {
            error(errors, key, "Only numbers are allowed.");
        }
        return type.matches("CREATOR|MODIFIER") ? out.path(0) : LISTS.contains(type) ? out : TextNode.valueOf(value.asText());
    }

    // ---- comments

    JsonNode comments(String method, ObjectNode params, Caller caller) {
        JsonNode app = standIn.app(text(params, "app"), caller);
        ArrayNode comments = required(app, obj("id", text(params, "record"))).withArrayProperty("$comments");
        if (method.equals("GET")) {
            int offset = params.path("offset").asInt(0);
            int limit = params.path("limit").asInt(10);
            if (limit < 1 || limit > 10) {
                throw bad("limit: must be between 1 and 10.");
            }
            boolean asc = "asc".equals(text(params, "order"));
            ArrayNode page = JSON.createArrayNode();
            for (int i = offset; i < comments.size() && i < offset + limit; i++) {
                page.add(comments.get(asc ? i : comments.size() - 1 - i));
            }
            boolean before = offset > 0;
            boolean after = offset + limit < comments.size();
            return obj("comments", page, "older", asc ? before : after, "newer", asc ? after : before);
        }
        if (method.equals("POST")) {
            JsonNode comment = params.path("comment");
            if (comment.path("text").asText().isEmpty()) {
                throw bad("Missing or invalid input. comment.text: Required field.");
            }
            String id = standIn.next(standIn.data, "seq");
            comments.add(obj("id", id, "text", comment.get("text"), "createdAt", now(), "creator", standIn.userRef(standIn.actor(caller)),
                    "mentions", comment.path("mentions").isArray() ? comment.get("mentions") : JSON.createArrayNode()));
            return obj("id", id);
        }
        JsonNode comment = KintoneStandIn.find(comments, "id", text(params, "comment"));
        if (comment == null) {
            throw new ApiError(404, "GAIA_RE02", "The specified comment (ID: " + text(params, "comment") + ") does not exist.");
        }
        KintoneStandIn.remove(comments, comment);
        return obj();
    }

    // ---- process management

    /** records/status.json (many) or record/status.json: runs an action from each record's current status; revision +2. */
    JsonNode status(boolean many, ObjectNode params, Caller caller) {
        JsonNode app = standIn.app(text(params, "app"), caller);
        JsonNode process = process(app);
        ArrayNode results = JSON.createArrayNode();
        for (JsonNode item : many ? batch(params, "records") : List.of(params)) {
            ObjectNode record = required(app, item);
            String code = codeOf(app, "STATUS", "Status");
            String from = record.path(code).asText();
            JsonNode action = null;
            for (JsonNode a : process.path("actions")) {
                action = a.path("name").asText().equals(text(item, "action")) && a.path("from").asText().equals(from) ? a : action;
            }
            if (action == null) {
                throw bad("The action \"" + text(item, "action") + "\" cannot be run on the record (ID: " + record.get("$id").asText()
                        + ") in its status \"" + from + "\".");
            }
            record.put(code, action.get("to").asText());
            record.set(codeOf(app, "STATUS_ASSIGNEE", "Assignee"), item.has("assignee")
                    ? users(List.of(item.get("assignee"))) : assignees(process, action.get("to").asText()));
            results.add(obj("id", record.get("$id"), "revision", bump(record, 2).get("$revision")));
        }
        return many ? obj("records", results) : obj("revision", results.get(0).get("revision"));
    }

    /** record/assignees.json {app,id,assignees,revision?}. */
    JsonNode assign(ObjectNode params, Caller caller) {
        JsonNode app = standIn.app(text(params, "app"), caller);
        process(app);
        ObjectNode record = required(app, params);
        record.set(codeOf(app, "STATUS_ASSIGNEE", "Assignee"), users(params.path("assignees")));
        return obj("revision", bump(record, 1).get("$revision"));
    }

    /** {code,name} of each user code given; refused when one is unknown. */
    private ArrayNode users(Iterable<JsonNode> codes) {
        ArrayNode users = JSON.createArrayNode();
        for (JsonNode code : codes) {
            if (standIn.user(code.asText()) == null) {
                throw bad("The user (code: " + code.asText() + ") does not exist.");
            }
            users.add(standIn.userRef(code.asText()));
        }
        return users;
    }

    private static JsonNode process(JsonNode app) {
        JsonNode process = app.path("settings").path("app/status.json");
        if (!process.path("enable").asBoolean()) {
            throw new ApiError(400, "GAIA_ST01", "The process management feature is not enabled for the app.");
        }
        return process;
    }

    private static String codeOf(JsonNode app, String type, String otherwise) {
        JsonNode def = KintoneStandIn.find(app.get("fields"), "type", type);
        return def != null ? def.get("code").asText() : otherwise;
    }

    private static String firstState(JsonNode process) {
        JsonNode first = null;
        for (JsonNode state : process.path("enable").asBoolean() ? process.path("states") : JSON.createArrayNode()) {
            first = first == null || state.path("index").asInt() < first.path("index").asInt() ? state : first;
        }
        return first == null ? null : first.get("name").asText();
    }

    /** The users a state names as its assignees. */
    private ArrayNode assignees(JsonNode process, String state) {
        ArrayNode users = JSON.createArrayNode();
        for (JsonNode e : process.path("states").path(state).path("assignee").path("entities")) {
            if (e.path("entity").path("type").asText().equals("USER")) {
                users.add(standIn.userRef(e.path("entity").path("code").asText()));
            }
        }
        return users;
    }

    // ---- files

    /** POST file.json: the multipart/form-data part named "file" is stored; answers its key. */
    JsonNode upload(String contentType, byte[] body) {
        String boundary = "--" + String.valueOf(contentType).replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + 1)) {
            int split = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, start + 1);
            String head = split < 0 || end < split ? "" : text.substring(start, split);
            if (head.matches("(?is).*[;\\s]name=\"file\".*")) {
                byte[] bytes = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                String name = new String(group(FILE_NAME, head, "file").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String key = UUID.randomUUID().toString();
                // Uploaded files are kept here with no expiry; Kintone discards an uploaded file
                // that is not attached to a record within three days.
                standIn.data.withObjectProperty("files").set(key, obj("name", name, "contentType", group(FILE_TYPE, head, "application/octet-stream"),
                        "size", String.valueOf(bytes.length), "data", Base64.getEncoder().encodeToString(bytes)));
                return obj("fileKey", key);
            }
        }
        throw bad("file: Required field (a multipart/form-data part named \"file\").");
    }

    private static String group(Pattern pattern, String text, String otherwise) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : otherwise;
    }

    /** GET file.json?fileKey=: the stored bytes. */
    KintoneStandIn.Raw download(ObjectNode params) {
        JsonNode file = standIn.data.path("files").get(String.valueOf(text(params, "fileKey")));
        if (file == null) {
            throw new ApiError(404, "GAIA_FN01", "The specified file (fileKey: " + text(params, "fileKey") + ") not found.");
        }
        return new KintoneStandIn.Raw(file.get("contentType").asText(), Base64.getDecoder().decode(file.get("data").asText()));
    }
}

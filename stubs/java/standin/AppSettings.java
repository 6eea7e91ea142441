// Stand-in for the Kintone REST service: app form fields and settings, live and preview, app creation and deploy.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.KintoneStandIn.ApiError;
import standin.KintoneStandIn.Caller;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.KintoneStandIn.JSON;
import static standin.KintoneStandIn.bad;
import static standin.KintoneStandIn.obj;
import static standin.KintoneStandIn.text;

/**
 * An app holds its live {@code fields}, {@code settings} (one JSON body per settings endpoint, keyed by its path)
 * and {@code revision}; {@code app.preview} holds the same three for the preview, which a deploy copies to live.
 */
final class AppSettings {
    /** What each settings endpoint's PUT takes besides app and revision; where that is one list, it is required. */
    static final Map<String, List<String>> BODIES = Map.ofEntries(Map.entry("app/views.json", List.of("views")),
            Map.entry("app/reports.json", List.of("reports")), Map.entry("app/actions.json", List.of("actions")),
            Map.entry("app/form/layout.json", List.of("layout")), Map.entry("app/acl.json", List.of("rights")),
            Map.entry("field/acl.json", List.of("rights")), Map.entry("record/acl.json", List.of("rights")),
            Map.entry("app/notifications/perRecord.json", List.of("notifications")),
            Map.entry("app/notifications/general.json", List.of("notifications", "notifyToCommenter")),
            Map.entry("app/notifications/reminder.json", List.of("notifications", "timezone")),
            Map.entry("app/status.json", List.of("enable", "states", "actions")),
            Map.entry("app/settings.json", List.of("name", "description", "icon", "theme", "titleField", "enableThumbnails", "enableBulkDeletion",
                    "enableComments", "enableDuplicateRecord", "enableInlineRecordEditing", "numberPrecision", "firstMonthOfFiscalYear")));
    static final Set<String> KEYS = BODIES.keySet();

    private final KintoneStandIn standIn;

    AppSettings(KintoneStandIn standIn) {
        this.standIn = standIn;
    }

    /** Readies a seeded or new app: field codes, a general settings body holding its name, and the preview copy. */
    static void prepare(ObjectNode app) {
        codes(app.withObjectProperty("fields"));
        ObjectNode general = app.withObjectProperty("settings").withObjectProperty("app/settings.json");
        general.put("name", general.path("name").asText(app.get("name").asText()))
                .put("description", general.path("description").asText(app.path("description").asText()));
        app.put("revision", app.path("revision").asText("1"));
        app.set("preview", copy(app));
    }

    private static void codes(JsonNode fields) {
        for (Map.Entry<String, JsonNode> f : fields.properties()) {
            ((ObjectNode) f.getValue()).put("code", f.getKey());
            codes(f.getValue().path("fields"));
        }
    }

    private static ObjectNode copy(JsonNode side) {
        return obj("revision", side.get("revision").asText(), "fields", side.get("fields").deepCopy(), "settings", side.get("settings").deepCopy());
    }

    /** [preview/]app/form/fields.json: GET either side; POST adds, PUT changes and DELETE removes preview fields. */
    JsonNode fields(String method, boolean preview, ObjectNode params, Caller caller) {
        ObjectNode app = (ObjectNode) standIn.app(text(params, "app"), caller);
        ObjectNode side = preview || !method.equals("GET") ? (ObjectNode) app.get("preview") : app;
        ObjectNode fields = (ObjectNode) side.get("fields");
        if (method.equals("GET")) {
            return obj("properties", fields, "revision", side.get("revision").asText());
        }
        checkRevision(side, params);
        for (JsonNode code : method.equals("DELETE") ? params.path("fields") : JSON.createArrayNode()) {
            if (fields.remove(code.asText()) == null) {
                throw new ApiError(400, "GAIA_FC01", "The field (code: " + code.asText() + ") not found.");
            }
        }
        for (Map.Entry<String, JsonNode> f : method.equals("DELETE") ? Set.<Map.Entry<String, JsonNode>>of() : params.path("properties").properties()) {
            JsonNode old = fields.get(f.getKey());
            if (method.equals("POST") == (old != null) || !f.getValue().has("type") && old == null) {
                throw bad("properties." + f.getKey() + ": " + (old != null ? "the field code is already used." : "no such field, or no type."));
            }
            ObjectNode def = old != null ? (ObjectNode) old : fields.putObject(f.getKey());
            def.setAll((ObjectNode) f.getValue());
            def.put("code", f.getKey());
            codes(def.path("fields"));
        }
        return obj("revision", standIn.next(side, "revision"));
    }

    /**
     * GET returns the stored body of a settings endpoint with the revision; PUT replaces the parts of its body it is given
     * (general settings' objects: their members given). New views, reports and actions get ids.
     */
    JsonNode settings(String method, String key, boolean preview, ObjectNode params, Caller caller) {
        ObjectNode app = (ObjectNode) standIn.app(text(params, "app"), caller);
        ObjectNode side = (ObjectNode) (preview ? app.get("preview") : app);
        if (method.equals("GET")) {
            ObjectNode out = side.get("settings").path(key).isObject() ? side.get("settings").get(key).deepCopy() : JSON.createObjectNode();
            return out.put("revision", side.get("revision").asText());
        }
        if (!method.equals("PUT")) {
            throw new ApiError(404, "GAIA_NO01", "The specified API does not exist.");
        }
        checkRevision(side, params);
        ObjectNode body = params.deepCopy().retain(BODIES.get(key));
        String whole = BODIES.get(key).get(0);
        if (BODIES.get(key).size() == 1 && !body.path(whole).isContainerNode()) {
            throw bad("Missing or invalid input. " + whole + ": Required field.");
        }
        for (Map.Entry<String, JsonNode> e : body.path(whole).properties()) { // a list keyed by name: each holds its name
            if (!e.getValue().hasNonNull("name")) {
                throw bad("Missing or invalid input. " + whole + "." + e.getKey() + ".name: Required field.");
            }
        }
        ObjectNode out = JSON.createObjectNode();
        for (String list : new String[] {"views", "reports", "actions"}) {
            for (Map.Entry<String, JsonNode> e : body.path(list).properties()) { // each keeps its id, or that of its old namesake
                JsonNode old = side.get("settings").path(key).path(list).path(e.getKey()).get("id");
                String id = e.getValue().has("id") ? text(e.getValue(), "id") : old != null ? old.asText() : standIn.next(standIn.data, "seq");
                ((ObjectNode) e.getValue()).put("id", id);
                out.withObjectProperty(list).set(e.getKey(), obj("id", id));
            }
        }
        // A change to the live side (the driver sends the permission endpoints there) is made to the preview too.
        for (JsonNode target : preview ? List.of(side) : List.of(app.get("preview"), app)) {
            ObjectNode stored = target.get("settings").withObjectProperty(key);
            for (Map.Entry<String, JsonNode> e : body.deepCopy().properties()) { // general settings' icon, titleField, numberPrecision keep what is not given
                if (key.equals("app/settings.json") && e.getValue().isObject() && stored.path(e.getKey()).isObject()) {
                    ((ObjectNode) stored.get(e.getKey())).setAll((ObjectNode) e.getValue());
                } else {
                    stored.set(e.getKey(), e.getValue());
                }
            }
        }
        String revision = standIn.next((ObjectNode) app.get("preview"), "revision");
        app.put("revision", preview ? app.get("revision").asText() : revision);
        return out.put("revision", revision);
    }

    private static void checkRevision(JsonNode side, ObjectNode params) {
        String revision = text(params, "revision");
        if (revision != null && !revision.equals("-1") && !revision.equals(side.get("revision").asText())) {
            throw new ApiError(409, "GAIA_CO02", "The revision is not the latest. Someone may have changed the app settings.");
        }
    }

    /** POST preview/app.json {name, space?, thread?}: a new app, in the space's default thread. */
    JsonNode create(ObjectNode params, Caller caller) {
        standIn.signedIn(caller);
        if (params.path("name").asText().isEmpty()) {
            throw bad("Missing or invalid input. name: Required field.");
        }
        String spaceId = text(params, "space") != null ? text(params, "space") : caller.guest;
        JsonNode space = spaceId == null ? null : standIn.directory.space(spaceId, caller);
        ObjectNode app = obj("appId", standIn.next(standIn.data, "seq"), "code", "", "name", text(params, "name"), "description", "", "spaceId", spaceId,
                "threadId", text(params, "thread") != null ? text(params, "thread") : space == null ? null : text(space, "defaultThread"),
                "apiTokens", List.of(), "records", List.of());
        prepare(app);
        standIn.data.withArray("apps").add(app);
        return obj("app", app.get("appId"), "revision", app.get("revision"));
    }

    /** POST preview/app/deploy.json copies each preview to live (or back, with revert); GET answers their status. */
    JsonNode deploy(String method, ObjectNode params, Caller caller) {
        ArrayNode status = JSON.createArrayNode();
        for (JsonNode item : params.path("apps")) {
            ObjectNode app = (ObjectNode) standIn.app(item.isObject() ? text(item, "app") : item.asText(), caller);
            if (method.equals("GET")) {
                status.add(obj("app", app.get("appId"), "status", "SUCCESS"));
            } else if (params.path("revert").asBoolean()) {
                app.set("preview", copy(app));
            } else {
                checkRevision(app.get("preview"), (ObjectNode) item);
                app.setAll(copy(app.get("preview")));
                JsonNode general = app.get("settings").get("app/settings.json");
                app.put("name", general.path("name").asText(app.get("name").asText())).put("description", general.path("description").asText());
            }
        }
        return method.equals("GET") ? obj("apps", status) : obj();
    }
}

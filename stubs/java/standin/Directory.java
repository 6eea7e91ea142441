// Stand-in for the Kintone REST service: spaces (members, threads, guests) and the users, groups and organizations of the user API.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.KintoneStandIn.ApiError;
import standin.KintoneStandIn.Caller;

import java.time.Instant;
import java.util.List;

import static standin.KintoneStandIn.JSON;
import static standin.KintoneStandIn.bad;
import static standin.KintoneStandIn.find;
import static standin.KintoneStandIn.obj;
import static standin.KintoneStandIn.text;

/**
 * Spaces are kept in {@code data.spaces} with their {@code members}, {@code threads} and, for a guest space, the
 * codes of its {@code guests}; guest users in {@code data.guests}; groups and organizations map their members'
 * codes (to a title id for organizations).
 */
final class Directory {
    private final KintoneStandIn standIn;

    Directory(KintoneStandIn standIn) {
        this.standIn = standIn;
    }

    /** A space the request may reach: a guest space only through its own guest path, another only outside one. */
    JsonNode space(String id, Caller caller) {
        JsonNode space = find(standIn.data.withArray("spaces"), "id", id);
        if (space == null) {
            throw new ApiError(404, "GAIA_SP01", "The space (ID: " + id + ") not found.");
        }
        if (space.path("isGuest").asBoolean() ? !id.equals(caller.guest) : caller.guest != null) {
            throw new ApiError(400, "GAIA_SP02", "The space (ID: " + id + ") is not the space of the request's path.");
        }
        return space;
    }

    JsonNode spaces(String method, String path, ObjectNode params, Caller caller) {
        standIn.signedIn(caller);
        if (path.equals("template/space.json")) {
            if (find(standIn.data.withArray("spaceTemplates"), "id", text(params, "id")) == null || text(params, "name") == null) {
                throw bad("Missing or invalid input: give the id of a space template and a name.");
            }
            String id = standIn.next(standIn.data, "seq");
            String thread = standIn.next(standIn.data, "seq");
            // The new space gets one thread and no apps, whatever the template holds; Kintone also
            // creates the apps that a space template contains, which this stub never does.
            standIn.data.withArray("spaces").add(obj("id", id, "name", text(params, "name"), "defaultThread", thread, "isPrivate", params.path("isPrivate").asBoolean(),
                    "isGuest", params.path("isGuest").asBoolean(), "fixedMember", params.path("fixedMember").asBoolean(), "creator", standIn.actor(caller),
                    "body", "", "members", members(params), "threads", List.of(obj("id", thread, "name", text(params, "name"), "body", ""))));
            return obj("id", id);
        }
        ObjectNode space = (ObjectNode) space(text(params, "id"), caller);
        switch (method + " " + path) {
            case "GET space.json":
                ObjectNode out = space.deepCopy().without(List.of("members", "guests", "threads"));
                out.set("creator", standIn.userRef(space.path("creator").asText()));
                out.set("modifier", standIn.userRef(space.path("modifier").asText(space.path("creator").asText())));
                ArrayNode apps = out.put("memberCount", String.valueOf(space.withArray("members").size()))
                        .put("useMultiThread", space.withArray("threads").size() > 1).putArray("attachedApps");
                for (JsonNode app : standIn.data.withArray("apps")) {
                    if (space.get("id").asText().equals(text(app, "spaceId"))) {
                        apps.add(standIn.appInfo(app));
                    }
                }
                return out;
            case "GET space/members.json":
                return obj("members", space.withArray("members"));
            case "PUT space/members.json":
                space.set("members", members(params));
                break;
            case "PUT space/guests.json":
                params.withArray("guests").forEach(code -> guest(code.asText()));
                space.set("guests", params.withArray("guests"));
                break;
            case "DELETE space.json":
                KintoneStandIn.remove(standIn.data.withArray("spaces"), space);
                break;
            default: // PUT space.json and space/body.json change what they are given
                // Both PUT space.json and PUT space/body.json copy every given field except id,
                // members, guests and threads onto the space, so space/body.json can change the
                // name or flags here too, unlike Kintone, where that endpoint changes only the
                // body.
                space.setAll((ObjectNode) params.without(List.of("id", "members", "guests", "threads")));
                space.put("modifier", standIn.actor(caller));
        }
        return obj();
    }

    private ArrayNode members(ObjectNode params) {
        ArrayNode members = JSON.createArrayNode();
        for (JsonNode m : params.path("members")) {
            members.add(obj("entity", m.get("entity"), "isAdmin", m.path("isAdmin").asBoolean(), "isImplicit", m.path("isImplicit").asBoolean(),
                    "includeSubs", m.path("includeSubs").asBoolean()));
        }
        if (members.isEmpty()) {
            throw bad("Missing or invalid input. members: Required field.");
        }
        return members;
    }

    /** PUT space/thread.json {id,name?,body?} and POST space/thread/comment.json {space,thread,comment}. */
    JsonNode thread(String method, ObjectNode params, Caller caller) {
        standIn.signedIn(caller);
        boolean update = method.equals("PUT");
        String id = text(params, update ? "id" : "thread");
        for (JsonNode space : standIn.data.withArray("spaces")) {
            ObjectNode thread = (ObjectNode) find(space.withArray("threads"), "id", id);
            if (thread != null && (update || space.get("id").asText().equals(text(params, "space")))) {
                space(space.get("id").asText(), caller);
                if (update) {
                    thread.setAll(params.deepCopy().retain("name", "body"));
                    return obj();
                }
                JsonNode comment = params.path("comment");
                if (comment.path("text").asText().isEmpty() && comment.path("files").isEmpty()) {
                    throw bad("Missing or invalid input. comment.text: Required field.");
                }
                String commentId = standIn.next(standIn.data, "seq");
                thread.withArray("comments").add(obj("id", commentId, "text", comment.path("text").asText(), "creator", standIn.actor(caller),
                        "createdAt", Instant.now().toString(), "mentions", comment.path("mentions"), "files", comment.path("files")));
                return obj("id", commentId);
            }
        }
        throw new ApiError(404, "GAIA_TH01", "The thread (ID: " + id + ") not found in the space.");
    }

    /** POST guests.json adds guest users; DELETE guests.json removes them, also from the guest spaces. */
    JsonNode guests(String method, ObjectNode params, Caller caller) {
        standIn.signedIn(caller);
        for (JsonNode g : params.path("guests")) {
            if (method.equals("DELETE")) {
                KintoneStandIn.remove(standIn.data.withArray("guests"), guest(g.asText()));
                for (JsonNode space : standIn.data.withArray("spaces")) {
                    ArrayNode in = space.withArray("guests");
                    for (int i = in.size() - 1; i >= 0; i--) {
                        if (in.get(i).asText().equals(g.asText())) {
                            in.remove(i);
                        }
                    }
                }
            } else if (text(g, "code") == null || standIn.entityName(text(g, "code")) != null) {
                throw bad("guests.code: the code " + text(g, "code") + " is missing or already used.");
            } else if (text(g, "name") == null || text(g, "password") == null || text(g, "timezone") == null) {
                throw bad("guests: name, code, password and timezone are required fields.");
            } else {
                standIn.data.withArray("guests").add(g);
            }
        }
        return obj();
    }

    private JsonNode guest(String code) {
        JsonNode guest = find(standIn.data.withArray("guests"), "code", code);
        if (guest == null) {
            throw bad("guests: the guest (code: " + code + ") does not exist.");
        }
        return guest;
    }

    /** The user API: GET v1/users.json {ids,codes,offset,size}, v1/user/groups.json and v1/user/organizations.json {code}. */
    JsonNode users(String path, ObjectNode params, Caller caller) {
        standIn.signedIn(caller);
        ArrayNode list = JSON.createArrayNode();
        if (path.equals("v1/users.json")) {
            int offset = params.path("offset").asInt(0);
            int size = params.path("size").asInt(100);
            if (size < 1 || size > 100) {
                throw bad("size: must be between 1 and 100.");
            }
            for (JsonNode user : standIn.data.withArray("users")) {
                if (KintoneStandIn.matches(params.get("ids"), user.get("id")) && KintoneStandIn.matches(params.get("codes"), user.get("code"))
                        && offset-- <= 0 && list.size() < size) {
                    list.add(((ObjectNode) user).deepCopy().without("password"));
                }
            }
            return obj("users", list);
        }
        String code = text(params, "code");
        if (standIn.user(code) == null) {
            throw new ApiError(404, "CB_NO01", "The user (code: " + code + ") not found.");
        }
        boolean groups = path.equals("v1/user/groups.json");
        for (JsonNode unit : standIn.data.withArray(groups ? "groups" : "organizations")) {
            JsonNode member = unit.path("members").get(code);
            JsonNode plain = ((ObjectNode) unit).deepCopy().without("members");
            if (member != null) {
                list.add(groups ? plain : obj("organization", plain, "title", find(standIn.data.withArray("titles"), "id", member.asText())));
            }
        }
        return obj(groups ? "groups" : "organizationTitles", list);
    }
}

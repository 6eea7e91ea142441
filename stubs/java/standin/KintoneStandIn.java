// Stand-in for the Kintone REST service (the real service cannot be had here): a small HTTP server with in-memory apps, records, spaces and users loaded from stubs/seed.json.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the Kintone endpoints the driver calls, checking the auth headers it sends. Usage:
 * {@code java standin.KintoneStandIn PORT [SEED_FILE]}; it listens on the loopback address only.
 * All data is one JSON tree, {@link #data}; RecordStore, AppSettings and Directory answer their endpoints from it.
 */
public class KintoneStandIn {
    static final ObjectMapper JSON = new ObjectMapper();
    /** {@code /k/v1/...}, {@code /k/guest/{space}/v1/...}, or the user API's {@code /v1/...}. */
    private static final Pattern API_PATH = Pattern.compile("^(/k(?:/guest/(\\d+))?)?/v1/(.+)$");
    private static final long TOKEN_SECONDS = 3600;

    public final ObjectNode data;
    final RecordStore records = new RecordStore(this);
    final AppSettings settings = new AppSettings(this);
    final Directory directory = new Directory(this);
    private HttpServer server;

    public KintoneStandIn(ObjectNode data) {
        this.data = data;
        for (JsonNode app : data.withArray("apps")) {
            AppSettings.prepare((ObjectNode) app);
            records.seed((ObjectNode) app);
        }
    }

    public static KintoneStandIn start(int port, Path seed) throws IOException {
        // Small answers go out at once instead of waiting for the client's delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        KintoneStandIn standIn = new KintoneStandIn((ObjectNode) JSON.readTree(seed.toFile()));
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/seed.json");
        KintoneStandIn standIn = start(Integer.parseInt(args[0]), seed);
        System.out.println("Kintone stand-in listening on http://127.0.0.1:" + standIn.getPort());
    }

    /** An error answered with Kintone's body {"code","id","errors"?,"message"}, the message last. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;
        final ObjectNode errors;

        ApiError(int status, String code, String message) {
            this(status, code, message, null);
        }

        ApiError(int status, String code, String message, ObjectNode errors) {
            super(message);
            this.status = status;
            this.code = code;
            this.errors = errors;
        }
    }

    static ApiError bad(String message) {
        return new ApiError(400, "CB_VA01", message);
    }

    /** A raw answer, such as a downloaded file. */
    record Raw(String contentType, byte[] bytes) {
    }

    /** Who is asking: a signed-in user, or the apps that the API tokens open; and the guest space of the path. */
    static class Caller {
        JsonNode user;
        Set<String> tokenApps = new HashSet<>();
        String guest;

        boolean mayUseApp(String appId) {
            // Any signed-in user may use every app, since this stub keeps no app or record
            // permissions, whereas Kintone also applies the user's access rights for the app.
            return user != null || tokenApps.contains(appId);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            ObjectNode params = params(ex, body);
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Matcher m = API_PATH.matcher(path);
            synchronized (this) {
                if (path.startsWith("/oauth2/")) {
                    answer = oauth(path.substring(8), params, ex.getRequestHeaders());
                } else if (!m.matches()) {
                    throw new ApiError(404, "GAIA_NO01", "The specified API does not exist.");
                } else {
                    Caller caller = authenticate(ex.getRequestHeaders());
                    caller.guest = m.group(2);
                    if (caller.guest != null) {
                        directory.space(caller.guest, caller);
                    }
                    ObjectNode before = method.equals("GET") ? null : data.deepCopy();
                    try {
                        answer = route(method, m.group(1) == null ? "v1/" + m.group(3) : m.group(3), params, caller,
                                ex.getRequestHeaders().getFirst("Content-Type"), body);
                    } catch (RuntimeException e) {
                        if (before != null) {
                            data.removeAll().setAll(before); // a refused write leaves the data as it was
                        }
                        throw e;
                    }
                }
            }
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(500, "CB_IL02", "Internal error: " + e);
            status = error.status;
            ObjectNode out = obj("code", error.code, "id", UUID.randomUUID().toString(), "errors", error.errors);
            if (error.errors == null) {
                out.remove("errors");
            }
            answer = out.put("message", error.getMessage());
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw("application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
        ex.getResponseHeaders().set("Content-Type", raw.contentType());
        ex.sendResponseHeaders(status, raw.bytes().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes());
        }
    }

    /**
     * Password, API token or OAuth bearer sign-in. A Basic header, when sent, must carry the gate's user and
     * password, or a copy of the request's own password header or API tokens (what the driver sends when no
     * BasicAuthUser is set).
     */
    private Caller authenticate(Headers headers) {
        Caller caller = new Caller();
        String password = headers.getFirst("X-Cybozu-Authorization");
        String tokens = headers.getFirst("X-Cybozu-API-Token");
        for (String authorization : headers.getOrDefault("Authorization", List.of())) {
            String value = authorization.substring(authorization.indexOf(' ') + 1).trim();
            JsonNode gate = data.get("basicAuth");
            if (authorization.startsWith("Basic ") && !value.equals(password) && !value.equals(tokens)
                    && !value.equals(base64(gate.get("user").asText() + ":" + gate.get("password").asText()))) {
                throw new ApiError(401, "CB_WA01", "Basic authentication failed.");
            } else if (authorization.startsWith("Bearer ")) {
                JsonNode token = data.path("oauth").path("accessTokens").get(value);
                if (token == null || token.get("expiresAt").asLong() < System.currentTimeMillis()) {
                    throw new ApiError(401, "CB_OA01", "The OAuth access token is invalid or has expired.");
                }
                caller.user = user(token.get("user").asText());
                return caller;
            }
        }
        if (password != null) {
            String[] userPass = decode(password).split(":", 2);
            caller.user = user(userPass[0]);
            if (caller.user == null || userPass.length < 2 || !caller.user.get("password").asText().equals(userPass[1])) {
                throw new ApiError(401, "CB_WA01", "Password authentication failed.");
            }
        } else if (tokens != null) {
            for (String token : tokens.split(",")) {
                String appId = null;
                for (JsonNode app : data.withArray("apps")) {
                    appId = texts(app.get("apiTokens")).contains(token.trim()) ? app.get("appId").asText() : appId;
                }
                if (appId == null) {
                    throw new ApiError(401, "GAIA_IA02", "The specified API token does not match the API token generated via an app.");
                }
                caller.tokenApps.add(appId);
            }
        } else {
            throw new ApiError(401, "CB_AU01", "Please login.");
        }
        return caller;
    }

    /** Answers a request to {@code path} under the base URL ("v1/..." for the user API). */
    private Object route(String method, String path, ObjectNode params, Caller caller, String contentType, byte[] body) {
        boolean preview = path.startsWith("preview/");
        String key = preview ? path.substring("preview/".length()) : path;
        if (AppSettings.KEYS.contains(key)) {
            return settings.settings(method, key, preview, params, caller);
        }
        return switch (method + " " + key) {
            case "GET apps.json" -> listApps(params, caller);
            case "GET app.json" -> appInfo(app(text(params, "id"), caller));
            case "POST app.json" -> settings.create(params, caller);
            case "GET app/deploy.json", "POST app/deploy.json" -> settings.deploy(method, params, caller);
            case "GET app/form/fields.json", "POST app/form/fields.json", "PUT app/form/fields.json", "DELETE app/form/fields.json" ->
                    settings.fields(method, preview, params, caller);
            case "GET records.json" -> records.list(params, caller);
            case "POST record.json", "PUT record.json", "POST records.json", "PUT records.json", "DELETE records.json" ->
                    records.write(method, key.startsWith("records"), params, caller);
            case "POST records/cursor.json", "GET records/cursor.json", "DELETE records/cursor.json" -> records.cursor(method, params, caller);
            case "GET record/comments.json", "POST record/comment.json", "DELETE record/comment.json" -> records.comments(method, params, caller);
            // the driver's process calls name no method: PUT as Kintone has it, or POST
            case "PUT records/status.json", "POST records/status.json", "PUT record/status.json", "POST record/status.json" ->
                    records.status(key.startsWith("records"), params, caller);
            case "PUT record/assignees.json", "POST record/assignees.json" -> records.assign(params, caller);
            case "POST file.json" -> records.upload(contentType, body);
            case "GET file.json" -> records.download(params);
            case "GET space.json", "PUT space.json", "DELETE space.json", "POST template/space.json", "PUT space/body.json",
                    "GET space/members.json", "PUT space/members.json", "PUT space/guests.json" -> directory.spaces(method, key, params, caller);
            case "PUT space/thread.json", "POST space/thread/comment.json" -> directory.thread(method, params, caller);
            case "POST guests.json", "DELETE guests.json" -> directory.guests(method, params, caller);
            case "GET v1/users.json", "GET v1/user/groups.json", "GET v1/user/organizations.json" -> directory.users(key, params, caller);
            default -> throw new ApiError(404, "GAIA_NO01", "The specified API does not exist.");
        };
    }

    private JsonNode listApps(ObjectNode params, Caller caller) {
        signedIn(caller);
        int offset = params.path("offset").asInt(0);
        int limit = params.path("limit").asInt(100);
        if (limit < 1 || limit > 100) {
            throw bad("limit: must be between 1 and 100.");
        }
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode app : data.withArray("apps")) {
            if (matches(params.get("ids"), app.get("appId")) && matches(params.get("codes"), app.get("code"))
                    && matches(params.get("spaceIds"), app.get("spaceId")) && inPath(app, caller)
                    && app.get("name").asText().toLowerCase().contains(params.path("name").asText("").toLowerCase())) {
                found.add(appInfo(app));
            }
        }
        return obj("apps", found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit)));
    }

    /** Whether a filter list (none or empty: no filter) holds the value. */
    static boolean matches(JsonNode wanted, JsonNode value) {
        return wanted == null || wanted.isEmpty() || texts(wanted).contains(value.asText());
    }

    /** Whether the app may be reached through the request's path: a guest space's apps only through its guest path. */
    private boolean inPath(JsonNode app, Caller caller) {
        JsonNode space = find(data.withArray("spaces"), "id", text(app, "spaceId"));
        return space != null && space.path("isGuest").asBoolean() ? space.get("id").asText().equals(caller.guest) : caller.guest == null;
    }

    JsonNode app(String appId, Caller caller) {
        JsonNode app = find(data.withArray("apps"), "appId", appId);
        if (app == null) {
            throw new ApiError(404, "GAIA_AP01", "The app (ID: " + appId + ") not found. The app may have been deleted.");
        }
        if (!inPath(app, caller)) {
            throw new ApiError(400, "GAIA_IL23", "The app (ID: " + appId + ") is not in the space of the request's path.");
        }
        if (!caller.mayUseApp(appId)) {
            throw new ApiError(403, "GAIA_NO01", "Using this API token, you cannot run the specified API.");
        }
        return app;
    }

    ObjectNode appInfo(JsonNode app) {
        ObjectNode info = JSON.createObjectNode();
        for (String key : new String[] {"appId", "code", "name", "description", "spaceId", "threadId"}) {
            info.set(key, app.get(key));
        }
        info.put("createdAt", app.path("createdAt").asText("2026-01-01T00:00:00.000Z"));
        // Creator and modifier are always reported as the user with code admin, whoever made or
        // changed the app, unlike Kintone, which reports the users who actually did.
        info.set("creator", userRef("admin"));
        info.put("modifiedAt", app.path("modifiedAt").asText("2026-01-01T00:00:00.000Z"));
        info.set("modifier", userRef("admin"));
        return info;
    }

    /** The signed-in user of the request; refused for API tokens. */
    JsonNode signedIn(Caller caller) {
        if (caller.user == null) {
            throw new ApiError(403, "GAIA_NO01", "This API cannot be used with an API token.");
        }
        return caller.user;
    }

    /** The code a change is recorded under: the signed-in user, or the first user for API tokens. */
    String actor(Caller caller) {
        return (caller.user != null ? caller.user : data.withArray("users").get(0)).get("code").asText();
    }

    JsonNode user(String code) {
        return find(data.withArray("users"), "code", code);
    }

    /** The name of a user, guest, group or organization by its code; null when there is none. */
    String entityName(String code) {
        for (String list : new String[] {"users", "guests", "groups", "organizations"}) {
            JsonNode entity = find(data.withArray(list), "code", code);
            if (entity != null) {
                return entity.get("name").asText();
            }
        }
        return null;
    }

    /** {code, name} of a user (or guest, group, organization). */
    ObjectNode userRef(String code) {
        return obj("code", code, "name", entityName(code));
    }

    /** Increments the number kept under {@code name} in {@code holder} and returns it. */
    String next(ObjectNode holder, String name) {
        holder.put(name, holder.path(name).asInt() + 1);
        return holder.get(name).asText();
    }

    /**
     * POST /oauth2/token: grant_type authorization_code (code) or refresh_token (refresh_token), with the client's
     * id and secret in the form or a Basic header; answers an access token that the service then accepts for an
     * hour. GET /oauth2/authorization only checks the client.
     */
    private JsonNode oauth(String what, ObjectNode params, Headers headers) {
        ObjectNode oauth = data.withObjectProperty("oauth");
        String basic = String.valueOf(headers.getFirst("Authorization"));
        if (basic.startsWith("Basic ")) {
            String[] pair = decode(basic.substring(6)).split(":", 2);
            params.put("client_id", pair[0]).put("client_secret", pair[pair.length - 1]);
        }
        String clientId = String.valueOf(text(params, "client_id"));
        JsonNode client = oauth.path("clients").get(clientId);
        if (!what.equals("token") && !what.equals("authorization")) {
            throw new ApiError(404, "GAIA_NO01", "The specified API does not exist.");
        }
        if (client == null || what.equals("token") && !client.get("secret").asText().equals(text(params, "client_secret"))) {
            throw new ApiError(401, "CB_OA02", "The OAuth client (client_id: " + clientId + ") is unknown or its secret is wrong.");
        }
        if (what.equals("authorization")) {
            // Answers the client and redirect URI as JSON; Kintone instead shows the user a
            // consent page and redirects to redirect_uri with an authorization code, and this stub
            // never issues codes, so the authorization_code grant below only accepts those already
            // in the seed data.
            return obj("client_id", clientId, "redirect_uri", text(params, "redirect_uri"));
        }
        String grant = String.valueOf(text(params, "grant_type"));
        boolean refreshing = grant.equals("refresh_token");
        JsonNode given = oauth.path(refreshing ? "refreshTokens" : grant.equals("authorization_code") ? "codes" : "")
                .get(String.valueOf(text(params, refreshing ? "refresh_token" : "code")));
        if (given == null || !given.get("client").asText().equals(clientId)) {
            throw new ApiError(400, "CB_OA03", "The " + grant + " grant is not valid for this client.");
        }
        String access = UUID.randomUUID().toString();
        String refresh = refreshing ? text(params, "refresh_token") : UUID.randomUUID().toString();
        String user = given.get("user").asText();
        oauth.withObjectProperty("accessTokens").set(access, obj("user", user, "expiresAt", System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        oauth.withObjectProperty("refreshTokens").set(refresh, obj("client", clientId, "user", user));
        return obj("access_token", access, "token_type", "Bearer", "expires_in", TOKEN_SECONDS, "refresh_token", refresh,
                "scope", params.path("scope").asText(client.path("scope").asText()));
    }

    /** The request's parameters: a JSON or form-encoded body (any method), then the query string ("ids[0]=1" fills an array). */
    private static ObjectNode params(HttpExchange ex, byte[] body) {
        ObjectNode params = JSON.createObjectNode();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.contains("x-www-form-urlencoded")) {
            addPairs(params, new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0 && !type.contains("multipart/")) {
            try {
                params.setAll((ObjectNode) JSON.readTree(body));
            } catch (IOException | ClassCastException e) {
                throw new ApiError(400, "CB_IJ01", "Invalid JSON string.");
            }
        }
        addPairs(params, ex.getRequestURI().getRawQuery());
        return params;
    }

    private static void addPairs(ObjectNode params, String query) {
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            int bracket = key.indexOf('[');
            if (bracket > 0) {
                params.withArray(key.substring(0, bracket)).add(value);
            } else {
                params.put(key, value);
            }
        }
    }

    /** A JSON object from name, value pairs. */
    static ObjectNode obj(Object... pairs) {
        ObjectNode object = JSON.createObjectNode();
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], JSON.valueToTree(pairs[i + 1]));
        }
        return object;
    }

    /** The first element of {@code list} whose {@code key} has the text {@code value}, or null. */
    static JsonNode find(JsonNode list, String key, String value) {
        for (JsonNode e : list) {
            if (e.path(key).asText().equals(value)) {
                return e;
            }
        }
        return null;
    }

    /** Removes {@code node} itself (not an equal one) from {@code list}. */
    static void remove(ArrayNode list, JsonNode node) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == node) {
                list.remove(i);
            }
        }
    }

    static String text(JsonNode params, String key) {
        JsonNode value = params.get(key);
        return value == null || value.isNull() ? null : value.asText();
    }

    static Set<String> texts(JsonNode values) {
        Set<String> result = new HashSet<>();
        for (JsonNode v : values == null ? JSON.createArrayNode() : values) {
            result.add(v.asText());
        }
        return result;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}

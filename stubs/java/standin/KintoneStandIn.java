// Stand-in for the Kintone REST service (the real service cannot be had here): a small HTTP server with in-memory apps, records, spaces and users loaded from stubs/seed.json.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 */
public class KintoneStandIn {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern API_PATH = Pattern.compile("^/k/(?:guest/(\\d+)/)?v1/(.+)$");

    final ObjectNode data;
    private HttpServer server;

    public KintoneStandIn(ObjectNode data) {
        this.data = data;
    }

    public static KintoneStandIn start(int port, Path seed) throws IOException {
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

    /** An error answered with Kintone's body {"code","id","message"}. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** Who is asking: a signed-in user, or the apps that the API tokens open. */
    static class Caller {
        JsonNode user;
        Set<String> tokenApps = new HashSet<>();

        boolean mayUseApp(String appId) {
            return user != null || tokenApps.contains(appId);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonNode answer;
        int status = 200;
        try {
            Matcher m = API_PATH.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                throw new ApiError(404, "GAIA_NO01", "The specified API does not exist.");
            }
            synchronized (this) {
                Caller caller = authenticate(ex);
                answer = route(ex.getRequestMethod(), m.group(2), params(ex), caller);
            }
        } catch (ApiError e) {
            status = e.status;
            ObjectNode body = JSON.createObjectNode();
            body.put("code", e.code);
            body.put("id", UUID.randomUUID().toString());
            body.put("message", e.getMessage());
            answer = body;
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Caller authenticate(HttpExchange ex) {
        JsonNode gate = data.get("basicAuth");
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String expected = "Basic " + base64(gate.get("user").asText() + ":" + gate.get("password").asText());
            if (!expected.equals(authorization)) {
                throw new ApiError(401, "CB_WA01", "Basic authentication failed.");
            }
        }
        Caller caller = new Caller();
        String password = ex.getRequestHeaders().getFirst("X-Cybozu-Authorization");
        String tokens = ex.getRequestHeaders().getFirst("X-Cybozu-API-Token");
        if (password != null) {
            String userPass = new String(Base64.getDecoder().decode(password.trim()), StandardCharsets.UTF_8);
            int colon = userPass.indexOf(':');
            for (JsonNode user : data.withArray("users")) {
                if (colon > 0 && user.get("code").asText().equals(userPass.substring(0, colon))
                        && user.get("password").asText().equals(userPass.substring(colon + 1))) {
                    caller.user = user;
                }
            }
            if (caller.user == null) {
                throw new ApiError(401, "CB_WA01", "Password authentication failed.");
            }
        } else if (tokens != null) {
            for (String token : tokens.split(",")) {
                String appId = appOfToken(token.trim());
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

    private String appOfToken(String token) {
        for (JsonNode app : data.withArray("apps")) {
            for (JsonNode t : app.withArray("apiTokens")) {
                if (t.asText().equals(token)) {
                    return app.get("appId").asText();
                }
            }
        }
        return null;
    }

    private JsonNode route(String method, String path, ObjectNode params, Caller caller) {
        switch (method + " " + path) {
            case "GET apps.json":
                return listApps(params, caller);
            case "GET app.json":
                return appInfo(app(text(params, "id"), caller));
            default:
                throw new ApiError(404, "GAIA_NO01", "The specified API does not exist.");
        }
    }

    private JsonNode listApps(ObjectNode params, Caller caller) {
        if (caller.user == null) {
            throw new ApiError(403, "GAIA_NO01", "This API cannot be used with an API token.");
        }
        int offset = params.path("offset").asInt(0);
        int limit = params.path("limit").asInt(100);
        if (limit < 1 || limit > 100) {
            throw new ApiError(400, "CB_VA01", "limit: must be between 1 and 100.");
        }
        Set<String> ids = texts(params.get("ids"));
        Set<String> codes = texts(params.get("codes"));
        String name = text(params, "name");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode app : data.withArray("apps")) {
            if ((ids.isEmpty() || ids.contains(app.get("appId").asText()))
                    && (codes.isEmpty() || codes.contains(app.get("code").asText()))
                    && (name == null || app.get("name").asText().contains(name))) {
                found.add(appInfo(app));
            }
        }
        ObjectNode result = JSON.createObjectNode();
        ArrayNode apps = result.putArray("apps");
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            apps.add(found.get(i));
        }
        return result;
    }

    JsonNode app(String appId, Caller caller) {
        for (JsonNode app : data.withArray("apps")) {
            if (app.get("appId").asText().equals(appId)) {
                if (!caller.mayUseApp(appId)) {
                    throw new ApiError(403, "GAIA_NO01", "Using this API token, you cannot run the specified API.");
                }
                return app;
            }
        }
        throw new ApiError(404, "GAIA_AP01", "The app (ID: " + appId + ") not found. The app may have been deleted.");
    }

    private ObjectNode appInfo(JsonNode app) {
        ObjectNode info = JSON.createObjectNode();
        for (String key : new String[] {"appId", "code", "name", "description", "spaceId", "threadId"}) {
            info.set(key, app.get(key));
        }
        info.put("createdAt", app.path("createdAt").asText("2026-01-01T00:00:00.000Z"));
        info.set("creator", userRef("admin"));
        info.put("modifiedAt", app.path("modifiedAt").asText("2026-01-01T00:00:00.000Z"));
        info.set("modifier", userRef("admin"));
        return info;
    }

    ObjectNode userRef(String code) {
        ObjectNode ref = JSON.createObjectNode();
        ref.put("code", code);
        for (JsonNode user : data.withArray("users")) {
            if (user.get("code").asText().equals(code)) {
                ref.put("name", user.get("name").asText());
            }
        }
        return ref;
    }

    /** The request's parameters: the JSON body, then the query string ("ids[0]=1" fills an array). */
    private static ObjectNode params(HttpExchange ex) throws IOException {
        ObjectNode params = JSON.createObjectNode();
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (body.length > 0) {
                JsonNode parsed;
                try {
                    parsed = JSON.readTree(body);
                } catch (IOException e) {
                    throw new ApiError(400, "CB_IJ01", "Invalid JSON string.");
                }
                if (parsed instanceof ObjectNode) {
                    params.setAll((ObjectNode) parsed);
                }
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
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
        return params;
    }

    static String text(JsonNode params, String key) {
        JsonNode value = params.get(key);
        return value == null || value.isNull() ? null : value.asText();
    }

    static Set<String> texts(JsonNode values) {
        Set<String> result = new HashSet<>();
        if (values != null) {
            for (JsonNode v : values) {
                result.add(v.asText());
            }
        }
        return result;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Puts the OAuth settings of a connection into an op's input, with the access token under
 * "token". With InitiateOAuth OFF the OAuthAccessToken is used as given. Otherwise the tokens
 * kept in OAuthSettingsLocation (or given) are used, an expired one or one the service refuses
 * is refreshed with the refresh token, and with GETANDREFRESH a missing one is got with the code
 * given in OAuthVerifier (no browser is opened); what is got is kept in OAuthSettingsLocation.
 */
public class OAuthConfigurer {
    public static final String defaultMode = "OFF";
    private static final String[] SETTINGS = {"OAuthClientId", "OAuthClientSecret", "OAuthAccessToken", "OAuthRefreshToken",
        "CallbackURL", "InitiateOAuth", "OAuthSettingsLocation", "OAuthVerifier", "Scope"};
    private static final String[] KEPT = {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"};

    public static void configure(Connection connect, Record line, Object tokenStore, Object listener, String mode) throws MetadataException {
        for (String name : SETTINGS) {
            if (!ConfigUtil.isEmpty(connect.getProperty(name))) {
                line.setValue(name, connect.getProperty(name));
            }
        }
        mode = ConfigUtil.defaultIfEmpty(connect.getProperty("InitiateOAuth"), mode);
        if (ConfigUtil.equalsIgnoreCase(mode, "OFF")) {
            line.setValue("token", connect.getProperty("OAuthAccessToken"));
            return;
        }
        keep(connect, line, mode, false);
    }

    /**
     * After the service refused an op's access token (401): with InitiateOAuth REFRESH or GETANDREFRESH and
     * a refresh token, gets a new one as for an expired token and puts it into the op's input; false otherwise.
     */
    static boolean refresh(ConnectorProperties context) throws MetadataException {
        Record line = context.getInputRecord();
        String mode = ConfigUtil.defaultIfEmpty(line.getValue("InitiateOAuth"), defaultMode);
        if (!ConfigUtil.equalsIgnoreCase(line.getValue("authscheme"), "OAuth") || ConfigUtil.equalsIgnoreCase(mode, "OFF")
            || ConfigUtil.isEmpty(line.getValue("OAuthRefreshToken"))) {
            return false;
        }
        keep((Connection) context.get("connection"), line, mode, true);
        return true;
    }

    /** Gets the tokens kept or given (a new one when refused or expired), keeps them and puts them into the input. */
    private static void keep(Connection connect, Record line, String mode, boolean refused) throws MetadataException {
        Properties kept = new Properties();
        for (String name : KEPT) {
            if (!ConfigUtil.isEmpty(connect.getProperty(name))) {
                kept.setProperty(name, connect.getProperty(name));
            }
        }
        File file = settingsFile(connect.getProperty("OAuthSettingsLocation"));
        try {
            if (file != null && file.isFile()) {
                try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
                    kept.load(in);
                }
            }
            Map<String, String> form = new LinkedHashMap<>();
            String access = kept.getProperty("OAuthAccessToken");
            long expiresIn = ConfigUtil.parseLong(kept.getProperty("OAuthExpiresIn"), -1);
            long timestamp = ConfigUtil.parseLong(kept.getProperty("OAuthTokenTimestamp"), 0);
            boolean expired = refused || expiresIn >= 0 && timestamp > 0 && System.currentTimeMillis() >= timestamp + expiresIn * 1000;
            if (!ConfigUtil.isEmpty(access) && !expired) {
                // in date: used as kept
            } else if (!ConfigUtil.isEmpty(kept.getProperty("OAuthRefreshToken"))) {
                form.put("grant_type", "refresh_token");
                form.put("refresh_token", kept.getProperty("OAuthRefreshToken"));
            } else if (ConfigUtil.equalsIgnoreCase(mode, "GETANDREFRESH")) {
                if (ConfigUtil.isEmpty(connect.getProperty("OAuthVerifier"))) {
                    // the URL of EXEC GetOAuthAuthorizationURL, with the defaults of its inputs (Scope)
                    for (Hashtable<String, String> input : connect.getDataSource().getScript("GetOAuthAuthorizationURL", ".RSB").inputs) {
                        if (ConfigUtil.isEmpty(line.getValue(input.get("name"))) && input.get("default") != null) {
                            line.setValue(input.get("name"), input.get("default"));
                        }
                    }
                    throw ErrorBuilder.create(196611, ErrorCategory.OAUTH, "No OAuth access token is kept. Open {0} and set OAuthVerifier to the code it returns.",
                        new Object[] {authorizationUrl(line)});
                }
                form.put("grant_type", "authorization_code");
                form.put("code", connect.getProperty("OAuthVerifier"));
                form.put("redirect_uri", line.getValue("CallbackURL"));
            }
            if (!form.isEmpty()) {
                JsonNode token = requestToken(connect, line, line.getValue("access_token_url"), form);
                kept.setProperty("OAuthAccessToken", token.path("access_token").asText());
                kept.setProperty("OAuthRefreshToken", token.path("refresh_token").asText(kept.getProperty("OAuthRefreshToken", "")));
                kept.setProperty("OAuthExpiresIn", token.path("expires_in").asText("-1"));
                kept.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
                if (file != null) {
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
                        kept.store(out, "OAuth settings");
                    }
                }
            }
        } catch (IOException e) {
            throw ExceptionFactory.wrap(e);
        }
        for (String name : kept.stringPropertyNames()) {
            line.setValue(name, kept.getProperty(name));
        }
        line.setValue("token", kept.getProperty("OAuthAccessToken"));
    }

    /** The settings file, with %APPDATA% taken from the environment or the home folder. */
    private static File settingsFile(String location) {
        if (ConfigUtil.isEmpty(location)) {
            return null;
        }
        String path = location.replace("%APPDATA%", ConfigUtil.defaultIfEmpty(System.getenv("APPDATA"), System.getProperty("user.home")));
        return new File(File.separatorChar == '/' ? path.replace('\\', '/') : path);
    }

    /** The authorization URL of the input's authorize_url, OAuthClientId, CallbackURL, State and Scope. */
    static String authorizationUrl(Record in) {
        return in.getValue("authorize_url") + "?client_id=" + encode(in.getValue("OAuthClientId")) + "&redirect_uri=" + encode(in.getValue("CallbackURL"))
            + "&state=" + encode(in.getValue("State")) + "&response_type=code&scope=" + encode(in.getValue("Scope"));
    }

    /** Posts a form with the client's id and secret to the token URL; the JSON answer. */
    static JsonNode requestToken(Connection connect, Record in, String url, Map<String, String> form) throws MetadataException {
        form.put("client_id", in.getValue("OAuthClientId"));
        form.put("client_secret", in.getValue("OAuthClientSecret"));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!ConfigUtil.isEmpty(field.getValue())) {
                body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(encode(field.getValue()));
            }
        }
        HttpConnection http = new HttpConnection(connect.getHttpClient(), ConfigUtil.toInt(connect.getProperty("Timeout"), 60));
        http.setUrl(url);
        http.setMethod("POST");
        http.setContentType("application/x-www-form-urlencoded");
        http.setAccept("application/json");
        HttpRequest request = new HttpRequest(http);
        request.setBody(body.toString());
        return JsonBuilder.parse(request.fetch().getContent());
    }

    private static String encode(String value) {
        return URLEncoder.encode(ConfigUtil.defaultIfEmpty(value, ""), StandardCharsets.UTF_8);
    }
}

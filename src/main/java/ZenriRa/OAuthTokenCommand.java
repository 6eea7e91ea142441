/*
 * Answers the procedure that operationname names, reading its inputs from the op's input record.
 * Both token procedures post a form through OAuthConfigurer.requestToken. Each run that does not
 * throw commits exactly one row.
 */
package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The OAuth procedures: GetOAuthAuthorizationURL builds the URL to sign in at (no call),
 * GetOAuthAccessToken trades the code from it for tokens, RefreshOAuthAccessToken gets a new
 * access token with a refresh token.
 */
public class OAuthTokenCommand implements ColumnSource {

    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        Record in = props.getInputRecord();
        // Both endpoint URLs are derived from url only when authorize_url is absent, by joining
        // /oauth2/token and /oauth2/authorization onto it.
        if (in.getValue("authorize_url") == null) {
            try {
                in.setValue("access_token_url", ConfigUtil.joinUrl(in.getValue("url"), "/oauth2/token"));
                in.setValue("authorize_url", ConfigUtil.joinUrl(in.getValue("url"), "/oauth2/authorization"));
            } catch (Exception e) {
                // Any failure while joining the URLs is rethrown as the engine's error.
                throw ExceptionFactory.wrap(e);
            }
        }
        String operation = in.getValue("operationname");
        if (ConfigUtil.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL")) {
            props.putColumnValue("URL", OAuthConfigurer.authorizationUrl(in));
            props.commitRow();
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        if (ConfigUtil.equalsIgnoreCase(operation, "RefreshOAuthAccessToken")) {
            form.put("grant_type", "refresh_token");
            form.put("refresh_token", in.getValue("OAuthRefreshToken"));
        } else {
            form.put("grant_type", "authorization_code");
            form.put("code", ConfigUtil.defaultIfEmpty(in.getValue("Verifier"), in.getValue("OAuthVerifier")));
            form.put("redirect_uri", in.getValue("CallbackURL"));
        }
        JsonNode token = OAuthConfigurer.requestToken((Connection) props.get("connection"), in, in.getValue("access_token_url"), form);
        props.putColumnValue("OAuthAccessToken", token.path("access_token").asText());
        // If the answer has no refresh_token the column is null, and if it has no expires_in the
        // column is "-1".
        props.putColumnValue("OAuthRefreshToken", token.path("refresh_token").asText(null));
        props.putColumnValue("ExpiresIn", token.path("expires_in").asText("-1"));
        props.commitRow();
    }

    @Override
    public String prepare() {
        return null;
    }
}

package ZenriRa;

/**
 * Puts the OAuth settings of a connection into an op's input, with the access token under
 * "token".
 */
public class OAuthConfigurer {
    public static final String defaultMode = "OFF";
    private static final String[] SETTINGS = {"OAuthClientId", "OAuthClientSecret", "OAuthAccessToken", "OAuthRefreshToken",
        "CallbackURL", "InitiateOAuth", "OAuthSettingsLocation", "OAuthVerifier", "Scope"};

    public static void configure(Connection connect, Record line, Object tokenStore, Object listener, String mode) throws MetadataException {
        for (String name : SETTINGS) {
            if (!ConfigUtil.isEmpty(connect.getProperty(name))) {
                line.setValue(name, connect.getProperty(name));
            }
        }
        line.setValue("token", connect.getProperty("OAuthAccessToken"));
    }
}

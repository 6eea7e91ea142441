package ZenriRa;

public class KintoneConnectionProps {
    public static String basicAuthUser = "BasicAuthUser";
    public static String basicAuthPassword = "BasicAuthPassword";
    public static void configure(ConnectorProperties connProps, Record line) throws MetadataException {
        ConnectionSettings connect = (ConnectionSettings) connProps.getAttribute("connection");
        ConfigParser.copySettings(line, connect);

        if (ConfigUtil.equalsIgnoreCase(line.get("CDataApp"), "DataSync")) {
            line.set("RenameUpdatedSync", "ModifiedAt");
        }

        final String authScheme = "authscheme";
        final String authSchemeValue = ConfigUtil.defaultIfEmpty(connect.get("AuthScheme"), "Password");
        line.set(authScheme, authSchemeValue);

        final String usecursor = "usecursor";
        final String usecursorValue = ConfigUtil.defaultIfEmpty(connect.get("UseCursor"), "false");
        line.set(usecursor, usecursorValue);

        if (ConfigUtil.equalsIgnoreCase(connect.get("Schema"), "CybozuUser")) {
            if (!ConfigUtil.equalsIgnoreCase(authSchemeValue, "Password")) {
                throw ErrorBuilder.create(327683, "CybozuUser Schema only supports Password authentication.", new Object[0]);
            }
        }

        final String urlConfigName = "url";
        if (!ConfigUtil.isEmpty(connect.get(urlConfigName))) {
        line.set(urlConfigName, connect.get(urlConfigName));
            if (!ConfigUtil.isEmpty(connect.get(basicAuthUser))) {
            line.set(basicAuthUser, connect.get(basicAuthUser));
            }
            if (!ConfigUtil.isEmpty(connect.get(basicAuthPassword))) {
            line.set(basicAuthPassword, connect.get(basicAuthPassword));
            }
        } else {
            throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{"url"});
        }

        if (!ConfigUtil.isEmpty(connect.get("CheckForSubtablesIn"))) {
            line.set("CheckForSubtablesIn", connect.get("CheckForSubtablesIn"));

        }

        if (!ConfigUtil.isEmpty(connect.get("SubtableSeparatorCharacter"))) {
            line.set("SubtableSeparatorCharacter", connect.get("SubtableSeparatorCharacter"));
        } else {
            line.set("SubtableSeparatorCharacter", "_");
        }

        if (ConfigUtil.equalsIgnoreCase(authSchemeValue, "APIToken")) {
         configureApiToken(connect, line);
        } else if (ConfigUtil.equalsIgnoreCase(authSchemeValue, "OAuth")) {
            final String ACCESS_TOKEN_URL = "access_token_url";
            final String AUTHORIZE_URL = "authorize_url";
            try {
                line.set(ACCESS_TOKEN_URL, ConfigUtil.joinUrl(connect.get(urlConfigName), "/oauth2/token"));
                line.set(AUTHORIZE_URL, ConfigUtil.joinUrl(connect.get(urlConfigName), "/oauth2/authorization"));
            } catch (Exception e) {
                throw ExceptionFactory.wrap((Throwable) e);
            }
            if (!ConfigUtil.isEmpty(connect.get("scope"))) {
                line.set("scope", connect.get("scope"));
            }
            OAuthConfigurer.configure(connect, line, null, null, OAuthConfigurer.defaultMode);
            final String STATE = "state";
            if (ConfigUtil.isEmpty(line.get(STATE))) {
                line.set(STATE, "http://localhost:33333");
            }
        } else {
            final String USER = "User";
            if (ConfigUtil.isEmpty(connect.get(USER))) {
                throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{"user"});
            }
                line.set(USER, connect.get(USER));

            final String PASSWORD = "Password";
            if (ConfigUtil.isEmpty(connect.get(PASSWORD))) {
                throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{"password"});
            }
                line.set(PASSWORD, connect.get(PASSWORD));
        }
        final String GUEST_SPACE_ID = "GuestSpaceId";
        if (!ConfigUtil.isEmpty(connect.get(GUEST_SPACE_ID))) {
            line.set(GUEST_SPACE_ID, connect.get(GUEST_SPACE_ID));
        }
    }

    private static void configureApiToken(ConnectionSettings connect, Record line) throws MetadataException {
        final String APITOKEN = "ApiToken";
        if (!ConfigUtil.isEmpty(connect.get(APITOKEN))) {
                line.set(APITOKEN, connect.get(APITOKEN));
        } else {
            throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{APITOKEN});
        }
        final String APPID = "AppId";
        if (!ConfigUtil.isEmpty(connect.get(APPID))) {
                line.set(APPID, connect.get(APPID));
        } else {
            throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{APPID});
        }
    }
}

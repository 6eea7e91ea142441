/*
 * Turns a connection's properties into the settings record the connector uses. It copies all
 * settings, then fills defaults for the auth scheme (Password), cursor use (false) and subtable
 * separator (underscore), and requires url. It then requires the credentials of the chosen scheme:
 * APIToken needs ApiToken and AppId, OAuth derives its token and authorization endpoints from url,
 * and any other scheme value needs User and Password. A missing required value throws a metadata
 * error naming the property.
 */
package ZenriRa;

public class KintoneConnectionProps {
    /**
     * These names serve both as connection property names to read and as keys written into the
     * record.
     */
    public static String basicAuthUser = "BasicAuthUser";
    public static String basicAuthPassword = "BasicAuthPassword";
    public static void configure(ConnectorProperties connProps, Record line) throws MetadataException {
        Connection connect = (Connection) connProps.get("connection");
        ConfigParser.copySettings(line, connect);

        if (ConfigUtil.equalsIgnoreCase(line.getValue("CDataApp"), "DataSync")) {
            line.setValue("RenameUpdatedSync", "ModifiedAt");
        }

        final String authScheme = "authscheme";
        // Every later check uses this defaulted value, so an unset AuthScheme counts as Password,
        // both in the schema check below and in the final credential branch.
        final String authSchemeValue = ConfigUtil.defaultIfEmpty(connect.getProperty("AuthScheme"), "Password");
        line.setValue(authScheme, authSchemeValue);

        final String usecursor = "usecursor";
        final String usecursorValue = ConfigUtil.defaultIfEmpty(connect.getProperty("UseCursor"), "false");
        line.setValue(usecursor, usecursorValue);

        // This schema value works only with Password authentication; comparisons ignore case, so
        // "password" also passes.
        if (ConfigUtil.equalsIgnoreCase(connect.getProperty("Schema"), "CybozuUser")) {
            if (!ConfigUtil.equalsIgnoreCase(authSchemeValue, "Password")) {
                throw ErrorBuilder.create(327683, "CybozuUser Schema only supports Password authentication.", new Object[0]);
            }
        }

        final String urlConfigName = "url";
        // The basic-auth user and password are copied only when url is present; a missing url
        // throws before any auth branch runs.
        if (!ConfigUtil.isEmpty(connect.getProperty(urlConfigName))) {
        line.setValue(urlConfigName, connect.getProperty(urlConfigName));
            if (!ConfigUtil.isEmpty(connect.getProperty(basicAuthUser))) {
            line.setValue(basicAuthUser, connect.getProperty(basicAuthUser));
            }
            if (!ConfigUtil.isEmpty(connect.getProperty(basicAuthPassword))) {
            line.setValue(basicAuthPassword, connect.getProperty(basicAuthPassword));
            }
        } else {
            throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{"url"});
        }

        if (!ConfigUtil.isEmpty(connect.getProperty("CheckForSubtablesIn"))) {
            line.setValue("CheckForSubtablesIn", connect.getProperty("CheckForSubtablesIn"));

        }

        if (!ConfigUtil.isEmpty(connect.getProperty("SubtableSeparatorCharacter"))) {
            line.setValue("SubtableSeparatorCharacter", connect.getProperty("SubtableSeparatorCharacter"));
        } else {
            line.setValue("SubtableSeparatorCharacter", "_");
        }

        if (ConfigUtil.equalsIgnoreCase(authSchemeValue, "APIToken")) {
         configureApiToken(connect, line);
        } else if (ConfigUtil.equalsIgnoreCase(authSchemeValue, "OAuth")) {
            final String ACCESS_TOKEN_URL = "access_token_url";
            final String AUTHORIZE_URL = "authorize_url";
            try {
                // Both endpoints are joined onto the configured url, and any failure of the join
                // is rethrown as a wrapped exception.
                line.setValue(ACCESS_TOKEN_URL, ConfigUtil.joinUrl(connect.getProperty(urlConfigName), "/oauth2/token"));
                line.setValue(AUTHORIZE_URL, ConfigUtil.joinUrl(connect.getProperty(urlConfigName), "/oauth2/authorization"));
            } catch (Exception e) {
                throw ExceptionFactory.wrap(e);
            }
            if (!ConfigUtil.isEmpty(connect.getProperty("scope"))) {
                line.setValue("scope", connect.getProperty("scope"));
            }
            final String STATE = "state";
            // A state already set in the record, for example by the copied settings, is kept; only
            // an empty one gets the local default.
            if (ConfigUtil.isEmpty(line.getValue(STATE))) {
                line.setValue(STATE, "http://localhost:33333");
            }
            OAuthConfigurer.configure(connect, line, null, null, OAuthConfigurer.defaultMode);
        } else {
            // Reached for Password and for any scheme value not matched above, so an unknown
            // scheme still demands User and Password.
            final String USER = "User";
            if (ConfigUtil.isEmpty(connect.getProperty(USER))) {
                throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{"user"});
            }
                line.setValue(USER, connect.getProperty(USER));

            final String PASSWORD = "Password";
            if (ConfigUtil.isEmpty(connect.getProperty(PASSWORD))) {
                throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{"password"});
            }
                line.setValue(PASSWORD, connect.getProperty(PASSWORD));
        }
        final String GUEST_SPACE_ID = "GuestSpaceId";
        if (!ConfigUtil.isEmpty(connect.getProperty(GUEST_SPACE_ID))) {
            line.setValue(GUEST_SPACE_ID, connect.getProperty(GUEST_SPACE_ID));
        }
    }

    /**
     * Copies ApiToken and then AppId and throws at the first one that is empty, so a missing token
     * is reported before a missing AppId.
     */
    private static void configureApiToken(Connection connect, Record line) throws MetadataException {
        final String APITOKEN = "ApiToken";
        if (!ConfigUtil.isEmpty(connect.getProperty(APITOKEN))) {
                line.setValue(APITOKEN, connect.getProperty(APITOKEN));
        } else {
            throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{APITOKEN});
        }
        final String APPID = "AppId";
        if (!ConfigUtil.isEmpty(connect.getProperty(APPID))) {
                line.setValue(APPID, connect.getProperty(APPID));
        } else {
            throw ErrorBuilder.create(327683, "{0} connection property is required.", new Object[]{APPID});
        }
    }
}

package ZenriRa;

/**
 * The sign-in settings a request needs: the HTTP Basic user and password in front of the service,
 * and the scheme's own credentials.
 */
public class CredentialProperties {
    public static final String USER = KintoneConnectionProps.basicAuthUser;
    public static final String PASSWORD = KintoneConnectionProps.basicAuthPassword;
    private static final String[] SIGN_IN = {"AuthScheme", "User", "Password", "ApiToken", "token"};

    /** Puts the context's sign-in values into a request template that lacks them. */
    public static void apply(ConnectorProperties context, Record template) {
        for (String name : SIGN_IN) {
            if (template.getValue(name) == null && context.getProperty(name) != null) {
                template.setValue(name, context.getProperty(name));
            }
        }
    }

    /** Puts the HTTP Basic value of BasicAuthUser and BasicAuthPassword, when both are set, into an op's input. */
    public static void applyBasic(Record input) {
        if (!ConfigUtil.isEmpty(input.getValue(USER)) && !ConfigUtil.isEmpty(input.getValue(PASSWORD))) {
            input.setValue("BasicAuthentication", ConfigUtil.base64Encode(input.getValue(USER) + ":" + input.getValue(PASSWORD)));
        }
    }
}

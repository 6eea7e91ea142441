/*
 * Runs each authentication scheme of the driver through DriverManager against one StandIn server,
 * which is started once before all tests and closed after them. The schemes covered are password,
 * API tokens scoped by AppId, basic authentication layered on either, and OAuth. rows opens a
 * fresh connection for each query and closes it when the query is done, so nothing carries between
 * queries except what the driver writes to an OAuth settings file. failure returns the message a
 * query is expected to throw. kept reads such a settings file back so the tests can check what was
 * written there.
 */
package ZenriRa;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class AuthTest {
    /**
     * Ends with a semicolon so further properties can be appended straight after it; it holds the
     * OAuth client id and secret but no token.
     */
    static final String CLIENT = "AuthScheme=OAuth;OAuthClientId=standin-client;OAuthClientSecret=standin-secret;";
    static StandIn standIn;
    /**
     * An instance field, so JUnit injects a new empty directory for each test and no settings file
     * survives from one test to the next.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn();
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    /** The rows of a query on a connection with only these properties. */
    private static String rows(String properties, String sql) throws SQLException {
        // Properties follow the URL after a semicolon; the connection is closed before rows
        // returns, so each call authenticates anew.
        try (Connection conn = DriverManager.getConnection("jdbc:kintone:URL=" + standIn.url() + ";" + properties)) {
            return StandIn.rows(conn, sql);
        }
    }

    private static String failure(String properties, String sql) {
        // The test fails if the query succeeds or throws anything other than SQLException;
        // otherwise the exception's message is returned for an exact comparison.
        return assertThrows(SQLException.class, () -> rows(properties, sql)).getMessage();
    }

    private static Properties kept(Path file) throws Exception {
        Properties kept = new Properties();
        try (FileReader in = new FileReader(file.toFile())) {
            // The assertions below require the settings file to be in the key=value form that
            // Properties.load reads.
            kept.load(in);
        }
        return kept;
    }

    @Test
    void password() throws Exception {
        assertEquals("Initech,Globex,Acme", rows("User=admin;Password=secret", "SELECT Customer FROM Orders"));
    }

    @Test
    void apiTokensReachTheAppsOfAppId() throws Exception {
        assertEquals("Initech,Globex,Acme", rows("AuthScheme=APIToken;APIToken=tok-orders;AppId=1", "SELECT Customer FROM Orders"));
        // The same token and AppId that reach Orders leave Contacts invisible, so the driver
        // reports the table as missing rather than as forbidden.
        assertEquals("The table Contacts does not exist.", failure("AuthScheme=APIToken;APIToken=tok-orders;AppId=1", "SELECT Name FROM Contacts"));
        // Tokens and app ids are both comma-separated lists; with both apps listed, the Contacts
        // rows come back.
        assertEquals("Bob,Alice", rows("AuthScheme=APIToken;APIToken=tok-orders,tok-contacts;AppId=1,2", "SELECT Name FROM Contacts"));
    }

    @Test
    void basicAuthenticationOnTopOfEitherScheme() throws Exception {
        String gate = "BasicAuthUser=gate;BasicAuthPassword=gatepass;";
        assertEquals("Initech,Globex,Acme", rows(gate + "User=admin;Password=secret", "SELECT Customer FROM Orders"));
        assertEquals("Initech,Globex,Acme", rows(gate + "AuthScheme=APIToken;APIToken=tok-orders;AppId=1", "SELECT Customer FROM Orders"));
    }

    @Test
    void wrongOrMissingCredentialsFail() {
        // Some expected messages carry their own double quotes and others do not, so each must
        // match character for character.
        assertEquals("\"Password authentication failed.\"", failure("User=admin;Password=wrong", "SELECT Customer FROM Orders"));
        assertEquals("password connection property is required.", failure("User=admin", "SELECT Customer FROM Orders"));
        assertEquals("\"The specified API token does not match the API token generated via an app.\"",
            failure("AuthScheme=APIToken;APIToken=nope;AppId=1", "SELECT Customer FROM Orders"));
        // An API token without AppId fails on the missing property, not on the token.
        assertEquals("AppId connection property is required.", failure("AuthScheme=APIToken;APIToken=tok-orders", "SELECT Customer FROM Orders"));
        String wrongGate = "User=admin;Password=secret;BasicAuthUser=gate;BasicAuthPassword=wrong";
        assertEquals("\"Basic authentication failed.\"", failure(wrongGate, "SELECT Customer FROM Orders"));
        // A procedure call fails on the wrong basic credentials just as a SELECT does.
        assertEquals("\"Basic authentication failed.\"", failure(wrongGate, "EXEC UpdateStatus @AppId = 1, @RecordId = 1, @Action = 'Finish'"));
        // Client id and secret alone, without InitiateOAuth, are not enough; the driver asks for
        // an access token.
        assertEquals("The connection property 'OAuthAccessToken' must be specified.", failure(CLIENT, "SELECT Customer FROM Orders"));
        assertEquals("\"The OAuth access token is invalid or has expired.\"", failure(CLIENT + "OAuthAccessToken=standin-expired", "SELECT Customer FROM Orders"));
        // OAuthClientSecret appears twice in this string, and the expected message requires the
        // later, wrong value to be the one used; the empty settings location keeps nothing on
        // disk.
        assertEquals("\"The OAuth client (client_id: standin-client) is unknown or its secret is wrong.\"",
            failure(CLIENT + "OAuthClientSecret=wrong;InitiateOAuth=REFRESH;OAuthRefreshToken=standin-refresh;OAuthSettingsLocation=", "SELECT Customer FROM Orders"));
    }

    @Test
    void oauthRefreshesAnExpiredTokenAndKeepsItBetweenConnections() throws Exception {
        // The oauth subdirectory does not exist yet, so reading the file back below requires the
        // driver to create it.
        Path file = dir.resolve("oauth/settings.txt");
        String settings = CLIENT + "OAuthSettingsLocation=" + file + ";";
        // A token timestamp of 1000 with a 3600 lifetime lies far in the past, so the driver has
        // to refresh before querying.
        assertEquals("Initech,Globex,Acme", rows(settings + "InitiateOAuth=REFRESH;OAuthAccessToken=standin-expired;OAuthRefreshToken=standin-refresh;"
            + "OAuthExpiresIn=3600;OAuthTokenTimestamp=1000", "SELECT Customer FROM Orders"));
        Properties kept = kept(file);
        assertNotEquals("standin-expired", kept.getProperty("OAuthAccessToken"));
        assertEquals("standin-refresh", kept.getProperty("OAuthRefreshToken"));
        assertEquals("3600", kept.getProperty("OAuthExpiresIn"));

        // This second connection gives no tokens at all; it can only authenticate from what the
        // first one wrote to the file, and the file must not change.
        assertEquals("Initech,Globex,Acme", rows(settings + "InitiateOAuth=GETANDREFRESH", "SELECT Customer FROM Orders"));
        assertEquals(kept, kept(file));
    }

    @Test
    void oauthRefreshesATokenTheServiceRefuses() throws Exception {
        Path file = dir.resolve("settings.txt");
        // No expiry or timestamp is given here, so the token is refreshed only after the service
        // rejects it.
        assertEquals("Initech,Globex,Acme", rows(CLIENT + "InitiateOAuth=REFRESH;OAuthAccessToken=standin-expired;OAuthRefreshToken=standin-refresh;"
            + "OAuthSettingsLocation=" + file, "SELECT Customer FROM Orders"));
        assertNotEquals("standin-expired", kept(file).getProperty("OAuthAccessToken"));
        // The procedures that send their own request refresh it too.
        String refused = CLIENT + "InitiateOAuth=REFRESH;OAuthAccessToken=standin-expired;OAuthRefreshToken=standin-refresh;OAuthSettingsLocation=";
        // The expected rows are the procedures' own results, compared as returned.
        assertEquals("true|1|3", rows(refused, "EXEC UpdateStatus @AppId = 1, @RecordId = 1, @Action = 'Finish'"));
        assertEquals("true|2", rows(refused, "EXEC UpdateAssignees @AppId = 1, @RecordId = 2, @Assignees = 'sato'"));
    }

    @Test
    void oauthGetsATokenWithTheVerifier() throws Exception {
        String client = CLIENT + "CallbackURL=http://localhost/cb;";
        // Neither a token nor a verifier is given, so the first query can only fail.
        String settings = client + "InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=" + dir.resolve("settings.txt") + ";";
        String message = failure(settings, "SELECT Customer FROM Orders");
        // The failure message must embed the same URL that GetOAuthAuthorizationURL returns for
        // this client and callback.
        assertTrue(message.contains("Open " + rows(client, "EXEC GetOAuthAuthorizationURL") + " and"), message);
        // With the verifier added, the same properties obtain a token and the settings file is
        // written.
        assertEquals("Initech,Globex,Acme", rows(settings + "OAuthVerifier=standin-code", "SELECT Customer FROM Orders"));
        assertTrue(Files.exists(dir.resolve("settings.txt")));
    }

    @Test
    void oauthProcedures() throws Exception {
        // The callback and scope arrive percent-encoded, and the query parameters follow the order
        // client_id, redirect_uri, state, response_type, scope.
        assertEquals(standIn.url() + "/oauth2/authorization?client_id=standin-client&redirect_uri=http%3A%2F%2Flocalhost%2Fcb&state=s1"
                + "&response_type=code&scope=k%3Aapp_record%3Aread",
            rows(CLIENT + "CallbackURL=http://localhost/cb", "EXEC GetOAuthAuthorizationURL @State = 's1', @Scope = 'k:app_record:read'"));
        // The procedure returns one row; splitting on the bar takes its first column, the access
        // token.
        String access = rows(CLIENT, "EXEC GetOAuthAccessToken @Verifier = 'standin-code'").split("\\|")[0];
        assertEquals("Acme", rows(CLIENT + "OAuthAccessToken=" + access, "SELECT Customer FROM Orders WHERE Customer = 'Acme'"));
        access = rows(CLIENT, "EXEC RefreshOAuthAccessToken @OAuthRefreshToken = 'standin-refresh'").split("\\|")[0];
        assertEquals("Acme", rows(CLIENT + "OAuthAccessToken=" + access, "SELECT Customer FROM Orders WHERE Customer = 'Acme'"));
    }

    @Test
    void guestSpaceSelect() throws Exception {
        // GuestSpaceId makes the guest space's Visits table visible; the next line shows it is
        // absent without that property.
        assertEquals("Carol,Guest One", rows("User=admin;Password=secret;GuestSpaceId=2", "SELECT Visitor FROM Visits"));
        assertEquals("The table Visits does not exist.", failure("User=admin;Password=secret", "SELECT Visitor FROM Visits"));
    }
}

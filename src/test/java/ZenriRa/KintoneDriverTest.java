/*
 * Exercises KintoneDriver through DriverManager: how the text after the jdbc:kintone: prefix and
 * the Properties argument reach KintoneConnection, how unknown property names are refused, what
 * getPropertyInfo reports, and which URL prefixes the driver takes. Property names match without
 * regard to case or spaces, a quoted value may hold a semicolon, and an unset AuthScheme reads as
 * Password.
 */
package ZenriRa;

import cdata.jdbc.kintone.KintoneConnection;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class KintoneDriverTest {
    @Test
    void connectionStringReachesTheConnection() throws Exception {
        Properties props = new Properties();
        props.setProperty("Page Size", "25");
        // The quoted password keeps its semicolon, and the Page Size entry from props is read back
        // under PageSize.
        try (Connection conn = DriverManager.getConnection("jdbc:kintone:URL=http://127.0.0.1:1/;User=admin;Password='se;cret'", props)) {
            KintoneConnection kc = conn.unwrap(KintoneConnection.class);
            assertEquals("http://127.0.0.1:1/", kc.getProperty("URL"));
            assertEquals("se;cret", kc.getProperty("password"));
            assertEquals("25", kc.getProperty("PageSize"));
            assertEquals("Password", kc.getProperty("AuthScheme"));
            // The driver name in the metadata is taken from the Product setting of DriverConfig.
            assertEquals(DriverConfig.getProperty("Product"), conn.getMetaData().getDriverName());
            assertFalse(conn.isClosed());
        }
    }

    @Test
    void unknownPropertyIsRefusedUnlessValidationIsOff() throws Exception {
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:kintone:URL=http://127.0.0.1:1/;Colour=blue"));
        // The error message gives the unknown name in lower case, so Colour appears as colour.
        assertTrue(e.getMessage().contains("colour"), e.getMessage());
        // The novalidation segment after the prefix turns the check off, and the unknown property
        // is then kept with its value.
        try (Connection conn = DriverManager.getConnection("jdbc:kintone:novalidation:URL=http://127.0.0.1:1/;Colour=blue")) {
            assertEquals("blue", conn.unwrap(KintoneConnection.class).getProperty("Colour"));
        }
        // A key with no equals sign and no value makes the connection string invalid.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:kintone:URL=x;User"));
    }

    @Test
    void propertyInfoShowsTheValuesGiven() throws Exception {
        Properties props = new Properties();
        props.setProperty("authscheme", "APIToken");
        DriverPropertyInfo[] info = new KintoneDriver().getPropertyInfo("jdbc:kintone:", props);
        // getPropertyInfo lists 80 properties whether or not they were given; the authscheme
        // passed in is found under AuthScheme, and an unset URL reports an empty value.
        assertEquals(80, info.length);
        DriverPropertyInfo auth = find(info, "AuthScheme");
        assertEquals("APIToken", auth.value);
        assertArrayEquals(new String[] {"Password", "APIToken", "OAuth"}, auth.choices);
        assertEquals("", find(info, "URL").value);
    }

    @Test
    void acceptsOnlyItsOwnPrefixes() throws Exception {
        Driver driver = DriverManager.getDriver("jdbc:kintone:");
        // The prefix matches without regard to case, the jdbc:cdata:kintone: form is accepted too,
        // and the prefix must end with its colon.
        assertTrue(driver.acceptsURL("JDBC:Kintone:URL=x"));
        assertTrue(driver.acceptsURL("jdbc:cdata:kintone:"));
        assertFalse(driver.acceptsURL("jdbc:mysql://host/db"));
        assertFalse(driver.acceptsURL("jdbc:kintone"));
        // For a URL it does not take, connect returns null as JDBC requires, so DriverManager can
        // try other drivers.
        assertNull(driver.connect("jdbc:other:", new Properties()));
    }

    /**
     * Returns the entry with this exact name and fails the test when there is none.
     */
    private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
        for (DriverPropertyInfo i : info) {
            if (i.name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }
}

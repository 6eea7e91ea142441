/*
 * Checks the table and column metadata that connections from the shared StandIn report, both
 * through DatabaseMetaData and through the sys_ tables queried with SQL. App tables take their
 * columns from the app's form fields, and subtables become tables of their own. Connection
 * properties change the names listed, and clearing the TableColumns cache makes later lookups read
 * the fields again.
 */
package ZenriRa;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class MetadataTest {
    /**
     * One StandIn is created before all tests and closed after them; each test opens its own
     * connection, passing a connection string of extra properties.
     */
    static StandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn();
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    /** Column name to "type key" from DatabaseMetaData. */
    private static Map<String, String> columns(Connection conn, String table) throws SQLException {
        // getColumns gives each name its DATA_TYPE as text in column order, and getPrimaryKeys
        // then appends " key", so a key column reads as Types.INTEGER followed by " key".
        Map<String, String> columns = new LinkedHashMap<>();
        DatabaseMetaData meta = conn.getMetaData();
        // A null catalog, schema pattern and column pattern list every column of the named table.
        try (ResultSet rs = meta.getColumns(null, null, table, null)) {
            while (rs.next()) {
                columns.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE") + "");
            }
        }
        try (ResultSet rs = meta.getPrimaryKeys(null, null, table)) {
            while (rs.next()) {
                // Replacing the value of an existing key keeps its place in a LinkedHashMap, so
                // the column order from getColumns survives this second pass.
                columns.put(rs.getString("COLUMN_NAME"), columns.get(rs.getString("COLUMN_NAME")) + " key");
            }
        }
        return columns;
    }

    @Test
    void appTableColumnsComeFromItsFields() throws Exception {
        try (Connection conn = standIn.connect("")) {
            Map<String, String> orders = columns(conn, "Orders");
            // The key column comes first and is typed INTEGER, the other fields map to VARCHAR,
            // DECIMAL, DATE and TIMESTAMP, and labels with spaces stay as column names.
            assertEquals(Types.INTEGER + " key", orders.get("RecordId"));
            assertEquals(Types.VARCHAR + "", orders.get("Customer"));
            assertEquals(Types.DECIMAL + "", orders.get("Amount"));
            assertEquals(Types.DATE + "", orders.get("Order Date"));
            assertEquals(Types.TIMESTAMP + "", orders.get("Shipped At"));
            assertEquals("RecordId", orders.keySet().iterator().next());
        }
    }

    @Test
    void subtableIsItsOwnTable() throws Exception {
        try (Connection conn = standIn.connect("")) {
            Map<String, String> items = columns(conn, "Orders_Items");
            // By default the subtable is named from the app name and the subtable name joined by
            // an underscore, and it leads with OrdersId, Id, Revision and AppId before its own
            // fields.
            assertEquals("[OrdersId, Id, Revision, AppId, Product, Quantity]", items.keySet().toString());
            assertTrue(items.get("Id").endsWith("key"));
        }
    }

    @Test
    void builtInTableColumnsComeFromItsScript() throws Exception {
        // sys_tablecolumns and sys_indexes are queried with SQL like ordinary tables.
        try (Connection conn = standIn.connect(""); ResultSet rs = conn.createStatement().executeQuery(
                "SELECT ColumnName, IsKey, SystemDataType FROM sys_tablecolumns WHERE TableName = 'Apps'")) {
            assertTrue(rs.next());
            assertEquals("AppId", rs.getString(1));
            assertTrue(rs.getBoolean(2));
            assertEquals("integer", rs.getString(3));
            ResultSet index = conn.createStatement().executeQuery("SELECT ColumnName FROM sys_indexes WHERE TableName = 'Apps'");
            assertTrue(index.next());
            assertEquals("AppId", index.getString(1));
            SQLException e = assertThrows(SQLException.class,
                    () -> conn.createStatement().executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName = 'Nope'"));
            // A missing table raises SQLException with a message naming the table.
            assertEquals("The table Nope does not exist.", e.getMessage());
        }
    }

    @Test
    void namingPropertiesChangeWhatIsListed() throws Exception {
        // UseCodeForFieldName names columns by field code, so Order Date becomes OrderDate; the
        // separator . makes the subtable Orders.Items; Tables limits the tables listed to the two
        // given.
        try (Connection conn = standIn.connect("UseCodeForFieldName=true;SubtableSeparatorCharacter=.;Tables=Orders,Orders.Items")) {
            assertTrue(columns(conn, "Orders").containsKey("OrderDate"));
            assertEquals(Types.DECIMAL + "", columns(conn, "Orders.Items").get("Quantity"));
            try (ResultSet rs = conn.getMetaData().getTables(null, null, null, new String[] {"TABLE"})) {
                int count = 0;
                while (rs.next()) {
                    count++;
                }
                assertEquals(2, count);
            }
        }
    }

    @Test
    void describedColumnHasItsPlaceInTheTableAndItsPrecision() throws Exception {
        try (Connection conn = standIn.connect(""); ResultSet customer = conn.getMetaData().getColumns(null, null, "Orders", "Customer");
             ResultSet amount = conn.getMetaData().getColumns(null, null, "Orders", "Amount")) {
            assertTrue(customer.next());
            // ORDINAL_POSITION is the place in the whole table, 5 for Customer and 6 for Amount,
            // even though each column pattern picks out a single column.
            assertEquals(5, customer.getInt("ORDINAL_POSITION"));
            // A text column has no DECIMAL_DIGITS, so the value is SQL NULL rather than 0.
            assertNull(customer.getString("DECIMAL_DIGITS"));
            assertTrue(amount.next());
            assertEquals(6, amount.getInt("ORDINAL_POSITION"));
            // Amount reports a column size of 36 and 10 decimal digits.
            assertEquals(36, amount.getInt("COLUMN_SIZE"));
            assertEquals(10, amount.getInt("DECIMAL_DIGITS"));
        }
    }

    @Test
    void resultColumnsGiveThePrecisionAndTheClassOfTheirValues() throws Exception {
        try (Connection conn = standIn.connect(""); ResultSet rs = conn.createStatement().executeQuery(
                "SELECT \"Order Date\", \"Shipped At\", Amount, Customer, RecordId FROM Orders WHERE RecordId = 1")) {
            assertTrue(rs.next());
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // For each selected column, getColumnClassName must equal the class of the value
                // getObject returns on the first row.
                assertEquals(rs.getObject(i).getClass().getName(), meta.getColumnClassName(i), meta.getColumnName(i));
            }
            // Column 3 is Amount, with the same precision and scale as getColumns gives; column 5
            // is RecordId, with scale 0.
            assertEquals(36, meta.getPrecision(3));
            assertEquals(10, meta.getScale(3));
            assertEquals(0, meta.getScale(5));
        }
    }

    @Test
    void clearingTableColumnsReadsTheFieldsAgain() throws Exception {
        try (Connection conn = standIn.connect("")) {
            Statement st = conn.createStatement();
            // Adding a field here takes three steps: insert the FormFields row, deploy app 2 with
            // DeployApps, then clear the TableColumns cache for Contacts.
            assertFalse(columns(conn, "Contacts").containsKey("Phone"));
            st.executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type) VALUES (2, 'Phone', 'Phone', 'SINGLE_LINE_TEXT')");
            // Each EXEC result is closed at once, since only its side effect is needed.
            st.executeQuery("EXEC DeployApps @AppId = '2'").close();
            st.executeQuery("EXEC SYS_CLEARMETADATACACHE @CacheType = 'TableColumns', @Name = 'Contacts'").close();
            assertTrue(columns(conn, "Contacts").containsKey("Phone"));
            st.executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type) VALUES (2, 'Fax', 'Fax', 'SINGLE_LINE_TEXT')");
            st.executeQuery("EXEC DeployApps @AppId = '2'").close();
            // Without @Name the whole TableColumns cache is cleared, and a SELECT * then lists the
            // new Fax field as its last column.
            st.executeQuery("EXEC SYS_CLEARMETADATACACHE @CacheType = 'TableColumns'").close();
            try (ResultSet rs = st.executeQuery("SELECT * FROM Contacts")) {
                assertEquals("Fax", rs.getMetaData().getColumnName(rs.getMetaData().getColumnCount()));
            }
        }
    }
}

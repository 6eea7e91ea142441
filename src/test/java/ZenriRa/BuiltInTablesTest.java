package ZenriRa;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BuiltInTablesTest {
    static StandIn standIn;
    static Connection conn;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn();
        conn = standIn.connect("");
    }

    @AfterAll
    static void stop() throws SQLException {
        conn.close();
        standIn.close();
    }

    /** Each row's columns joined with '|', rows with ','. */
    private static String rows(Connection c, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return String.join(",", rows);
    }

    @Test
    void tablesOfEachShape() throws Exception {
        assertEquals("Orders|1", rows(conn, "SELECT Name, Revision FROM GeneralSettings WHERE AppId = 1 AND IsPreview = false"));
        assertEquals("Open|0,Done|1", rows(conn, "SELECT Name, Index FROM ProcessManagement WHERE AppId = 1"));
        assertEquals("Customer|200,Amount|120,Product|150,Quantity|80", rows(conn, "SELECT Code, Width FROM FormLayoutFields WHERE AppId = 1"));
        assertEquals("Amount|USER|sato|READ", rows(conn, "SELECT Code, EntityType, EntityCode, Accessibility FROM FieldPermissionsEntities WHERE AppId = 1"));
        assertEquals("Large order|USER|admin", rows(conn, "SELECT Title, EntityType, EntityCode FROM PerRecordNotificationsTargets WHERE AppId = 1"));
        try (Connection users = standIn.connect("Schema=CybozuUser")) {
            assertEquals("2|sato", rows(users, "SELECT Id, Code FROM Users WHERE Code IN ('sato')"));
            assertEquals("sales-team", rows(users, "SELECT GroupCode FROM UserGroups WHERE UserCode = 'admin'"));
            assertEquals("Users,UserGroups,UserDepartments", rows(users, "SELECT TableName FROM sys_tables ORDER BY TableType, TableName DESC"));
        }
    }

    @Test
    void settingsUpdateReadsBackInPreview() throws Exception {
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE GeneralSettings SET Name = 'Sales orders' WHERE AppId = 1"));
        assertEquals("Sales orders|2", rows(conn, "SELECT Name, Revision FROM GeneralSettings WHERE AppId = 1"));
        assertEquals("Orders", rows(conn, "SELECT Name FROM GeneralSettings WHERE AppId = 1 AND IsPreview = false"));
    }

    @Test
    void commentsAreAddedAndDeleted() throws Exception {
        assertEquals(1, conn.createStatement().executeUpdate("INSERT INTO Comments (AppId, RecordId, Text) VALUES (1, 2, 'Shipped today')"));
        String id = rows(conn, "SELECT Id FROM Comments WHERE AppId = 1 AND RecordId = 2 AND Text = 'Shipped today'");
        assertFalse(id.isEmpty());
        assertEquals(1, conn.createStatement().executeUpdate("DELETE FROM Comments WHERE AppId = 1 AND RecordId = 2 AND Id = " + id));
        assertEquals("", rows(conn, "SELECT Id FROM Comments WHERE AppId = 1 AND RecordId = 2"));
    }

    @Test
    void requiredInputLeftOutFails() {
        SQLException e = assertThrows(SQLException.class, () -> rows(conn, "SELECT * FROM Comments WHERE AppId = 1"));
        assertEquals("RecordId column is required in SELECT statement.", e.getMessage());
    }
}

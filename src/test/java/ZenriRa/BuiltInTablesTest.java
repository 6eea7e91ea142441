/*
 * Reads and writes the driver's built-in settings tables over one connection to one StandIn, both
 * created before all tests and closed after them. Rows written by one test stay on the server for
 * the tests that run after it. The tests cover reads of each table shape, updates and inserts
 * whose counts come from what the WHERE or VALUES name, deletes of comments and form fields, and
 * the key columns a statement must name. StandIn.rows joins rows with commas and columns with
 * bars, which is the form of every expected string.
 */
package ZenriRa;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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

    @Test
    void tablesOfEachShape() throws Exception {
        // IsPreview = false reads the deployed settings; a query without it reads the preview
        // settings instead, as the update test shows.
        assertEquals("Orders|1", StandIn.rows(conn, "SELECT Name, Revision FROM GeneralSettings WHERE AppId = 1 AND IsPreview = false"));
        // AssigneeEntities comes back as its JSON text, one array for each process state.
        assertEquals("Open|0|[{\"entity\":{\"type\":\"USER\",\"code\":\"admin\"},\"includeSubs\":false}],Done|1|[]",
                StandIn.rows(conn, "SELECT Name, Index, AssigneeEntities FROM ProcessManagement WHERE AppId = 1"));
        assertEquals("Customer|200,Amount|120,Product|150,Quantity|80", StandIn.rows(conn, "SELECT Code, Width FROM FormLayoutFields WHERE AppId = 1"));
        assertEquals("Amount|USER|sato|READ", StandIn.rows(conn, "SELECT Code, EntityType, EntityCode, Accessibility FROM FieldPermissionsEntities WHERE AppId = 1"));
        assertEquals("Large order|USER|admin", StandIn.rows(conn, "SELECT Title, EntityType, EntityCode FROM PerRecordNotificationsTargets WHERE AppId = 1"));
        try (Connection users = standIn.connect("Schema=CybozuUser")) {
            assertEquals("2|sato", StandIn.rows(users, "SELECT Id, Code FROM Users WHERE Code IN ('sato')"));
            assertEquals("sales-team", StandIn.rows(users, "SELECT GroupCode FROM UserGroups WHERE UserCode = 'admin'"));
            // TableName DESC orders Users before UserGroups before UserDepartments, because 's'
            // sorts after 'G' and 'G' after 'D'.
            assertEquals("Users,UserGroups,UserDepartments", StandIn.rows(users, "SELECT TableName FROM sys_tables ORDER BY TableType, TableName DESC"));
        }
    }

    @Test
    void settingsUpdateReadsBackInPreview() throws Exception {
        // One app matches, so the count is 1; the expected reads below show the new name and
        // revision 2 in the preview while the deployed name stays Orders.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE GeneralSettings SET Name = 'Sales orders' WHERE AppId = 1"));
        assertEquals("Sales orders|2", StandIn.rows(conn, "SELECT Name, Revision FROM GeneralSettings WHERE AppId = 1"));
        assertEquals("Orders", StandIn.rows(conn, "SELECT Name FROM GeneralSettings WHERE AppId = 1 AND IsPreview = false"));
    }

    @Test
    void listRowUpdateChangesTheRowsItsWhereMatches() throws Exception {
        // Id is matched as the string '1'; the Sort column, not in the SET, keeps its value.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE Views SET Name = 'Every order', Fields = '[\"Customer\"]' WHERE AppId = 1 AND Id = '1'"));
        assertEquals("1|Every order|[\"Customer\"]|$id desc", StandIn.rows(conn, "SELECT Id, Name, Fields, Sort FROM Views WHERE AppId = 1"));
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE SpaceMembers SET IsAdmin = true WHERE Id = '1' AND EntityCode = 'sato'"));
        // No member with that code exists, so nothing is written and the count is 0.
        assertEquals(0, conn.createStatement().executeUpdate("UPDATE SpaceMembers SET IsAdmin = false WHERE Id = '1' AND EntityCode = 'nobody'"));
        assertEquals("admin|true,sato|true", StandIn.rows(conn, "SELECT EntityCode, IsAdmin FROM SpaceMembers WHERE Id = '1'"));
        // A WHERE naming an unknown column fails instead of matching nothing.
        assertEquals("The column Nosuch does not exist in the table SpaceMembers.",
            assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("UPDATE SpaceMembers SET IsAdmin = true WHERE Id = '1' AND Nosuch = 'sato'")).getMessage());
    }

    @Test
    void formFieldUpdateCountsTheFieldItsWhereNames() throws Exception {
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE FormFields SET Label = 'Full name', Type = 'SINGLE_LINE_TEXT' WHERE AppId = 2 AND Code = 'Name'"));
        assertEquals("Full name", StandIn.rows(conn, "SELECT Label FROM FormFields WHERE AppId = 2 AND Code = 'Name'"));
    }

    @Test
    void listRowUpdateWritesTheListOfTheWhereApp() throws Exception {
        // Setting AppId does not move the row: the WHERE's AppId picks the list that is written,
        // so the row stays under app 1 and app 2 has none.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE GeneralNotifications SET AppId = 2 WHERE AppId = 1 AND EntityCode = 'admin'"));
        assertEquals("1|admin", StandIn.rows(conn, "SELECT AppId, EntityCode FROM GeneralNotifications WHERE AppId = 1"));
        assertEquals("", StandIn.rows(conn, "SELECT AppId, EntityCode FROM GeneralNotifications WHERE AppId = 2"));
    }

    @Test
    void listRowUpdateMatchesIsNull() throws Exception {
        // IS NULL matches the row with no EntityCode, which the read below shows is the CREATOR
        // entry.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE AppPermissions SET RecordEditable = false WHERE AppId = 1 AND EntityCode IS NULL"));
        assertEquals("CREATOR|false", StandIn.rows(conn, "SELECT EntityType, RecordEditable FROM AppPermissions WHERE AppId = 1"));
    }

    @Test
    void listRowUpdateWritesValuesAsTheirType() throws Exception {
        // The integer 1 is written to a boolean column and reads back as true.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE GeneralNotifications SET IncludeSubs = 1 WHERE AppId = 1 AND EntityCode = 'admin'"));
        assertEquals("true", StandIn.rows(conn, "SELECT IncludeSubs FROM GeneralNotifications WHERE AppId = 1"));
    }

    @Test
    void formFieldValueUnderPropertiesGoesToItsCode() throws Exception {
        String options = "{\"Red\":{\"label\":\"Red\",\"index\":\"0\"},\"Blue\":{\"label\":\"Blue\",\"index\":\"1\"}}";
        // The Options JSON text is sent as given and reads back unchanged.
        assertEquals(1, conn.createStatement().executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type, Options) VALUES (2, 'Color', 'Color', 'DROP_DOWN', '" + options + "')"));
        assertEquals("DROP_DOWN|" + options, StandIn.rows(conn, "SELECT Type, Options FROM FormFields WHERE AppId = 2 AND Code = 'Color'"));
    }

    @Test
    void jsonObjectOfAnAggregateColumnIsSentAsGiven() throws Exception {
        // A JSON object given for IconFile is sent as it stands, not as a string.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE GeneralSettings SET IconType = 'FILE', IconFile = '{\"fileKey\":\"seed-file-1\"}' WHERE AppId = 2"));
        assertEquals("FILE|{\"fileKey\":\"seed-file-1\"}", StandIn.rows(conn, "SELECT IconType, IconFile FROM GeneralSettings WHERE AppId = 2"));
    }

    @Test
    void formFieldPropertiesUpdateCountsTheFieldsWritten() throws Exception {
        // Properties takes a map keyed by field code; one field is written, so the count is 1.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE FormFields SET Properties = '{\"Age\":{\"type\":\"NUMBER\",\"label\":\"Years\"}}' WHERE AppId = 2"));
        assertEquals("Years", StandIn.rows(conn, "SELECT Label FROM FormFields WHERE AppId = 2 AND Code = 'Age'"));
    }

    @Test
    void processStateUpdateChangesTheNamedState() throws Exception {
        // Only the state the WHERE names changes; Done keeps ONE.
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE ProcessManagement SET AssigneeType = 'ALL' WHERE AppId = 1 AND Name = 'Open'"));
        assertEquals("Open|ALL,Done|ONE", StandIn.rows(conn, "SELECT Name, AssigneeType FROM ProcessManagement WHERE AppId = 1"));
    }

    @Test
    void graphNameUpdateChangesTheGraph() throws Exception {
        assertEquals(1, conn.createStatement().executeUpdate("UPDATE GraphSettings SET Name = 'Amount per customer' WHERE AppId = 1 AND Id = '3'"));
        assertEquals("Amount per customer", StandIn.rows(conn, "SELECT Name FROM GraphSettings WHERE AppId = 1 AND Id = '3'"));
    }

    @Test
    void commentsAreAddedAndDeleted() throws Exception {
        assertEquals(1, conn.createStatement().executeUpdate("INSERT INTO Comments (AppId, RecordId, Text) VALUES (1, 2, 'Shipped today')"));
        // The new comment's id is found by its text and spliced into the DELETE as a number.
        String id = StandIn.rows(conn, "SELECT Id FROM Comments WHERE AppId = 1 AND RecordId = 2 AND Text = 'Shipped today'");
        assertFalse(id.isEmpty());
        assertEquals(1, conn.createStatement().executeUpdate("DELETE FROM Comments WHERE AppId = 1 AND RecordId = 2 AND Id = " + id));
        assertEquals("", StandIn.rows(conn, "SELECT Id FROM Comments WHERE AppId = 1 AND RecordId = 2"));
    }

    @Test
    void keysWithTheConstantOnTheLeftDeleteTheComment() throws Exception {
        conn.createStatement().executeUpdate("INSERT INTO Comments (AppId, RecordId, Text) VALUES (2, 1, 'Left')");
        String id = StandIn.rows(conn, "SELECT Id FROM Comments WHERE AppId = 2 AND RecordId = 1");
        // Each key comparison is written with the constant first and must still be recognised as
        // the key.
        assertEquals(1, conn.createStatement().executeUpdate("DELETE FROM Comments WHERE 2 = AppId AND 1 = RecordId AND " + id + " = Id"));
        assertEquals("", StandIn.rows(conn, "SELECT Id FROM Comments WHERE AppId = 2 AND RecordId = 1"));
    }

    @Test
    void writeOnASettingsTableChangesTheRowsItsWholeWhereMatches() throws Exception {
        Statement statement = conn.createStatement();
        statement.executeUpdate("INSERT INTO Comments (AppId, RecordId, Text) VALUES (1, 1, 'Second')");
        // Id <> 1 matches only the comment just added, so one is deleted and the comment with Id 1
        // remains.
        assertEquals(1, statement.executeUpdate("DELETE FROM Comments WHERE AppId = 1 AND RecordId = 1 AND Id <> 1"));
        assertEquals("1", StandIn.rows(conn, "SELECT Id FROM Comments WHERE AppId = 1 AND RecordId = 1"));
        // Every condition of the WHERE must match, including Label, so no field is deleted.
        assertEquals(0, statement.executeUpdate("DELETE FROM FormFields WHERE AppId = 2 AND Code = 'Notes' AND Label = 'Nope'"));
        // FormFields deletes need Code as well as AppId; Comments deletes need AppId.
        assertEquals("Code column is required in DELETE statement.", assertThrows(SQLException.class, () -> statement.executeUpdate("DELETE FROM FormFields WHERE AppId = 2")).getMessage());
        assertEquals("AppId column is required in DELETE statement.", assertThrows(SQLException.class, () -> statement.executeUpdate("DELETE FROM Comments WHERE RecordId = 1")).getMessage());
        // IN lists two codes and both are deleted, so the count is 2.
        assertEquals(2, statement.executeUpdate("DELETE FROM FormFields WHERE AppId = 2 AND Code IN ('Notes', 'Age')"));
        assertEquals("Name,Email,Status", StandIn.rows(conn, "SELECT Code FROM FormFields WHERE AppId = 2"));
        // An UPDATE whose Name condition matches no app changes nothing and counts 0.
        assertEquals(0, statement.executeUpdate("UPDATE GeneralSettings SET Theme = 'RED' WHERE AppId = 1 AND Name = 'Nope'"));
    }

    @Test
    void manyRowInsertIntoCommentsAddsEachRow() throws Exception {
        Statement statement = conn.createStatement();
        // Two VALUES groups insert two comments; RETURN_GENERATED_KEYS makes their ids available
        // from getGeneratedKeys.
        assertEquals(2, statement.executeUpdate("INSERT INTO Comments (AppId, RecordId, Text) VALUES (1, 3, 'a'), (1, 3, 'b')", Statement.RETURN_GENERATED_KEYS));
        List<String> keys = new ArrayList<>();
        ResultSet generated = statement.getGeneratedKeys();
        while (generated.next()) {
            keys.add(generated.getString(1));
        }
        // The select returns the second insert's id first, so the generated keys are joined in
        // reverse.
        assertEquals(String.join(",", keys.get(1), keys.get(0)), StandIn.rows(conn, "SELECT Id FROM Comments WHERE AppId = 1 AND RecordId = 3"));
    }

    @Test
    void requiredInputLeftOutFails() {
        // A SELECT on Comments without RecordId in the WHERE fails with the missing column named.
        SQLException e = assertThrows(SQLException.class, () -> StandIn.rows(conn, "SELECT * FROM Comments WHERE AppId = 1"));
        assertEquals("RecordId column is required in SELECT statement.", e.getMessage());
    }
}

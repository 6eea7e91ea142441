/*
 * Runs SELECT statements through the driver against a StandIn server shared by the class, checking
 * which conditions the service takes and which the driver applies, plus paging, cursors, counts,
 * subtables and value types. Each rows call opens a connection with the given properties, such as
 * PageSize, UseCursor or MaxRows, and returns values joined by StandIn.rows. The seed's default
 * order is 3,2,1. Record 1 is Acme, 2 is Globex and 3 is Initech, and by Amount they rank Initech,
 * Acme, Globex. Tests that insert or update data start their own StandIn so that the shared data
 * stays as seeded.
 */
package ZenriRa;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;

import static org.junit.jupiter.api.Assertions.*;

class SelectTest {
    static StandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn();
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    /** The rows of a query on a connection with these properties. */
    private static String rows(String properties, String sql) throws SQLException {
        // Closing the connection after the one query means its properties apply to that query
        // alone.
        try (Connection conn = standIn.connect(properties)) {
            return StandIn.rows(conn, sql);
        }
    }

    @Test
    void whereTheServerEvaluates() throws Exception {
        assertEquals("Acme", rows("", "SELECT Customer FROM Orders WHERE Customer = 'Acme'"));
        // The date is bound as a string and compared with the date column. Only record 1 has
        // Amount ≥ 100 and a date before February 2026.
        try (Connection conn = standIn.connect("UseCursor=false"); PreparedStatement ps = conn.prepareStatement(
                "SELECT RecordId FROM Orders WHERE Amount >= ? AND [Order Date] < ?")) {
            ps.setInt(1, 100);
            ps.setString(2, "2026-02-01");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void conditionsTheServerCannotTakeAreAppliedByTheDriver() throws Exception {
        // NOT and LIKE run on the fetched rows in the driver. The result keeps the service's
        // order, 3 then 2.
        assertEquals("Initech,Globex", rows("", "SELECT Customer FROM Orders WHERE NOT Customer = 'Acme'"));
        assertEquals("Globex", rows("", "SELECT Customer FROM Orders WHERE Customer LIKE 'G%'"));
        // Acme and Initech both contain a lowercase c and Globex does not; ORDER BY Customer then
        // sorts them.
        assertEquals("Acme,Initech", rows("", "SELECT Customer FROM Orders WHERE Customer LIKE '%c%' ORDER BY Customer"));
    }

    @Test
    void orderByWithLimitAndOffsetAcrossPages() throws Exception {
        // Sorted by Amount descending, the rows are Initech, Acme, Globex. OFFSET 1 skips Initech
        // and LIMIT 2 keeps the other two, fetched one row per page.
        assertEquals("Acme,Globex", rows("PageSize=1;UseCursor=false", "SELECT Customer FROM Orders ORDER BY Amount DESC LIMIT 2 OFFSET 1"));
        assertEquals("2,1", rows("PageSize=1;UseCursor=false", "SELECT RecordId FROM Orders LIMIT 2 OFFSET 1"));
        // MaxRows=2 keeps the first two rows of the default order.
        assertEquals("3,2", rows("MaxRows=2", "SELECT RecordId FROM Orders"));
    }

    @Test
    void cursorPagesAndEarlyCloseDeletesTheCursor() throws Exception {
        assertEquals("3,2,1", rows("PageSize=1;UseCursor=true", "SELECT RecordId FROM Orders"));
        // LIMIT 1 stops reading the cursor after its first page. Running this twelve times on
        // fresh connections checks that such early stops keep working one after another.
        for (int i = 0; i < 12; i++) {
            assertEquals("3", rows("PageSize=1;UseCursor=true", "SELECT RecordId FROM Orders LIMIT 1"));
        }
        // The page token is a cursor id, a number and the cursor endpoint URL joined by '|'. The
        // service does not know id "gone", and its own message is passed through.
        SQLException e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM sys_resultset_close WHERE pagetoken = '{\"id\":\"gone\"}|1|"
                + standIn.url() + "/k/v1/records/cursor.json'"));
        assertTrue(e.getMessage().contains("The specified cursor does not exist or has already expired."), e.getMessage());
    }

    @Test
    void unknownColumnsAreRefusedBeforeAnyRequest() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Amount > 1 is valid, yet the unknown Foo is named before anything is fetched. Ten
            // repeats show each refusal leaves nothing behind that changes the next.
            SQLException e = assertThrows(SQLException.class, () -> rows("PageSize=1", "SELECT * FROM Orders WHERE Amount > 1 AND Foo = 1"));
            assertEquals("The column Foo does not exist in the table Orders.", e.getMessage());
        }
        SQLException e = assertThrows(SQLException.class, () -> rows("", "SELECT RecordId FROM Orders ORDER BY Nosuch"));
        assertEquals("The column Nosuch does not exist in the table Orders.", e.getMessage());
        // After the refusals, a normal paged query on the same server still returns every row.
        assertEquals("3,2,1", rows("PageSize=1", "SELECT RecordId FROM Orders"));
    }

    @Test
    void countWithAndWithoutWhere() throws Exception {
        assertEquals("3", rows("UseCursor=true", "SELECT COUNT(*) FROM Orders"));
        assertEquals("2", rows("UseCursor=false", "SELECT COUNT(*) FROM Orders WHERE Amount > 100"));
        // The LIKE applies in the driver before counting, leaving only Initech.
        assertEquals("1", rows("", "SELECT COUNT(*) AS n FROM Orders WHERE Customer LIKE 'I%'"));
        assertEquals("28", rows("UseCursor=true", "SELECT COUNT(*) FROM sys_tables"));
    }

    @Test
    void subtableRowsAreTheirOwnTable() throws Exception {
        // Each record's subtable rows become rows of their own, in record order: Gear from record
        // 3, then Bolt and Nut from record 1.
        assertEquals("Gear,Bolt,Nut", rows("PageSize=1", "SELECT Product FROM Orders_Items"));
        assertEquals("20", rows("", "SELECT Quantity FROM Orders_Items WHERE OrdersId = 1 AND Product = 'Nut'"));
    }

    @Test
    void subtableConditionsHoldPerRow() throws Exception {
        // Conditions hold per subtable row, not per record: record 1 holds both Bolt and Nut, yet
        // only Nut passes.
        assertEquals("Gear,Nut", rows("", "SELECT Product FROM Orders_Items WHERE Product <> 'Bolt'"));
        assertEquals("Bolt", rows("", "SELECT Product FROM Orders_Items WHERE Product LIKE 'B_lt'"));
        // Three subtable rows minus the Bolt row leaves 2.
        assertEquals("2", rows("", "SELECT COUNT(*) FROM Orders_Items WHERE NOT (Product = 'Bolt')"));
    }

    @Test
    void recordsWithMoreOrFewerSubtableRowsThanTheFirst() throws Exception {
        try (StandIn own = new StandIn(); Connection conn = own.connect("")) {
            // One multi-row VALUES adds two rows to record 2, which had none.
            conn.createStatement().executeUpdate("INSERT INTO Orders_Items (OrdersId, Product, Quantity) VALUES (2, 'Cog', 3), (2, 'Pin', 4)");
            // Record 2's new rows fall between record 3's one row and record 1's two, in the 3,2,1
            // order.
            assertEquals("Gear,Cog,Pin,Bolt,Nut", StandIn.rows(conn, "SELECT Product FROM Orders_Items"));
            assertEquals("5", StandIn.rows(conn, "SELECT COUNT(*) FROM Orders_Items"));
        }
    }

    @Test
    void valuesAreTypedAsTheirColumns() throws Exception {
        try (Connection conn = standIn.connect(""); ResultSet rs = conn.createStatement().executeQuery(
                "SELECT RecordId, Amount, [Order Date], [Shipped At], Tags, [Owner Aggregate] FROM Orders WHERE RecordId = 1")) {
            assertTrue(rs.next());
            // RecordId comes back as an Integer, and Amount as a BigDecimal that keeps the scale
            // of 120.50.
            assertEquals(1, rs.getObject(1));
            assertEquals(new BigDecimal("120.50"), rs.getObject(2));
            assertEquals(Date.valueOf("2026-01-10"), rs.getObject(3));
            assertEquals(Timestamp.from(Instant.parse("2026-01-11T09:30:00Z")), rs.getObject(4));
            // Tags comes back as JSON text.
            assertEquals("\"urgent\"", rs.getString(5));
            assertTrue(rs.getString(6).contains("\"code\":\"sato\""));
        }
        // getString returns null for the empty Notes, and String.join writes a null element as
        // "null".
        assertEquals("null", rows("", "SELECT Notes FROM Contacts WHERE Name = 'Bob'"), "an empty field value is SQL NULL");
    }

    @Test
    void valuesAreReadAsTheJdbcClassesAsked() throws Exception {
        try (Connection conn = standIn.connect(""); ResultSet rs = conn.createStatement().executeQuery(
                "SELECT RecordId, Amount, [Order Date], [Shipped At] FROM Orders WHERE RecordId = 1")) {
            assertTrue(rs.next());
            // Timestamp.valueOf reads its text in the JVM's default time zone, so the date is
            // expected as local midnight.
            assertEquals(Timestamp.valueOf("2026-01-10 00:00:00"), rs.getTimestamp("Order Date"));
            assertEquals(1L, rs.getObject(1, Long.class));
            assertEquals(120.5, rs.getObject(2, Double.class));
            assertEquals(LocalDate.of(2026, 1, 10), rs.getObject(3, LocalDate.class));
            assertEquals(Instant.parse("2026-01-11T09:30:00Z"), rs.getObject(4, OffsetDateTime.class).toInstant());
            // Amount 120.5 has a fraction, and asking for it as a Long throws.
            assertThrows(SQLException.class, () -> rs.getObject(2, Long.class));
        }
    }

    @Test
    void aConstantOnTheLeftIsMirrored() throws Exception {
        // 100 < Amount is treated as Amount > 100, which matches records 3 and 1.
        assertEquals("3,1", rows("", "SELECT RecordId FROM Orders WHERE 100 < Amount"));
    }

    @Test
    void aComparisonOfTwoConstantsHoldsForEveryRowOrNone() throws Exception {
        // 1 = 1 holds for every row, so only the Amount condition filters. 1 = 0 holds for none,
        // and no rows join to an empty string.
        assertEquals("3,1", rows("", "SELECT RecordId FROM Orders WHERE 1 = 1 AND Amount > 100"));
        assertEquals("", rows("", "SELECT RecordId FROM Orders WHERE 1 = 0"));
    }

    @Test
    void likeOnMultiLineTextIsSentQuoted() throws Exception {
        // Notes is a multi-line text column, and the pattern matches only Alice's note.
        assertEquals("Alice", rows("", "SELECT Name FROM Contacts WHERE Notes LIKE '%fair%'"));
    }

    @Test
    void nullChecksGoToTheServiceOnlyWhereTheColumnTakesThem() throws Exception {
        assertEquals("Bob", rows("", "SELECT Name FROM Contacts WHERE Notes IS NULL"));
        assertEquals("Alice", rows("", "SELECT Name FROM Contacts WHERE Notes IS NOT NULL"));
        // Only record 2 has no Shipped At value.
        assertEquals("2", rows("", "SELECT RecordId FROM Orders WHERE [Shipped At] IS NULL"));
    }

    @Test
    void assigneeAndOrganizationFieldsAreFilteredByTheServiceOnAnyOfTheirCodes() throws Exception {
        try (StandIn own = new StandIn(); Connection conn = own.connect("")) {
            // The EXEC result set is closed at once because only its effect is needed.
            conn.createStatement().executeQuery("EXEC UpdateAssignees @AppId = '1', @RecordId = '1', @Assignees = 'admin,sato'").close();
            // Record 1 now holds admin and sato, and IN matches when any one of its codes matches.
            assertEquals("1", StandIn.rows(conn, "SELECT RecordId FROM Orders WHERE [Assignee Code] IN ('sato')"));
            conn.createStatement().executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type) VALUES (2, 'Dept', 'Dept', 'ORGANIZATION_SELECT')");
            // The new Dept field is deployed before the insert into Contacts that uses its Dept
            // Aggregate column.
            conn.createStatement().executeQuery("EXEC DeployApps @AppId = '2'").close();
            conn.createStatement().executeUpdate("INSERT INTO Contacts (Name, [Dept Aggregate]) VALUES ('Ken', '[{\"code\":\"hq\"}]')");
            assertEquals("Ken", StandIn.rows(conn, "SELECT Name FROM Contacts WHERE [Dept Aggregate] IN ('hq')"));
        }
    }

    @Test
    void aColumnComparedWithAColumnIsAppliedByTheDriver() throws Exception {
        // RecordId is compared with another column, not a constant, and the driver keeps records 3
        // and 2.
        assertEquals("3,2", rows("", "SELECT RecordId FROM Orders WHERE RecordId > Revision"));
    }
}

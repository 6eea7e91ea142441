/*
 * Runs writes through a JDBC Connection opened on a fresh StandIn for each test, then reads the
 * results back with SELECTs. Covers INSERT with generated keys, UPDATE and DELETE by id, by
 * condition or by revision, UPSERT by a key column, and batches split by the BatchSize option.
 * Also covers subtable rows edited through their parent and refusals for unknown columns, missing
 * required fields and read-only connections. The seeded Orders table holds three records, and
 * several counts rely on that.
 */
package ZenriRa;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WriteTest {
    StandIn standIn;
    Connection conn;

    @BeforeEach
    void start() throws Exception {
        // A new StandIn for each test means every test starts from the same seeded data and no
        // write leaks into another test.
        standIn = new StandIn();
        // An empty string opens the connection with no options; other tests pass BatchSize or
        // Readonly.
        conn = standIn.connect("");
    }

    @AfterEach
    void stop() throws SQLException {
        // The connection is closed before the StandIn that serves it.
        conn.close();
        standIn.close();
    }

    private String rows(String sql) throws SQLException {
        return StandIn.rows(conn, sql);
    }

    private int update(String sql) throws SQLException {
        return conn.createStatement().executeUpdate(sql);
    }

    @Test
    void insertThenSelectBack() throws Exception {
        Statement st = conn.createStatement();
        // One row is inserted, and RETURN_GENERATED_KEYS makes its new RecordId available below.
        assertEquals(1, st.executeUpdate("INSERT INTO Orders (Customer, Amount, Tags) VALUES ('Umbrella', 9.5, 'gift')", Statement.RETURN_GENERATED_KEYS));
        ResultSet keys = st.getGeneratedKeys();
        assertTrue(keys.next());
        String id = keys.getString(1);
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT Customer, Amount, Tags FROM Orders WHERE RecordId = " + id)) {
            assertTrue(rs.next());
            // Tags reads back wrapped in double quotes, unlike the other two columns.
            assertEquals("Umbrella|9.5|\"gift\"", rs.getString(1) + "|" + rs.getBigDecimal(2) + "|" + rs.getString(3));
        }
        // Comments are keyed by AppId and RecordId plus their own Id, which comes back as the
        // generated key.
        st.executeUpdate("INSERT INTO Comments (AppId, RecordId, Text) VALUES (1, 1, 'hi')", Statement.RETURN_GENERATED_KEYS);
        keys = st.getGeneratedKeys();
        assertTrue(keys.next());
        assertEquals("hi", rows("SELECT Text FROM Comments WHERE AppId = 1 AND RecordId = 1 AND Id = " + keys.getString(1)));
    }

    @Test
    void updateByIdAndByCondition() throws Exception {
        assertEquals(1, update("UPDATE Orders SET Amount = 130 WHERE RecordId = 1"));
        // After the first update, records 1 and 3 have an Amount above 100, so two rows change.
        assertEquals(2, update("UPDATE Orders SET Customer = 'Big' WHERE Amount > 100"));
        assertEquals("Big,Big", rows("SELECT Customer FROM Orders WHERE RecordId IN (1, 3) ORDER BY RecordId"));
        // A condition that matches no row counts 0 and raises no error.
        assertEquals(0, update("UPDATE Orders SET Customer = 'None' WHERE Customer = 'Nobody'"));
    }

    @Test
    void aRevisionConditionIsApplied() throws Exception {
        assertEquals("0", rows("SELECT COUNT(*) FROM Orders WHERE Revision = 99"));
        // A revision that does not match the record's makes the update count 0 rather than fail.
        assertEquals(0, update("UPDATE Orders SET Amount = 1 WHERE RecordId = 2 AND Revision = 5"));
        assertEquals(1, update("DELETE FROM Orders WHERE RecordId = 3 AND Revision = 1"));
        // Record 3 is gone; with no ORDER BY, the rest come back in the order 2, 1.
        assertEquals("2,1", rows("SELECT RecordId FROM Orders WHERE Amount > 1"));
    }

    @Test
    void upsertNewAndExistingKeys() throws Exception {
        // ORD-002 already belongs to record 2, which is updated; ORD-100 is new and is inserted.
        // Both rows count toward the 2.
        assertEquals(2, update("UPSERT INTO Orders ([Order Code], Customer) VALUES ('ORD-002', 'Globex Ltd'), ('ORD-100', 'Hooli')"));
        assertEquals("Globex Ltd", rows("SELECT Customer FROM Orders WHERE RecordId = 2"));
        assertEquals("Hooli", rows("SELECT Customer FROM Orders WHERE [Order Code] = 'ORD-100'"));
    }

    @Test
    void deleteByCondition() throws Exception {
        // Records 1 and 2 have an Amount below 200, so only record 3 is left.
        assertEquals(2, update("DELETE FROM Orders WHERE Amount < 200"));
        assertEquals("3", rows("SELECT RecordId FROM Orders"));
    }

    @Test
    void batchOfThreeInGroupsOfBatchSize() throws Exception {
        // BatchSize=2 sends the three sets as a group of two and a group of one. Each set still
        // counts one row and gets its own generated key.
        try (Connection small = standIn.connect("BatchSize=2"); PreparedStatement ps = small.prepareStatement(
                "INSERT INTO Orders (Customer, Amount) VALUES (?, ?)")) {
            for (int i = 1; i <= 3; i++) {
                ps.setString(1, "Batch" + i);
                ps.setInt(2, i);
                ps.addBatch();
            }
            assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
            ResultSet keys = ps.getGeneratedKeys();
            List<String> ids = new ArrayList<>();
            while (keys.next()) {
                ids.add(keys.getString(1));
            }
            assertEquals(3, ids.size());
            assertEquals("Batch1,Batch2,Batch3", rows("SELECT Customer FROM Orders WHERE Customer LIKE 'Batch%' ORDER BY Amount"));
        }
    }

    @Test
    void eachSetOfABatchCountsItsOwnRows() throws Exception {
        try (PreparedStatement ps = conn.prepareStatement("UPDATE Orders SET Amount = ? WHERE Amount > ?")) {
            ps.setInt(1, 7);
            ps.setInt(2, 1000);
            ps.addBatch();
            ps.setInt(1, 8);
            ps.setInt(2, 100);
            ps.addBatch();
            // The first set finds no Amount above 1000 and counts 0; the second counts the two
            // records above 100.
            assertArrayEquals(new int[] {0, 2}, ps.executeBatch());
        }
    }

    @Test
    void aFailingBatchCountsTheRowsWrittenBeforeIt() throws Exception {
        try (Connection small = standIn.connect("BatchSize=2"); PreparedStatement ps = small.prepareStatement("INSERT INTO Orders (Customer) VALUES (?)")) {
            // The empty customer is refused. With BatchSize=2, pa and pb form the first group and
            // succeed, the group holding the empty value fails, and pd is never written.
            for (String customer : new String[] {"pa", "pb", "", "pd"}) {
                ps.setString(1, customer);
                ps.addBatch();
            }
            // The exception's update counts cover only the rows written before the failing group.
            assertArrayEquals(new int[] {1, 1}, assertThrows(BatchUpdateException.class, ps::executeBatch).getUpdateCounts());
        }
        assertEquals("pa,pb", rows("SELECT Customer FROM Orders WHERE Customer LIKE 'p%' ORDER BY Customer"));
    }

    @Test
    void subtableRowsAreEditedInTheirParent() throws Exception {
        // A subtable row is addressed through its parent's id in OrdersId.
        assertEquals(1, update("INSERT INTO Orders_Items (OrdersId, Product, Quantity) VALUES (3, 'Spring', 7)"));
        assertEquals(1, update("UPDATE Orders_Items SET Quantity = 8 WHERE Product = 'Spring'"));
        assertEquals(1, update("DELETE FROM Orders_Items WHERE OrdersId = 1 AND Product = 'Bolt'"));
        // After Bolt is deleted, order 1 keeps Nut, order 2 has Gear and order 3 has only Spring,
        // whose quantity is now 8.
        assertEquals("Nut,Gear,Spring:8", rows("SELECT Product FROM Orders_Items ORDER BY OrdersId") + ":" + rows("SELECT Quantity FROM Orders_Items WHERE OrdersId = 3"));
        // Two rows for the same parent in one statement count as two.
        assertEquals(2, update("INSERT INTO Orders_Items (OrdersId, Product, Quantity) VALUES (2, 'Cog', 3), (2, 'Pin', 4)"));
    }

    @Test
    void subtableTextKeepsItsQuotesWhenItsParentIsWrittenAgain() throws Exception {
        update("INSERT INTO Orders_Items (OrdersId, Product, Quantity) VALUES (2, 'Say \"hi\"', 1)");
        // This insert writes parent 2 again together with its existing rows, so the earlier quoted
        // text must survive.
        update("INSERT INTO Orders_Items (OrdersId, Product, Quantity) VALUES (2, 'Cog', 3), (2, 'Pin', 4)");
        // The existing rows keep their order and the new ones follow.
        assertEquals("Gear,Say \"hi\",Cog,Pin", rows("SELECT Product FROM Orders_Items WHERE OrdersId = 2"));
    }

    @Test
    void unknownColumnsAreNamed() {
        for (String sql : new String[] {"INSERT INTO Orders (Customer, Foo) VALUES ('X', 1)", "DELETE FROM Orders WHERE Foo = 1"}) {
            // An insert column list and a WHERE clause that name an unknown column both give the
            // same message, naming the column and the table.
            assertEquals("The column Foo does not exist in the table Orders.", assertThrows(SQLException.class, () -> update(sql)).getMessage());
        }
    }

    @Test
    void refusedWritesReachTheCaller() throws Exception {
        // Leaving out Customer is refused as a required field.
        SQLException e = assertThrows(SQLException.class, () -> update("INSERT INTO Orders (Amount) VALUES (1)"));
        assertTrue(e.getMessage().contains("Required field"), e.getMessage());
        e = assertThrows(SQLException.class, () -> update("UPDATE Orders SET Customer = '' WHERE RecordId = 2"));
        assertTrue(e.getMessage().contains("Required field"), e.getMessage());
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO Orders (Customer) VALUES (?)")) {
            ps.setString(1, "Fine");
            ps.addBatch();
            ps.setString(1, "");
            ps.addBatch();
            // One refused set makes the whole executeBatch call fail.
            assertThrows(BatchUpdateException.class, ps::executeBatch);
        }
        try (Connection readonly = standIn.connect("Readonly=true")) {
            e = assertThrows(SQLException.class, () -> readonly.createStatement().executeUpdate("DELETE FROM Orders WHERE RecordId = 1"));
            assertTrue(e.getMessage().contains("read-only"), e.getMessage());
        }
        // There are still three records: neither the refused statements nor the valid Fine set of
        // the failed batch were stored.
        assertEquals("3", rows("SELECT COUNT(*) FROM Orders"));
    }
}

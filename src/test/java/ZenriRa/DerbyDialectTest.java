/*
 * Runs DerbyDialect against in-memory Derby databases: CREATE TABLE from ColumnInfo lists, a merge
 * query that folds a staging table into a main table, identity column checks, ALTER COLUMN and the
 * NEGATE function. Helpers build ColumnInfo values and CREATE_TABLE requests, open a connection
 * with create=true, and flatten the first two columns of a query into "a:b" strings. The last test
 * parses column definitions from a TokenStream with DdlColumnBuilder.
 */
package ZenriRa;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class DerbyDialectTest {
    /**
     * Sets only name, type, length and the primary key flag; every other ColumnInfo field keeps
     * its default.
     */
    private static ColumnInfo column(String name, String type, int length, boolean key) {
        ColumnInfo column = new ColumnInfo();
        column.name = name;
        column.dataType = type;
        column.length = length;
        column.primaryKey = key;
        return column;
    }

    /**
     * Wraps a CREATE_TABLE DdlStatement with no schema in an OperationRequest, the form buildSql
     * takes for DDL; the other three request parts are null.
     */
    private static OperationRequest create(String table, ColumnInfo... columns) {
        DdlStatement ddl = new DdlStatement(DdlAction.CREATE_TABLE, new TableRef(null, table));
        ddl.getColumns().addAll(List.of(columns));
        return new OperationRequest(null, null, ddl, null);
    }

    /**
     * Each database name gives a separate in-memory database, so the tests do not share tables;
     * create=true makes the database on first use.
     */
    private static Connection connect(DbDriver dialect, String database) throws Exception {
        return dialect.connect("jdbc:derby:memory:" + database + ";create=true", null, new Properties());
    }

    /**
     * Reads every row and joins columns 1 and 2 with a colon, so the query must return at least
     * two columns.
     */
    private static List<String> rows(Connection conn, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1) + ":" + rs.getString(2));
            }
        }
        return rows;
    }

    @Test
    void createsTheCacheTableAndMergesRowsIntoIt() throws Exception {
        DbDriver dialect = DbDriver.getDriverFor("org.apache.derby.jdbc.EmbeddedDriver");
        try (Connection conn = connect(dialect, "merge"); Statement st = conn.createStatement()) {
            // Both tables get the same columns, including DATETIME and TEXT, which buildSql must
            // turn into types Derby accepts for the CREATE to run.
            for (String table : new String[] {"ORDERS", "ORDERS_NEW"}) {
                st.execute(dialect.buildSql(create(table, column("ID", "INTEGER", 0, true), column("TITLE", "VARCHAR", 20, false),
                        column("PLACED", "DATETIME", 0, false), column("NOTE", "TEXT", 0, false))));
            }
            String insert = dialect.buildSql(Parser.parse("INSERT INTO ORDERS_NEW (ID, TITLE, PLACED) VALUES (?, ?, ?)"));
            // Table names go through formatName in lower case, and the index array {0} points at
            // ID, the first of the four listed columns.
            String merge = dialect.buildQuery(dialect.formatName("orders"), dialect.formatName("orders_new"),
                    List.of("ID", "TITLE", "PLACED", "NOTE"), new int[] {0});
            // The second round repeats ID 2 with a new title and adds ID 3, so after both merges
            // ORDERS holds 1:pen, 2:paper and 3:nib: the matched row is updated and the new one
            // inserted.
            Object[][][] rounds = {{{1, "pen"}, {2, "ink"}}, {{2, "paper"}, {3, "nib"}}};
            for (Object[][] round : rounds) {
                // The staging table is emptied before each round, so each merge sees only that
                // round's rows.
                st.execute(dialect.buildSql(Parser.parse("DELETE FROM ORDERS_NEW")));
                try (PreparedStatement ps = conn.prepareStatement(insert)) {
                    for (Object[] row : round) {
                        ps.setInt(1, (Integer) row[0]);
                        ps.setString(2, (String) row[1]);
                        // NOTE is left out of the insert, so it stays NULL in the staging table.
                        ps.setTimestamp(3, new Timestamp(0));
                        ps.executeUpdate();
                    }
                }
                st.execute(merge);
            }
            assertEquals(List.of("1:pen", "2:paper", "3:nib"), rows(conn, "SELECT ID, TITLE FROM ORDERS ORDER BY ID"));
            // Over IDs 1, 2 and 3, LIMIT 1 OFFSET 1 skips one row and keeps one, giving ID 2, and
            // buildSql writes this in a form Derby runs.
            assertEquals(List.of("2:paper"), rows(conn, dialect.buildSql(Parser.parse("SELECT ID, TITLE FROM ORDERS ORDER BY ID LIMIT 1 OFFSET 1"))));
        }
    }

    /**
     * VARCHAR gets length 9 so the column is still valid, every other type gets length 0, and
     * identityClause is set to AUTOINCREMENT.
     */
    private static ColumnInfo identity(String name, String type, boolean key) {
        ColumnInfo column = column(name, type, type.equals("VARCHAR") ? 9 : 0, key);
        column.identityClause = "AUTOINCREMENT";
        return column;
    }

    @Test
    void identityColumnFollowsDerbysRules() throws Exception {
        DerbyDialect dialect = new DerbyDialect();
        // Four invalid tables in a fixed order: an identity column that is not a key, two identity
        // columns, a VARCHAR identity, and an identity key beside a second key column. The codes
        // must run 406, 407, 408 and 409 in that order, so the array order matters.
        OperationRequest[] wrong = {create("T", identity("A", "INTEGER", false)), create("T", identity("A", "INTEGER", true), identity("B", "BIGINT", true)),
                create("T", identity("A", "VARCHAR", true)), create("T", identity("A", "INTEGER", true), column("K", "INTEGER", 0, true))};
        for (int i = 0; i < wrong.length; i++) {
            OperationRequest request = wrong[i];
            assertEquals(406 + i, assertThrows(MetadataException.class, () -> dialect.buildSql(request)).getCode());
        }
        try (Connection conn = connect(dialect, "identity"); Statement st = conn.createStatement()) {
            // With a valid identity key, inserting only NAME lets Derby generate ID, and the first
            // generated value is 1.
            st.execute(dialect.buildSql(create("PEOPLE", identity("ID", "INTEGER", true), column("NAME", "VARCHAR", 20, false))));
            try (PreparedStatement ps = conn.prepareStatement(dialect.buildSql(Parser.parse("INSERT INTO PEOPLE (NAME) VALUES (?)")))) {
                ps.setString(1, "Sato");
                ps.executeUpdate();
            }
            assertEquals(List.of("1:Sato"), rows(conn, "SELECT ID, NAME FROM PEOPLE"));
        }
    }

    @Test
    void columnBuilderAltersReadsAndNegates() throws Exception {
        DerbyDialect dialect = new DerbyDialect();
        try (Connection conn = connect(dialect, "alter"); Statement st = conn.createStatement()) {
            // BODY starts at 5 characters, too short for the later insert, which only runs because
            // the ALTER_COLUMN request widens it to 40.
            st.execute(dialect.buildSql(create("NOTES", column("ID", "INTEGER", 0, true), column("BODY", "VARCHAR", 5, false))));
            DdlStatement alter = new DdlStatement(DdlAction.ALTER_COLUMN, new TableRef(null, "NOTES"));
            alter.getColumns().add(column("BODY", "VARCHAR", 40, false));
            st.execute(dialect.buildSql(new OperationRequest(null, null, alter, null)));
            st.execute("INSERT INTO NOTES VALUES (7, 'longer than five')");
            // NEGATE parses as a function, and the Derby SQL built from it turns ID 7 into -7.
            assertEquals(List.of("-7:longer than five"), rows(conn, dialect.buildSql(Parser.parse("SELECT NEGATE(ID) AS N, BODY FROM NOTES"))));
        }
        // The first column has a quoted name with doubled quotes, a precision and scale pair, and
        // PRIMARY KEY before NOT NULL; the second column puts PRIMARY KEY after NOT NULL.
        TokenStream tokens = new TokenStream("\"Unit \"\"price\"\"\" DECIMAL(10, 2) PRIMARY KEY NOT NULL, note VARCHAR NOT NULL PRIMARY KEY");
        ColumnInfo price = new DdlColumnBuilder().parseColumn(tokens);
        // The outer quotes are removed and each doubled quote becomes one; DECIMAL(10, 2) gives
        // length 10 and scale 2; PRIMARY KEY NOT NULL gives a key that is not nullable.
        assertEquals("Unit \"price\" DECIMAL 10 2 true false",
                String.join(" ", price.name, price.dataType, "" + price.length, "" + price.scale, "" + price.primaryKey, "" + price.nullable));
        // parseColumn stops before the comma, so the caller consumes it between columns.
        tokens.expectToken(",");
        ColumnInfo note = new DdlColumnBuilder().parseColumn(tokens);
        // For note, parsing stops after NOT NULL and leaves PRIMARY KEY unread, so primaryKey
        // stays false and the next token still matches primary, compared without regard to case.
        assertFalse(note.primaryKey || note.nullable);
        assertTrue(tokens.peek().matches("primary"));
    }
}

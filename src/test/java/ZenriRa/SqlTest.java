/*
 * Checks the catalogue tables, sign-in testing through sys_connect and ConnectOnOpen, error
 * messages for bad statements, and ScriptInfo's reading of schema scripts. A StandIn server is
 * shared by the class, and each test opens its own connection.
 */
package ZenriRa;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SqlTest {
    static StandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn();
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    @Test
    void sysTablesListsTheCatalogueAndTheApps() throws Exception {
        List<String> tables = new ArrayList<>();
        try (Connection conn = standIn.connect(""); ResultSet rs = conn.createStatement().executeQuery("SELECT TableName, TableType FROM sys_tables")) {
            while (rs.next()) {
                tables.add(rs.getString("TableName") + ":" + rs.getString(2));
            }
            // Apps is listed as a VIEW and the rest as TABLE, with the subtable listed as a table
            // of its own. containsAll allows other tables to be listed as well.
            assertTrue(tables.containsAll(List.of("Apps:VIEW", "Comments:TABLE", "Orders:TABLE", "Orders_Items:TABLE", "Contacts:TABLE")), tables.toString());
            // "Ord%" also matches Orders_Items, but only the first row is checked, and it must be
            // Orders.
            try (ResultSet meta = conn.getMetaData().getTables(null, null, "Ord%", new String[] {"TABLE"})) {
                assertTrue(meta.next());
                assertEquals("Orders", meta.getString("TABLE_NAME"));
            }
        }
    }

    @Test
    void sysConnectTestsTheSignIn() throws Exception {
        try (Connection conn = standIn.connect("")) {
            assertTrue(conn.createStatement().executeQuery("SELECT * FROM sys_connect").next());
        }
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                "jdbc:kintone:URL=" + standIn.url() + ";User=admin;Password=wrong;ConnectOnOpen=true"));
        assertTrue(e.getMessage().contains("Password authentication failed."), e.getMessage());
    }

    @Test
    void badStatementsFailWithWhereAndWhy() throws Exception {
        try (Connection conn = standIn.connect("")) {
            SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT TableName FORM sys_tables"));
            // "SELECT " takes 7 characters and "TableName " takes 10, so FORM starts at the 18th
            // character.
            assertTrue(e.getMessage().contains("position 18"), e.getMessage());
            e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT * FROM NoSuchTable"));
            assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
            // The parameter is never set, so executing the statement fails.
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM sys_tablecolumns WHERE TableName = ?");
            assertThrows(SQLException.class, ps::executeQuery);
        }
    }

    @Test
    void scriptReaderGivesColumnsInputsAndOps() throws Exception {
        ScriptInfo apps = ScriptInfo.read(ApiSchemaRegistry.getDefault().lookup("apps.rsd"));
        assertEquals("AppId", apps.columns.get(0).get("name"));
        // Column entries keep extra attributes such as other:urlname under their prefixed keys.
        assertEquals("ids", apps.columns.get(0).get("other:urlname"));
        assertEquals("kintoneadoSelect", apps.ops.get("GET"));
        // The uppercase name resolves just as "apps.rsd" does.
        ScriptInfo comments = ScriptInfo.read(ApiSchemaRegistry.getDefault().lookup("COMMENTS.RSD"));
        assertEquals("kintoneadoDelete", comments.ops.get("DELETE"));
        // ops is keyed by HTTP method; sys_tables has its operation under the empty key.
        assertEquals("kintoneadoListTables", ScriptInfo.read(ApiSchemaRegistry.getDefault().lookup("SYS_TABLES.RSD")).ops.get(""));
    }
}

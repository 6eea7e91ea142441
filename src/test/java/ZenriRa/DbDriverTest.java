/*
 * Checks that DbDriver.getDriverFor picks a dialect from a JDBC driver class name without regard
 * to case. An unlisted name falls back to GenericDialect but keeps the name it was given. Each
 * dialect's buildSql writes a parsed OperationRequest with its own quoting, schema and paging
 * rules, and connect reports a driver class it cannot load as DriverException.
 */
package ZenriRa;

import org.junit.jupiter.api.Test;

import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class DbDriverTest {
    @Test
    void dialectFollowsTheDriverClassName() throws Exception {
        assertInstanceOf(DerbyDialect.class, DbDriver.getDriverFor("ORG.APACHE.DERBY.JDBC.EMBEDDEDDRIVER"));
        // The object returned for a Derby name is not the shared DERBY constant itself, so a
        // caller holds its own instance.
        assertNotSame(DbDriver.DERBY, DbDriver.getDriverFor("org.apache.derby.jdbc.EmbeddedDriver"));
        assertInstanceOf(SqliteDialect.class, DbDriver.getDriverFor("org.sqlite.JDBC"));
        assertInstanceOf(RedshiftDialect.class, DbDriver.getDriverFor("redshift"));
        // The legacy name comes back unchanged from getDriverName, and formatName upper-cases a
        // name before double-quoting it, so Orders becomes "ORDERS".
        DbDriver legacy = DbDriver.getDriverFor("oracle.jdbc.driver.OracleDriver");
        assertEquals("oracle.jdbc.driver.OracleDriver", legacy.getDriverName());
        assertEquals("\"ORDERS\"", legacy.formatName("Orders"));
        DbDriver other = DbDriver.getDriverFor("cdata.jdbc.excel.ExcelDriver");
        assertInstanceOf(CDataDialect.class, other);
        assertEquals("cdata.jdbc.excel.ExcelDriver", other.getDriverName());
        DbDriver generic = DbDriver.getDriverFor("org.h2.Driver");
        assertInstanceOf(GenericDialect.class, generic);
        assertEquals("org.h2.Driver", generic.createDriver().getDriverName());
    }

    @Test
    void eachDialectWritesSqlWithItsSettings() throws Exception {
        // When written back, each AND group and each NOT operand gets its own parentheses, and the
        // doubled quote in 'x''y' stays doubled.
        OperationRequest select = Parser.parse("SELECT a, COUNT(*) AS n FROM app.t WHERE b = ? AND (c IN (1, 2) OR NOT d LIKE 'x''y') "
                + "ORDER BY a DESC LIMIT 5 OFFSET 10");
        assertEquals("SELECT `a`, COUNT(*) AS `n` FROM `app`.`t` WHERE (`b` = ? AND (`c` IN (1, 2) OR NOT (`d` LIKE 'x''y'))) "
                + "ORDER BY `a` DESC LIMIT 5 OFFSET 10", DbDriver.getDriverFor("com.mysql.jdbc.Driver").buildSql(select));
        // The sqlServer dialect wraps names in brackets and leaves LIMIT and OFFSET out of the
        // text, while the first dialect keeps both.
        DbDriver sqlServer = DbDriver.getDriverFor("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        assertEquals("SELECT [a], COUNT(*) AS [n] FROM [app].[t] WHERE ([b] = ? AND ([c] IN (1, 2) OR NOT ([d] LIKE 'x''y'))) "
                + "ORDER BY [a] DESC", sqlServer.buildSql(select));
        // The sqlite dialect double-quotes names and drops the schema, so app.t is written as "t".
        DbDriver sqlite = DbDriver.getDriverFor("org.sqlite.JDBC");
        assertEquals("UPDATE \"t\" SET \"a\" = 'x', \"b\" = NULL WHERE \"id\" = 3",
                sqlite.buildSql(Parser.parse("UPDATE app.t SET a = 'x', b = NULL WHERE id = 3")));
        assertEquals("DELETE FROM \"t\" WHERE \"id\" IS NOT NULL", sqlite.buildSql(Parser.parse("DELETE FROM t WHERE id IS NOT NULL")));
    }

    @Test
    void connectNamesTheDriverItCannotLoad() throws Exception {
        // An unknown class name still gives a dialect; the failure only comes in connect, and an
        // empty URL fails the same way.
        DbDriver missing = DbDriver.getDriverFor("org.example.NoSuchDriver");
        DriverException e = assertThrows(DriverException.class, () -> missing.connect("jdbc:none:", null, new Properties()));
        assertTrue(e.getMessage().startsWith("Unable to load the appropriate driver [org.example.NoSuchDriver]"), e.getMessage());
        assertThrows(DriverException.class, () -> missing.connect("", null, new Properties()));
    }
}

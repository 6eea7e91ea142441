package ZenriRa;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CacheTest {
    @TempDir
    Path dir;

    @Test
    void autoCacheThenOfflineWithTheServiceGone() throws Exception {
        String cache = ";CacheLocation=" + dir;
        String url;
        try (StandIn standIn = new StandIn(); Connection conn = standIn.connect("AutoCache=true" + cache)) {
            url = standIn.url();
            assertEquals("Initech,Acme,Globex", StandIn.rows(conn, "SELECT Customer FROM Orders ORDER BY Amount DESC"));
        }
        try (Connection offline = DriverManager.getConnection("jdbc:kintone:URL=" + url + ";User=admin;Password=secret;Offline=true" + cache)) {
            assertEquals("Initech,Acme,Globex", StandIn.rows(offline, "SELECT Customer FROM Orders ORDER BY Amount DESC"));
            assertEquals("Acme", StandIn.rows(offline, "SELECT Customer FROM Orders WHERE [Order Date] < '2026-02-01'"));
            SQLException e = assertThrows(SQLException.class, () -> StandIn.rows(offline, "SELECT Name FROM Contacts"));
            assertTrue(e.getMessage().contains("Contacts"), e.getMessage());
        }
    }

    @Test
    void cacheToleranceDecidesBetweenCacheAndService() throws Exception {
        String cache = ";CacheLocation=" + dir;
        try (StandIn standIn = new StandIn(); Connection fresh = standIn.connect("AutoCache=true;CacheTolerance=600" + cache);
             Connection stale = standIn.connect("AutoCache=true;CacheTolerance=0" + cache); Connection live = standIn.connect("")) {
            assertEquals("3", StandIn.rows(fresh, "SELECT COUNT(*) FROM Orders"));
            live.createStatement().executeUpdate("DELETE FROM Orders WHERE RecordId = 1");
            assertEquals("3", StandIn.rows(fresh, "SELECT COUNT(*) FROM Orders"));
            Thread.sleep(5);
            assertEquals("2", StandIn.rows(stale, "SELECT COUNT(*) FROM Orders"));
        }
    }
}

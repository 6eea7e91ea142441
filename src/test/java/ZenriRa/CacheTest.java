/*
 * Tests the driver's row and metadata cache against a StandIn service. AutoCache fills the cache
 * at CacheLocation; Offline later answers from it with the service closed; CacheTolerance decides
 * between cached and live rows; writes pick rows by the service's data; clearing metadata makes a
 * changed table be read anew. answersFromTheCacheAreTheService runs one scenario, once with the
 * cache in the temp directory and once in a PostgreSQL server that the test starts and stops
 * itself.
 */
package ZenriRa;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class CacheTest {
    @TempDir
    Path dir;

    @Test
    void autoCacheThenOfflineWithTheServiceGone() throws Exception {
        // Starts with a semicolon so it can be appended to any property string.
        String cache = ";CacheLocation=" + dir;
        String url;
        // Closing this try shuts the StandIn, so the offline connection below has only the cache
        // to read.
        try (StandIn standIn = new StandIn(); Connection conn = standIn.connect("AutoCache=true" + cache)) {
            url = standIn.url();
            assertEquals("Initech,Acme,Globex", StandIn.rows(conn, "SELECT Customer FROM Orders ORDER BY Amount DESC"));
        }
        try (Connection offline = DriverManager.getConnection("jdbc:kintone:URL=" + url + ";User=admin;Password=secret;Offline=true" + cache)) {
            assertEquals("Initech,Acme,Globex", StandIn.rows(offline, "SELECT Customer FROM Orders ORDER BY Amount DESC"));
            // The bracketed column name holds a space, and the date filter must work on the cached
            // rows.
            assertEquals("Acme", StandIn.rows(offline, "SELECT Customer FROM Orders WHERE [Order Date] < '2026-02-01'"));
            // Contacts was never read while online, so it is not in the cache and the error names
            // it.
            SQLException e = assertThrows(SQLException.class, () -> StandIn.rows(offline, "SELECT Name FROM Contacts"));
            assertTrue(e.getMessage().contains("Contacts"), e.getMessage());
        }
    }

    @Test
    void cacheToleranceDecidesBetweenCacheAndService() throws Exception {
        String cache = ";CacheLocation=" + dir;
        // fresh and stale share one cache location and differ only in tolerance; live uses no
        // cache, so it writes straight to the service.
        try (StandIn standIn = new StandIn(); Connection fresh = standIn.connect("AutoCache=true;CacheTolerance=600" + cache);
             Connection stale = standIn.connect("AutoCache=true;CacheTolerance=0" + cache); Connection live = standIn.connect("")) {
            assertEquals("3", StandIn.rows(fresh, "SELECT COUNT(*) FROM Orders"));
            live.createStatement().executeUpdate("DELETE FROM Orders WHERE RecordId = 1");
            // The delete happened after the cache was filled, so a tolerance of 600 still answers
            // 3 from the cache.
            assertEquals("3", StandIn.rows(fresh, "SELECT COUNT(*) FROM Orders"));
            // Lets a little time pass, so the cached rows are older than stale's tolerance of 0.
            Thread.sleep(5);
            // stale goes to the service and sees the delete.
            assertEquals("2", StandIn.rows(stale, "SELECT COUNT(*) FROM Orders"));
        }
    }

    @Test
    void writesChooseTheServiceRowsAndLeaveTheCacheToBeReadAnew() throws Exception {
        String customers = "SELECT Customer FROM Orders ORDER BY RecordId";
        try (StandIn standIn = new StandIn(); Connection cached = standIn.connect("AutoCache=true;CacheLocation=" + dir); Connection other = standIn.connect("")) {
            assertEquals("Acme,Globex,Initech", StandIn.rows(cached, customers));
            // Changes the service behind the cache: record 1's amount drops to 99.
            other.createStatement().executeUpdate("UPDATE Orders SET Amount = 99 WHERE RecordId = 1");
            // Only one row is updated, and the read below shows it is the one whose service amount
            // exceeds 100, not a row chosen from the cached amounts.
            assertEquals(1, cached.createStatement().executeUpdate("UPDATE Orders SET Customer = 'Big' WHERE Amount > 100"));
            // The cache is read anew after the write, so the new customer name appears.
            assertEquals("Acme,Globex,Big", StandIn.rows(cached, customers));
        }
    }

    @Test
    void cachedAnswersKeepDecimalsAndLongText() throws Exception {
        answersFromTheCacheAreTheService(";CacheLocation=" + dir);
    }

    @Test
    void clearingMetadataDropsTheCachedMetadataToo() throws Exception {
        String cache = "CacheMetadata=true;CacheLocation=" + dir;
        try (StandIn standIn = new StandIn(); Connection conn = standIn.connect(cache)) {
            assertEquals("Bob,Alice", StandIn.rows(conn, "SELECT Name FROM Contacts"));
            conn.createStatement().executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type) VALUES (2, 'Phone', 'Phone Number', 'SINGLE_LINE_TEXT')");
            conn.createStatement().execute("EXEC DeployApps @AppId = '2'");
            // Only the Contacts column metadata is cleared, so the new Phone Number field becomes
            // queryable by its label.
            conn.createStatement().execute("EXEC SYS_CLEARMETADATACACHE @CacheType = 'TableColumns', @Name = 'Contacts'");
            assertEquals("Bob,Alice", StandIn.rows(conn, "SELECT Name FROM Contacts WHERE [Phone Number] IS NULL"));
            // A second connection on the same cache must also know the added column.
            try (Connection next = standIn.connect(cache)) {
                assertEquals("Bob,Alice", StandIn.rows(next, "SELECT Name FROM Contacts WHERE [Phone Number] IS NULL"));
                next.createStatement().executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type) VALUES (2, 'Fax', 'Fax', 'SINGLE_LINE_TEXT')");
                next.createStatement().execute("EXEC DeployApps @AppId = '2'");
                // All clears every kind of cached metadata, so the Fax field added just before
                // becomes visible too.
                next.createStatement().execute("EXEC SYS_CLEARMETADATACACHE @CacheType = 'All'");
                assertEquals("Bob,Alice", StandIn.rows(next, "SELECT Name FROM Contacts WHERE Fax IS NULL"));
            }
        }
    }

    @Test
    void postgreSqlKeepsTheCacheAsDerbyDoes() throws Exception {
        Path bin = null;
        List<String> dirs = new ArrayList<>(List.of(System.getenv("PATH").split(File.pathSeparator)));
        // listFiles returns null when the directory is absent, which the loop below turns into no
        // extra candidates.
        File[] versions = new File("/usr/lib/postgresql").listFiles();
        for (File version : versions == null ? new File[0] : versions) {
            dirs.add(version + "/bin");
        }
        for (String candidate : dirs) {
            // The bin == null test keeps the first directory holding both programs; without one
            // the assumption below skips the test.
            if (bin == null && Files.isExecutable(Path.of(candidate, "initdb")) && Files.isExecutable(Path.of(candidate, "pg_ctl"))) {
                bin = Path.of(candidate);
            }
        }
        assumeTrue(bin != null, "PostgreSQL's initdb and pg_ctl are not installed");
        // A throwaway server in a temp dir on a free port; PostgreSQL runs as the postgres user where the tests run as root.
        Path server = Files.createTempDirectory("kintone-pg");
        boolean root = System.getProperty("user.name").equals("root");
        if (root) {
            Files.setOwner(server, server.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
        }
        int port;
        // Port 0 makes the system choose a free port; the socket is closed before PostgreSQL binds
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String data = server.resolve("data").toString();
        // Trust authentication lets the cache connection URL give only the user name.
        postgres(root, bin, "initdb", "-D", data, "-U", "postgres", "-A", "trust");
        // -w waits for the server to accept connections; -k puts its socket in the temp directory.
        postgres(root, bin, "pg_ctl", "-D", data, "-l", server.resolve("log").toString(), "-w", "start",
                "-o", "-p " + port + " -k " + server + " -c listen_addresses=127.0.0.1");
        try {
            answersFromTheCacheAreTheService(";CacheDriver=org.postgresql.Driver;CacheConnection='jdbc:postgresql://127.0.0.1:" + port + "/postgres?user=postgres'");
        } finally {
            // Runs even when the scenario fails, so the server is stopped before its files are
            // deleted.
            postgres(root, bin, "pg_ctl", "-D", data, "-m", "fast", "-w", "stop");
            try (Stream<Path> files = Files.walk(server)) {
                // Reverse order visits files before their directories, so each directory is empty
                // when deleted.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    private static void postgres(boolean root, Path bin, String command, String... args) throws Exception {
        // Under root each command runs as postgres through runuser; otherwise as the current user.
        List<String> line = new ArrayList<>(root ? List.of("runuser", "-u", "postgres", "--") : List.of());
        line.add(bin.resolve(command).toString());
        line.addAll(List.of(args));
        // Output is discarded, so a failed command shows only its exit code and command line in
        // the assertion.
        Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, process.waitFor(), String.join(" ", line));
    }

    /**
     * AutoCache, a stale AutoCache read of one row (which replaces that row in the cache) and
     * Offline give the service's answers, a large decimal and a long multi-line text among them;
     * a list whose key repeats on its rows (a space's members) is cached and replaced by its key,
     * and an app that gains a field has its cached table made anew.
     */
    private static void answersFromTheCacheAreTheService(String cache) throws Exception {
        String orders = "SELECT Customer, Amount FROM Orders ORDER BY RecordId";
        String members = "SELECT EntityCode, IsAdmin FROM SpaceMembers WHERE Id = '1'";
        String contacts = "Bob|null,Alice|null";
        String url;
        String live;
        try (StandIn standIn = new StandIn(); Connection service = standIn.connect("")) {
            url = standIn.url();
            // The customer name is 1000 lines of "Long", 5000 characters, inserted beside the
            // amount 1234567.89.
            PreparedStatement insert = service.prepareStatement("INSERT INTO Orders (Customer, Amount) VALUES (?, 1234567.89)");
            insert.setString(1, "Long\n".repeat(1000));
            insert.executeUpdate();
            service.createStatement().executeUpdate("UPDATE Orders SET Amount = 99.99 WHERE RecordId = 1");
            try (Connection cached = standIn.connect("AutoCache=true;CacheMetadata=true" + cache)) {
                // The cached connection must return exactly what the service returns for the same
                // query.
                assertEquals(StandIn.rows(service, orders), StandIn.rows(cached, orders));
                assertEquals("admin|true,sato|false", StandIn.rows(cached, members));
                // a field added to an app: its cached table is not answered from, but made anew
                assertEquals("Bob,Alice", StandIn.rows(cached, "SELECT Name FROM Contacts"));
                service.createStatement().executeUpdate("INSERT INTO FormFields (AppId, Code, Label, Type) VALUES (2, 'Phone', 'Phone', 'SINGLE_LINE_TEXT')");
                service.createStatement().execute("EXEC DeployApps @AppId = '2'");
                // Without this clear the cache would keep the Contacts columns from before Phone
                // was added.
                cached.createStatement().execute("EXEC SYS_CLEARMETADATACACHE @CacheType = 'TableColumns', @Name = 'Contacts'");
                assertEquals(contacts, StandIn.rows(cached, "SELECT Name, Phone FROM Contacts"));
            }
            // These changes follow the close of the cached connection, so the cache still holds
            // the old values.
            service.createStatement().executeUpdate("UPDATE Orders SET Amount = 7.5 WHERE RecordId = 2");
            service.createStatement().executeUpdate("UPDATE SpaceMembers SET IsAdmin = true WHERE Id = '1' AND EntityCode = 'sato'");
            try (Connection stale = standIn.connect("AutoCache=true;CacheTolerance=0" + cache)) {
                // A tolerance of 0 makes this one-row read go to the service, and the expected
                // rows show the list read after it is live too.
                assertEquals("7.5", StandIn.rows(stale, "SELECT Amount FROM Orders WHERE RecordId = 2"));
                assertEquals("admin|true,sato|true", StandIn.rows(stale, members));
            }
            // Recorded before the service closes, so the offline answers can be compared with it.
            live = StandIn.rows(service, orders);
        }
        try (Connection offline = DriverManager.getConnection("jdbc:kintone:URL=" + url + ";User=admin;Password=secret;Offline=true" + cache)) {
            // The offline rows equal the last live rows, so the stale reads above must have
            // replaced the cached rows.
            assertEquals(live, StandIn.rows(offline, orders));
            assertEquals("admin|true,sato|true", StandIn.rows(offline, members));
            assertEquals(contacts, StandIn.rows(offline, "SELECT Name, Phone FROM Contacts"));
        }
    }
}

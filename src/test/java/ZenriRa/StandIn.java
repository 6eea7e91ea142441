package ZenriRa;

import standin.KintoneStandIn;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the Kintone stand-in on a free loopback port with a fresh copy of the seed, and opens
 * driver connections to it.
 */
final class StandIn implements AutoCloseable {
    final KintoneStandIn server;

    StandIn() throws Exception {
        server = KintoneStandIn.start(0, Path.of("stubs/seed.json"));
    }

    String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** A connection signed in as admin, with extra "Name=value;..." properties. */
    Connection connect(String extra) throws SQLException {
        return DriverManager.getConnection("jdbc:kintone:URL=" + url() + ";User=admin;Password=secret;" + extra);
    }

    /** The rows of a query: each row's values joined with '|', the rows with ','. */
    static String rows(Connection conn, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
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

    @Override
    public void close() {
        server.stop();
    }
}

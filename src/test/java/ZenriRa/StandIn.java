package ZenriRa;

import standin.KintoneStandIn;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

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

    @Override
    public void close() {
        server.stop();
    }
}

package ZenriRa;

/**
 * Runs statements for one connection against the service and its local tables.
 */
public class DataSource {
    final Connection connection;

    public DataSource(Connection connection) {
        this.connection = connection;
    }
}

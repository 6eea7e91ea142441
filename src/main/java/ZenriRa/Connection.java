package ZenriRa;

import java.net.http.HttpClient;

/**
 * What the ops read of the connection they run on: its settings, names and local data source.
 */
public interface Connection {
    /** A connection property by name, matched without case, spaces or underscores; null when not set. */
    String getProperty(String name);

    boolean getBooleanProperty(String name, boolean defaultValue);

    /** The names of the properties set, normalized. */
    java.util.Set<String> getPropertyNames();

    String getCatalogName();

    String getSchemaName();

    DataSource getDataSource();

    /** The HTTP client the connection's requests share. */
    HttpClient getHttpClient();
}

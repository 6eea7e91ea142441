package ZenriRa;

import java.util.Hashtable;

/**
 * The merged settings of one connection: what kind of client made it, where its settings came
 * from, the properties under normalized names (lowercase, no spaces or underscores) with the
 * definition defaults, and the values the caller or config file actually gave.
 */
public class ConnectionConfig {
    private final String kind;
    private final String source;
    private final Hashtable<String, Object> properties;
    private final Hashtable<Object, Object> persisted;

    ConnectionConfig(String kind, String source, Hashtable<String, Object> properties, Hashtable<Object, Object> persisted) {
        this.kind = kind;
        this.source = source;
        this.properties = properties;
        this.persisted = persisted;
    }

    public static String normalize(String name) {
        String key = name.replace(" ", "").toLowerCase();
        return key.startsWith("_persist_") ? key : key.replace("_", "");
    }

    /** The property's text, or null when it is not set; names are matched as the driver normalizes them. */
    public String getProperty(String name) {
        Object value = properties.get(normalize(name));
        return value == null ? null : value.toString();
    }

    public Hashtable<String, Object> getProperties() {
        return properties;
    }

    public String getKind() {
        return kind;
    }

    public String getSource() {
        return source;
    }
}

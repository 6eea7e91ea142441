package ZenriRa;

import java.util.Hashtable;

/**
 * Builds connection configs. No named profiles are registered in this driver, so every URL tail
 * is read as a connection string or config file by ConfigLocator.
 */
public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    public static ProfileManager getInstance() {
        return instance;
    }

    public Object getProfile(String name) {
        return null;
    }

    public Object createConfig(String kind, String source, Hashtable<String, Object> properties, Hashtable<Object, Object> persisted) {
        return new ConnectionConfig(kind, source, properties, persisted);
    }
}

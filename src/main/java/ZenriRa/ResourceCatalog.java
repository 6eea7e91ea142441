package ZenriRa;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Text by key from the resource catalogue, the class-path file that Features.resources names. No
 * catalogue ships with the driver, and numbered texts are not kept in it.
 */
final class ResourceCatalog {
    private ResourceCatalog() {
    }

    static String getText(int id, String key, String defaultValue) {
        try (InputStream in = ResourceCatalog.class.getResourceAsStream(Features.resources.resource)) {
            if (in == null) {
                return defaultValue;
            }
            Properties texts = new Properties();
            texts.load(in);
            return texts.getProperty(key, defaultValue);
        } catch (IOException e) {
            return defaultValue;
        }
    }
}

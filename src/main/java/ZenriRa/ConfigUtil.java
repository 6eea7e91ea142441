package ZenriRa;

/**
 * Null-safe string helpers shared by the driver, the script ops and the library parts.
 */
public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static String getSystemProperty(String key, String def) {
        try {
            String value = System.getProperty(key);
            return value == null ? def : value;
        } catch (SecurityException ex) {
            return def;
        }
    }

    public static boolean namesEqual(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

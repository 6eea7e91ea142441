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

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // trimmed text; null stays null
    public static String normalize(String value) {
        return value == null ? null : value.trim();
    }

    // "true" or "false" in any case; anything else gives the default
    public static boolean toBoolean(String value, boolean def) {
        if (value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(value.trim());
        }
        return def;
    }

    /** The name a function or part reports as the source of its errors. */
    public static String getSource(Object o) {
        return o == null ? null : o.getClass().getSimpleName();
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static String formatLong(long value) {
        return Long.toString(value);
    }

    /** The exception's message, or its class name when it has none. */
    public static String getMessage(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }
}

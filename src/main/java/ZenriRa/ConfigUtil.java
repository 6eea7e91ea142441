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

    public static boolean isEmpty(String value) {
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
    public static String getSource(Object part) {
        return part == null ? null : part.getClass().getSimpleName();
    }

    public static int toInt(String s, int def) {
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

    /** True for null or text of blanks only. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String defaultIfEmpty(String value, String def) {
        return isEmpty(value) ? def : value;
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String booleanToString(boolean value) {
        return value ? "true" : "false";
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /** Replaces every occurrence of a literal text; null stays null. */
    public static String replace(String text, String from, String to) {
        return text == null ? null : text.replace(from, to);
    }

    public static String replaceRegex(String text, String regex, String replacement) {
        return text == null ? null : text.replaceAll(regex, replacement);
    }

    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /** Splits at a literal separator, keeping empty items; null gives no items. */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        java.util.ArrayList<String> items = new java.util.ArrayList<>();
        int start = 0;
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, start)) {
            items.add(text.substring(start, at));
            start = at + separator.length();
        }
        items.add(text.substring(start));
        return items.toArray(new String[0]);
    }

    /** Splits at a literal separator and trims each item, dropping empty ones when asked. */
    public static String[] splitValues(String text, boolean skipEmpty, String separator) {
        java.util.ArrayList<String> items = new java.util.ArrayList<>();
        for (String item : split(text, separator)) {
            if (!skipEmpty || !item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items.toArray(new String[0]);
    }

    public static boolean inArray(String[] items, String value, boolean ignoreCase) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (ignoreCase ? items[i].equalsIgnoreCase(value) : items[i].equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        return text != null && part != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text != null && text.length() >= suffix.length() && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Replaces {0}, {1}, ... with the values in order. */
    public static String format(String format, String[] values) {
        return ErrorBuilder.format(format, values);
    }

    public static String base64Encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Joins a base URL and a path with exactly one '/' between them. */
    public static String joinUrl(String base, String path) throws java.net.MalformedURLException {
        new java.net.URL(base);
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /** Copies every value of one record into another; existing names are overwritten unless asked not to. */
    public static void copyRecord(Record from, Record to, boolean keepExisting) {
        for (String name : from.getNames()) {
            if (!keepExisting || to.getValue(name) == null) {
                int count = from.getValueCount(name);
                if (count > 1 || name.endsWith("#")) {
                    java.util.Vector<String> values = new java.util.Vector<>();
                    for (int i = 0; i < count; i++) {
                        values.add(from.getValueAt(name, i));
                    }
                    to.setValues(name, values);
                } else {
                    to.setValue(name, from.getValue(name));
                }
            }
        }
    }

    public static boolean inArray(String[] items, String value) {
        return inArray(items, value, false);
    }

    /** A name with its blanks trimmed. */
    public static String normalizeName(String name) {
        return name == null ? null : name.trim();
    }

    /** A name as a key: lower case, without blanks or underscores. */
    public static String normalizeKey(String name) {
        return name == null ? null : name.replace(" ", "").replace("_", "").toLowerCase();
    }

    /** Escapes text for a JSON string: quotes, backslashes and control characters. */
    public static String escape(String text, boolean quote) {
        if (text == null) {
            return null;
        }
        String escaped = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.textNode(text).toString();
        return quote ? escaped : escaped.substring(1, escaped.length() - 1);
    }

    /** Text without the quotes around it (plain or backslash-escaped). */
    public static String stripQuotes(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.startsWith("\\\"") && t.endsWith("\\\"") && t.length() >= 4) {
            return t.substring(2, t.length() - 2);
        }
        if (t.length() >= 2 && (t.startsWith("\"") && t.endsWith("\"") || t.startsWith("'") && t.endsWith("'"))) {
            return t.substring(1, t.length() - 1);
        }
        return t;
    }

    /** A name of letters, digits and underscores only. */
    public static String toSimpleName(String name) {
        return name == null ? null : name.replaceAll("[^\\p{L}\\p{N}_]", "_");
    }

    /** The source named in log messages that name none: the driver's product name. */
    public static String getDefault() {
        return DriverConfig.getProperty("Product");
    }

    /** The name ready to stand between double quotes: a double quote in it is doubled. */
    public static String normalizeIdentifier(String name) {
        return name.replace("\"", "\"\"");
    }
}

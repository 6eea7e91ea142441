package ZenriRa;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Reads connection settings and copies them where the operations read them.
 */
public class ConfigParser {
    /**
     * Parses Name=value pairs separated by ';' (or line breaks, in a config file). A value in single
     * or double quotes may hold ';'; a doubled quote inside it stands for one. Names keep their case.
     */
    public static Hashtable parse(String text) throws Exception {
        Hashtable<String, Object> result = new Hashtable<>();
        if (!text.isEmpty() && text.indexOf('=') < 0 && Files.isRegularFile(Paths.get(text))) {
            text = new String(Files.readAllBytes(Path.of(text)), StandardCharsets.UTF_8);
        }
        int i = 0, n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            int end = nextSeparator(text, i);
            if (eq < 0 || eq > end) {
                if (!text.substring(i, end).trim().isEmpty()) {
                    throw new SQLException("Expected Name=value at position " + (i + 1) + " of the connection string: " + text.substring(i, end).trim(), "08001");
                }
                i = end + 1;
                continue;
            }
            String name = text.substring(i, eq).trim();
            int v = eq + 1;
            while (v < n && text.charAt(v) == ' ') {
                v++;
            }
            StringBuilder value = new StringBuilder();
            if (v < n && (text.charAt(v) == '\'' || text.charAt(v) == '"')) {
                char quote = text.charAt(v++);
                for (; ; v++) {
                    if (v >= n) {
                        throw new SQLException("Unterminated quoted value for " + name + " in the connection string.", "08001");
                    }
                    if (text.charAt(v) == quote) {
                        if (v + 1 < n && text.charAt(v + 1) == quote) {
                            v++;
                        } else {
                            break;
                        }
                    }
                    value.append(text.charAt(v));
                }
                end = nextSeparator(text, v + 1);
            } else {
                value.append(text, v, end);
            }
            result.put(name, value.toString());
            i = end + 1;
        }
        return result;
    }

    private static int nextSeparator(String text, int from) {
        int end = from;
        while (end < text.length() && text.charAt(end) != ';' && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        return end;
    }

    /** The HTTP time limit in seconds from the Timeout property (60 when not set, 0 for none). */
    public static int getHttpSettings(ConnectorProperties context) {
        return ConfigUtil.toInt(context.getProperty("Timeout"), 60);
    }

    /** The SQL type name of a java.sql.Types code. */
    static String typeName(int sqlType) {
        try {
            return java.sql.JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException ex) {
            return "VARCHAR";
        }
    }
}

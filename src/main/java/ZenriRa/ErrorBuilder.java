package ZenriRa;

/**
 * Builds engine errors from a message format whose {n} marks take the arguments in order.
 */
public class ErrorBuilder {
    public static MetadataException create(int code, ErrorCategory category, String format, Object[] args) {
        MetadataException ex = new MetadataException(code, format(format, args), null);
        ex.setCategory(category);
        return ex;
    }

    public static MetadataException create(int code, String format, Object[] args) {
        return create(code, ErrorCategory.DATA_SOURCE, format, args);
    }

    public static MetadataException error(String format, Object... args) {
        return create(0, ErrorCategory.SQL, format, args);
    }

    /** An error about an input parameter, which the message names. */
    public static MetadataException forParameter(String parameter, String format, Object[] args) {
        return error(format, args);
    }

    /** Plain replacement, so quotes around {n} stay as written. */
    static String format(String format, Object[] args) {
        String text = format;
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}

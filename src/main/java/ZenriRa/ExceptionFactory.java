/*
 * Makes MetadataException values from an ErrorInfo or from any Throwable, or sets a new category
 * on one already made.
 */
package ZenriRa;

/**
 * Turns other failures into engine errors.
 */
public class ExceptionFactory {
    public static MetadataException create(ErrorInfo info) {
        MetadataException ex = new MetadataException(info.code, info.message, null);
        ex.setCategory(info.category);
        String status = info.extras.get("exception.code");
        if (status != null) {
            ex.setStatus(ConfigUtil.toInt(status, 0));
        }
        return ex;
    }

    public static MetadataException wrap(Throwable t) {
        // An engine error passes through as is and keeps its code and category; anything else
        // becomes code 0 with the throwable as its cause.
        if (t instanceof MetadataException) {
            return (MetadataException) t;
        }
        return new MetadataException(0, ConfigUtil.getMessage(t), t);
    }

    public static MetadataException wrap(MetadataException ex, ErrorCategory category) {
        ex.setCategory(category);
        return ex;
    }
}

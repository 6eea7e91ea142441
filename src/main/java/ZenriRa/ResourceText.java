package ZenriRa;

/**
 * Looks up resource text, returning an empty string when resources are not
 * available.
 */
class ResourceText {
    public static String lookup(String key, String defaultValue) {
        return resolve(-2147483647, key, defaultValue);
    }
    private static String resolve(int key, String defaultValue, String identifier) {
        if (!ByteUtils.isEnabled(Features.resources)) return "";
        return ResourceCatalog.getText(key, defaultValue, identifier);
    }
}

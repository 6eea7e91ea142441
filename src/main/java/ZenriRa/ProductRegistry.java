package ZenriRa;

/**
 * Maps a product name to its connection property table. Index 0 of prefixes is the driver's own
 * product; later entries would be URL scheme prefixes of other products (none are installed).
 */
public class ProductRegistry {
    public static String[] prefixes = { "jdbc" };

    /** Returns a fresh cursor on each call, or null for an unknown product. */
    public static PropertyDefinitions getPropertyDefinitions(String product) {
        if (!prefixes[0].equalsIgnoreCase(product)) {
            return null;
        }
        return new PropertyDefinitions(ConnectionPropertyDefinitions.instance.getPropertyDefinitions());
    }

    public static PropertyDefinitions lookup(String product) {
        return getPropertyDefinitions(product);
    }
}

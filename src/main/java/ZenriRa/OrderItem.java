/*
 * An immutable column name and descending flag; Parser builds one per ORDER BY item from the
 * qualified name's last part.
 */
package ZenriRa;

/**
 * One column of ORDER BY.
 */
public class OrderItem {
    private final String name;
    private final boolean descending;

    public OrderItem(String name, boolean descending) {
        this.name = name;
        this.descending = descending;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDescending() {
        return this.descending;
    }
}

package ZenriRa;

/**
 * A column type as read: its name and the numbers in parentheses after it (length, then scale).
 */
public class DataTypeSpec {
    private final String type;
    private final int[] args;

    public DataTypeSpec(String type, int[] args) {
        this.type = type;
        this.args = args;
    }

    public String getType() {
        return this.type;
    }

    public int[] getArgs() {
        return this.args;
    }
}

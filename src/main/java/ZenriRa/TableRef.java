package ZenriRa;

/**
 * The table (or procedure) a statement names, unquoted, with its catalog or schema qualifier
 * (null when none).
 */
public class TableRef {
    private final String schema;
    private final String name;

    public TableRef(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getSchema() {
        return this.schema;
    }
}

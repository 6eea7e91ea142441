package ZenriRa;

/**
 * Builds one row of default values: a subclass sets its columns and then returns the row.
 */
abstract class DefaultRowBuilder {
    private final Record row = new Record();

    protected void setColumn(String name, Object value) {
        row.setValue(name, value == null ? null : value.toString());
    }

    public Record createDefaultPrivileges() throws Exception {
        return row;
    }
}

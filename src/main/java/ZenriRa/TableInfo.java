package ZenriRa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A table of the catalogue or an app: its properties (appid, Subtablecode, other:*, ...), read by
 * name without case, and its columns.
 */
public class TableInfo {
    private final String name;
    private final String type;
    private final Hashtable<String, String> properties = new Hashtable<>();
    private final List<Column> columns = new ArrayList<>();

    public TableInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** "TABLE" or "VIEW". */
    public String getType() {
        return type;
    }

    public String getProperty(String property) {
        return properties.get(property.toLowerCase());
    }

    java.util.Map<String, String> properties() {
        return properties;
    }

    void setProperty(String property, String value) {
        if (value != null) {
            properties.put(property.toLowerCase(), value);
        }
    }

    public List<Column> getColumns() {
        return columns;
    }

    /** The column of that name, compared without case, or null. */
    public Column getColumn(String columnName) {
        for (Column column : columns) {
            if (column.getName().equalsIgnoreCase(columnName)) {
                return column;
            }
        }
        return null;
    }

    /** The column of that name; an error names it when the table lacks it. */
    Column column(String columnName) throws MetadataException {
        Column column = getColumn(columnName);
        if (column == null) {
            throw ErrorBuilder.create(0, ErrorCategory.SQL, "The column {0} does not exist in the table {1}.", new Object[] {columnName, name});
        }
        return column;
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }

    /** True for the column holding the record id. */
    public boolean isIdColumn(String columnName) {
        Column column = getColumn(columnName);
        return column != null && "__ID__".equalsIgnoreCase(column.getProperty("other:internaldatatype"));
    }
}

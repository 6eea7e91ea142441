package ZenriRa;

import java.sql.Types;
import java.util.Hashtable;

/**
 * One column of a table, with the properties its script or field metadata gives (other:xpath,
 * other:urlname, ...), read by name without case.
 */
public class Column {
    private final String name;
    private final int dataType;
    private final int size;
    private final Hashtable<String, String> properties = new Hashtable<>();

    public Column(String name, int sqlType, int size) {
        this.name = name;
        this.dataType = sqlType;
        this.size = size;
    }

    /** The same column under another name, as an alias gives it. */
    Column renamed(String alias) {
        if (alias == null || alias.equals(name)) {
            return this;
        }
        Column column = new Column(alias, dataType, size);
        column.properties.putAll(properties);
        return column;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public int getSize() {
        return size;
    }

    public String getTypeName() {
        return ConfigParser.typeName(dataType);
    }

    /** The property's value, or null. */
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

    public boolean isKey() {
        return ConfigUtil.toBoolean(getProperty("key"), false);
    }

    public boolean isReadOnly() {
        return ConfigUtil.toBoolean(getProperty("readonly"), false);
    }

    public boolean isNullable() {
        return ConfigUtil.toBoolean(getProperty("nullable"), !isKey());
    }

    /** The SQL type of a script or field-metadata type name; text for names it does not know. */
    static int sqlType(String typeName) {
        switch (typeName == null ? "" : typeName.toLowerCase()) {
            case "int":
            case "integer":
                return Types.INTEGER;
            case "long":
            case "bigint":
                return Types.BIGINT;
            case "boolean":
            case "bool":
                return Types.BOOLEAN;
            case "date":
                return Types.DATE;
            case "time":
                return Types.TIME;
            case "datetime":
            case "timestamp":
                return Types.TIMESTAMP;
            case "decimal":
                return Types.DECIMAL;
            case "double":
                return Types.DOUBLE;
            case "longvarchar":
                return Types.LONGVARCHAR;
            default:
                return Types.VARCHAR;
        }
    }
}

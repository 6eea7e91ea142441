package ZenriRa;

/**
 * One column value of a change: name, text value and type (null or empty when not given).
 */
public class ColumnValue
{
    public final String name;
    public final String value;
    public final String type;

    public ColumnValue(String name, String value, String type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}

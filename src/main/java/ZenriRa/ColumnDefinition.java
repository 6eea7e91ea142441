/*
 * Holds one column's metadata as plain public fields that are filled in before the row is written.
 * Every text field starts as an empty string rather than null, and every flag starts false, so a
 * field left unset comes out empty or false.
 */
package ZenriRa;

/**
 * The metadata of one column as the list-columns op builds it before writing its row.
 */
public class ColumnDefinition {
    public String name = "";
    public String internalName = "";
    public String xpath = "";
    public String urlName = "";
    public String internalDataType = "";
    public String operators = "";
    public String functions = "";
    public String dataType = "";
    public String jsonType = "";
    public String updateOperators = "";
    public String deleteOperators = "";
    public String aggregate = "";
    public String values = "";
    public String columnSize = "";
    public String scale = "";
    public String precision = "";
    public String description = "";
    public boolean unique;
    public boolean key;
    public boolean readOnly;
    public boolean nullable;
    public boolean required;
    public boolean expression;
    public boolean collection;
    public boolean timeCheckColumn;
    public boolean pseudoColumn;
    public boolean mandatory;
    public boolean insertable;
    public boolean updateable;
    public String internalKey = "";
}

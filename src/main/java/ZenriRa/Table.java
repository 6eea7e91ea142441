package ZenriRa;

/**
 * A table of a PropertyStore, set as one value.
 */
public interface Table {
    void setInt(int value) throws Exception;

    void setValue(Value value);
}

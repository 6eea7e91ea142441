package ZenriRa;

/**
 * A named group of options in a PropertyStore.
 */
public interface Section {
    void setInt(String option, int value) throws Exception;

    void setValue(String option, Value value) throws Exception;
}

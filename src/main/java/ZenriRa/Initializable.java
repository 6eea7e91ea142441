package ZenriRa;

/**
 * Receives each element the executor reads from a response.
 */
public interface Initializable {
    void addRow(Record record) throws MetadataException;
}

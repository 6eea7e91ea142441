package ZenriRa;

import java.util.ArrayList;

/**
 * Receives what a JSON parse finds: the element being read is the context's current item.
 */
public interface RecordHandler {
    void onRecords(ArrayList<Record> records);

    void onRecord(ConnectorProperties context) throws ItemException;
}

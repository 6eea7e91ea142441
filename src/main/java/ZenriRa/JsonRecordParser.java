package ZenriRa;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the elements at a path of a JSON text into records, handing each to the handler as the
 * context's current item.
 */
public class JsonRecordParser {
    private final ConnectorProperties context;
    private RecordHandler handler;
    private String path = "/json";
    private final ArrayList<Record> records = new ArrayList<>();

    public JsonRecordParser(ConnectorProperties context) {
        this.context = context;
    }

    public void setHandler(RecordHandler handler) {
        this.handler = handler;
    }

    /** Sets the path of the elements to read; the options and the flag are not used. */
    public void configure(Hashtable options, String path, boolean flag) {
        this.path = path;
    }

    public void parse(String json, String path) throws MetadataException {
        this.path = path;
        parse(json);
    }

    public void parse(String json) throws MetadataException {
        records.addAll(new FieldVisitor().read(json, path, null));
        if (handler != null) {
            try {
                for (Record record : records) {
                    context.setCurrentItem(record);
                    handler.onRecord(context);
                }
            } catch (MetadataException ex) {
                throw ex;
            } catch (ItemException ex) {
                throw ExceptionFactory.wrap(ex);
            }
            handler.onRecords(records);
        }
    }

    public ArrayList<Record> getRecords() {
        return records;
    }
}

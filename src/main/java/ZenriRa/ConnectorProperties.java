package ZenriRa;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The context one op runs in: the connection, the parsed query and the other objects it is handed,
 * its input record, the rows it writes, and the HTTP requests it asks for by request template
 * ("url", "requesttype", "postdata", "repeatElementXpath", ...).
 */
public class ConnectorProperties {
    private final Connection connection;
    private final Hashtable<String, Object> objects = new Hashtable<>();
    private final Record input = new Record();
    private final List<OutputRow> rows = new ArrayList<>();
    private OutputRow output = new OutputRow();
    private Record template;
    private Record currentItem;

    public ConnectorProperties(Connection connection) {
        this.connection = connection;
        objects.put("connection", connection);
    }

    /** An object the op is handed: "connection", "query", "pageprovider". */
    public Object get(String name) {
        return objects.get(name);
    }

    void put(String name, Object value) {
        objects.put(name, value);
    }

    /** An input value by name, without case; null when not given. */
    public String getInput(String name) {
        return input.getValue(name);
    }

    public Record getInputRecord() {
        return input;
    }

    public Record createRecord() {
        return new Record();
    }

    /** A setting as the request being sent, the input or the connection gives it. */
    public String getProperty(String name) {
        String value = template == null ? null : template.getValue(name);
        if (value == null) {
            value = input.getValue(name);
        }
        return value != null ? value : connection.getProperty(name);
    }

    /** The HTTP client of the connection. */
    public HttpClient getConnection() {
        return connection.getHttpClient();
    }

    public void putColumnValue(String name, String value) {
        output.put(name, value);
    }

    public OutputRow getOutput() {
        return output;
    }

    public void commitRow() {
        rows.add(output);
        output = new OutputRow();
    }

    /** Starts a new output row holding the given columns ("*" for all the op declares). */
    public void startRow(String columns) {
        output = new OutputRow();
    }

    List<OutputRow> getRows() {
        return rows;
    }

    /** The element a JSON parse is reading. */
    public Record getCurrentItem() {
        return currentItem;
    }

    void setCurrentItem(Record item) {
        currentItem = item;
    }

    public Record[] fetchRecords(FieldVisitor visitor, Record template) throws MetadataException {
        return request(visitor, template).toArray(new Record[0]);
    }

    public void executeRequest(FieldVisitor visitor, Record template, Initializable callback) throws MetadataException {
        for (Record record : request(visitor, template)) {
            callback.addRow(record);
        }
    }

    private List<Record> request(FieldVisitor visitor, Record template) throws MetadataException {
        HttpConnection http = new HttpConnection(getConnection(), ConfigParser.getTimeout(this));
        http.setUrl(template.getValue("url"));
        http.setMethod(ConfigUtil.defaultIfEmpty(template.getValue("requesttype"), "GET"));
        http.setContentType("application/json");
        http.setAccept("application/json");
        HttpRequest request = new HttpRequest(http);
        this.template = template;
        try {
            request.signIn(this);
        } finally {
            this.template = null;
        }
        if (!ConfigUtil.isEmpty(template.getValue("postdata"))) {
            request.setBody(template.getValue("postdata"));
        }
        try {
            return visitor.read(request.fetch().getContent(), template.getValue("repeatElementXpath"), template);
        } catch (MetadataException e) {
            if (e.getStatus() == 403 && ConfigUtil.toBoolean(template.getValue("ignoreForbiddenStatus"), false)) {
                return new ArrayList<>();
            }
            throw e;
        }
    }
}

package ZenriRa;

import java.util.ArrayList;

public class RecordStatusAction implements ColumnSource, RecordHandler {
    private ArrayList<String> processedIds = new ArrayList<String>();

    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        // Declared outside the try so the error path can pass on whatever response text was read.
        String sTemp = "";
        String sUri = AppKinds.buildBaseUrl(props.getInput("url"), props.getInput("GuestSpaceId"), "Kintone") + "records/status.json";
        HttpConnection cl = new HttpConnection(props.getConnection(), MetadataUtils.getHttpOptions(props));
        ResponseBuffer sink = new ResponseBuffer();
        cl.setUrl(sUri);
        cl.setContentType("application/json");
        cl.setAccept("application/json");

        AppKinds.applyAuthHeaders(props, cl);

        HttpRequest eq = new HttpRequest(cl);
        eq.setSink(sink);

        // AppId, RecordId and Action must be present before the body is built.
        if (Strings.isEmpty(props.getInput("appid")) || Strings.isEmpty(props.getInput("recordid")) || Strings.isEmpty(props.getInput("action"))) {
            throw ErrorBuilder.parameterError("AppId, RecordId and Action", "{0} parameter can not be null or empty.", new Object[]{"AppId, RecordId and Action"});
        }

        // Record ids and actions pair by position and must have equal counts.
        String[] recordIds = Strings.splitValues(props.getInput("recordid"), false, ',');
        String[] actions = Strings.splitValues(props.getInput("action"), false, ',');
        // Assignee and revision are optional and may be shorter. With recordid "1,2" and assignee
        // "u1", only the first record gets an assignee.
        String[] assignees = Strings.isEmpty(props.getInput("assignee")) ? new String[0] : Strings.splitValues(props.getInput("assignee"), false, ',');
        String[] revisions = Strings.isEmpty(props.getInput("revision")) ? new String[0] : Strings.splitValues(props.getInput("revision"), false, ',');

        if (recordIds.length != actions.length) {
            throw ErrorBuilder.error("'{0}' should have the same number of inputs", new Object[]{"RecordId and Action"});
        }

        for (int i = 0; i < recordIds.length; i++) {
            if (Strings.isEmpty(recordIds[i])) {
                throw ErrorBuilder.error("The value at position {1} for input '{0}' cannot be empty.", new Object[]{"RecordId", i + 1});
            }
            if (Strings.isEmpty(actions[i])) {
                throw ErrorBuilder.error("The value at position {1} for input '{0}' cannot be empty.", new Object[]{"Action", i + 1});
            }
        }

        JsonBuilder meta = new JsonBuilder();
        meta.setIndent(false);
        // App, id and revision are sent as JSON numbers, and action and assignee as strings.
        meta.put("/json/app", props.getInput("appid"), JsonValueType.NUMBER);
 
        for (int i = 0; i < recordIds.length; i++) {
            meta.put("/json/records[" + i + "]/id", recordIds[i], JsonValueType.NUMBER);
            meta.put("/json/records[" + i + "]/action", actions[i], JsonValueType.STRING);
          
            if (assignees.length > 0 && !Strings.isEmpty(((i < assignees.length) ? assignees[i] : ""))) {
            	meta.put("/json/records[" + i + "]/assignee", assignees[i], JsonValueType.STRING);
            }

            if (revisions.length > 0 && !Strings.isEmpty(((i < revisions.length) ? revisions[i] : ""))) {
            	meta.put("/json/records[" + i + "]/revision", revisions[i], JsonValueType.NUMBER);
            }        
        }

        try {
            eq.setBody(meta.toString());
            eq.send();
            sTemp = sink.getContent();

            JsonRecordReader sw = new JsonRecordReader(props);
            sw.setHandler(this);
            String contentType = eq.getContentType();
            // A missing content type is accepted; one without "json" is rejected.
            if (contentType != null && !contentType.contains("json")) {
                throw ExceptionFactory.create(ErrorCategory.DATA_SOURCE, 327685,
                        "Invalid JSON markup. Expected json, but instead found [{0}].", contentType);
            }
            sw.parse(sTemp, "json/records");
        } catch (Exception e) {
            // A failure row with Success=false is sent before the API exception is raised.
            props.setOutput("Success", "false");
            // send response to stream
            props.sendRow();
            AppKinds.throwApiException(sTemp, eq.getStatus(), e);
        } finally {
            eq.close();
        }

        // Output the id and revision of each processed record.
        props.setColumns("*");

        // Each entry was stored as "id|revision" and is split back into its two outputs.
        for (String id : processedIds) {
            props.setOutput("Id", Strings.split(id, "|")[0]);
            props.setOutput("Revision", Strings.split(id, "|")[1]);
            props.setOutput("Success", "true");
            props.sendRow();
        }
    }

    @Override
    public String getDescription() {
        //use an empty strings because we are not using this
        return "";
    }

    @Override
    public void onRecords(ArrayList<Record> list) {

    }

    @Override
    public void onRecord(ConnectorProperties props) throws ItemException {
        // Called for each element under json/records while parsing; the pair is kept for output
        // after the request completes.
        processedIds.add(props.getCurrentItem().getValue("id") + "|" + props.getCurrentItem().getValue("revision"));
    }
}

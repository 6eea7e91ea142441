/*
 * Changes the workflow status of one or more Kintone records with a PUT to the app's
 * records/status.json endpoint, then emits one row per updated record. execute validates the
 * comma-separated inputs, builds a JSON body with one entry per record id, sends it, and parses
 * the response's records with itself as the handler. Each onRecord call stores id|revision in
 * processedIds, which execute then splits into Id and Revision columns marked Success true. On
 * failure it commits a single row with Success false before passing the error to
 * AppKinds.throwApiException.
 */
package ZenriRa;

import java.util.ArrayList;

public class RecordStatusAction implements ColumnSource, RecordHandler {
    /**
     * Entries have the form id|revision. onRecord adds them during parsing, and execute reads them
     * afterward.
     */
    private ArrayList<String> processedIds = new ArrayList<String>();

    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        // The error path passes on the response text the sink holds.
        String response = "";
        String url = AppKinds.buildBaseUrl(props.getInput("url"), props.getInput("GuestSpaceId"), "Kintone") + "records/status.json";
        HttpConnection http = new HttpConnection(props.getConnection(), ConfigParser.getTimeout(props));
        ResponseBuffer sink = new ResponseBuffer();
        http.setUrl(url);
        http.setContentType("application/json");
        http.setAccept("application/json");
        http.setMethod("PUT");

        HttpRequest request = new HttpRequest(http);
        request.signIn(props);
        request.setSink(sink);

        // Inputs are checked after the request has been set up but before anything is sent.
        if (ConfigUtil.isEmpty(props.getInput("appid")) || ConfigUtil.isEmpty(props.getInput("recordid")) || ConfigUtil.isEmpty(props.getInput("action"))) {
            throw ErrorBuilder.forParameter("AppId, RecordId and Action", "{0} parameter can not be null or empty.", new Object[]{"AppId, RecordId and Action"});
        }

        // Record ids and actions pair by position, so their counts must match. For example, 5,6
        // with a single action fails the check below.
        String[] recordIds = ConfigUtil.splitValues(props.getInput("recordid"), false, ",");
        String[] actions = ConfigUtil.splitValues(props.getInput("action"), false, ",");
        // Assignee and revision are optional. If a list is shorter than the record list, the later
        // records simply omit that field: assignee u1 with three records sets it only on the
        // first.
        String[] assignees = ConfigUtil.isEmpty(props.getInput("assignee")) ? new String[0] : ConfigUtil.splitValues(props.getInput("assignee"), false, ",");
        String[] revisions = ConfigUtil.isEmpty(props.getInput("revision")) ? new String[0] : ConfigUtil.splitValues(props.getInput("revision"), false, ",");

        if (recordIds.length != actions.length) {
            throw ErrorBuilder.error("'{0}' should have the same number of inputs", new Object[]{"RecordId and Action"});
        }

        for (int i = 0; i < recordIds.length; i++) {
            if (ConfigUtil.isEmpty(recordIds[i])) {
                throw ErrorBuilder.error("The value at position {1} for input '{0}' cannot be empty.", new Object[]{"RecordId", i + 1});
            }
            if (ConfigUtil.isEmpty(actions[i])) {
                throw ErrorBuilder.error("The value at position {1} for input '{0}' cannot be empty.", new Object[]{"Action", i + 1});
            }
        }

        JsonBuilder body = new JsonBuilder();
        body.setIndent(false);
        // The app and record ids are written as JSON numbers, action and assignee as strings, and
        // revision as a number.
        body.put("/json/app", props.getInput("appid"), NodeType.NUMBER);
 
        for (int i = 0; i < recordIds.length; i++) {
            body.put("/json/records[" + i + "]/id", recordIds[i], NodeType.NUMBER);
            body.put("/json/records[" + i + "]/action", actions[i], NodeType.STRING);
          
            if (assignees.length > 0 && !ConfigUtil.isEmpty(((i < assignees.length) ? assignees[i] : ""))) {
            	body.put("/json/records[" + i + "]/assignee", assignees[i], NodeType.STRING);
            }

            if (revisions.length > 0 && !ConfigUtil.isEmpty(((i < revisions.length) ? revisions[i] : ""))) {
            	body.put("/json/records[" + i + "]/revision", revisions[i], NodeType.NUMBER);
            }        
        }

        try {
            request.setBody(body.toString());
            request.fetch();
            response = sink.getContent();

            JsonRecordParser parser = new JsonRecordParser(props);
            parser.setHandler(this);
            String contentType = request.getContentType();
            // A missing content type is accepted; one that is present but does not contain json
            // raises an error before parsing.
            if (contentType != null && !contentType.contains("json")) {
                throw ErrorBuilder.create(327685, ErrorCategory.DATA_SOURCE,
                        "Invalid JSON markup. Expected json, but instead found [{0}].", new Object[]{contentType});
            }
            // The parser calls onRecord for each entry under json/records, which fills
            // processedIds.
            parser.parse(response, "json/records");
        } catch (Exception e) {
            // On any failure, a single row with Success false is committed before the error is
            // passed on with the response text and status.
            props.putColumnValue("Success", "false");
            // send response to stream
            props.commitRow();
            AppKinds.throwApiException(sink.getContent(), request.getStatus(), e);
        } finally {
            // The request is closed on both the success and failure paths.
            request.close();
        }

        // Output the id and revision of each processed record.
        props.startRow("*");

        for (String id : processedIds) {
            // Each entry is split at |, so 5|12 gives Id 5 and Revision 12.
            props.putColumnValue("Id", ConfigUtil.split(id, "|")[0]);
            props.putColumnValue("Revision", ConfigUtil.split(id, "|")[1]);
            props.putColumnValue("Success", "true");
            props.commitRow();
        }
    }

    /**
     * Returns an empty string.
     */
    @Override
    public String prepare() {
        //use an empty strings because we are not using this
        return "";
    }

    @Override
    public void onRecords(ArrayList<Record> list) {

    }

    @Override
    public void onRecord(ConnectorProperties props) throws ItemException {
        // The id and revision are joined with | so that execute can split them back into separate
        // columns.
        processedIds.add(props.getCurrentItem().getValue("id") + "|" + props.getCurrentItem().getValue("revision"));
    }
}

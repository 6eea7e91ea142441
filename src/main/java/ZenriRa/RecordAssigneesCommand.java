/*
 * Sends a PUT that replaces a record's assignees and then emits a one-row result. It first checks
 * that the appid, recordid and assignees inputs are non-empty. The JSON body carries app, id, the
 * comma-split assignees and an optional revision. The JSON reply is parsed so that onRecord stores
 * the returned revision, which the success row then reports.
 */
package ZenriRa;

import java.util.ArrayList;

/**
 * Sets the assignees of a Kintone record.
 *
 */
public class RecordAssigneesCommand implements ColumnSource, RecordHandler {

  /**
   * Set by onRecord during parsing; it stays empty when the reply yields no record, so the
   * Revision column is then empty.
   */
  String revision = "";
  @Override
  public void execute(ConnectorProperties cprops) throws MetadataException {
    final String APPID = "appid";
    if(ConfigUtil.isEmpty(cprops.getInput(APPID))) {
      throw ErrorBuilder.forParameter("AppId", "{0} parameter can not be null or empty.", new Object[]{"AppId"});
    }

    final String RECORDID = "recordid";
    if(ConfigUtil.isEmpty(cprops.getInput(RECORDID))) {
      throw ErrorBuilder.forParameter("RecordId", "{0} parameter can not be null or empty.", new Object[]{"RecordId"});
    }

    final String ASSIGNEES = "assignees";
    if(ConfigUtil.isEmpty(cprops.getInput(ASSIGNEES))) {
      throw ErrorBuilder.forParameter("Assignees", "{0} parameter can not be null or empty.", new Object[]{"Assignees"});
    }

    String url = AppKinds.buildBaseUrl(cprops.getInput("url"), cprops.getInput("GuestSpaceId"), "Kintone") + "record/assignees.json";
    final HttpConnection http = new HttpConnection(cprops.getConnection(), ConfigParser.getTimeout(cprops));
    final ResponseBuffer sink = new ResponseBuffer();
    http.setUrl(url);
    http.setContentType("application/json");
    http.setAccept("application/json");
    http.setMethod("PUT");

    final HttpRequest request = new HttpRequest(http);
    request.signIn(cprops);
    request.setSink(sink);

    JsonBuilder jsonTemplate = new JsonBuilder();
    jsonTemplate.setIndent(false);
    jsonTemplate.put("/json/app", cprops.getInput(APPID), NodeType.NUMBER);
    jsonTemplate.put("/json/id", cprops.getInput(RECORDID), NodeType.NUMBER);
    // Example: assignees "u1,u2" becomes assignees[0]="u1" and assignees[1]="u2" in the body.
    String[] assignees = ConfigUtil.splitValues(cprops.getInput(ASSIGNEES), false, ",");
    for (int i = 0; i < assignees.length; i++) {
      jsonTemplate.put("/json/assignees[" + i + "]", assignees[i], NodeType.STRING);
    }
    if(!ConfigUtil.isEmpty(cprops.getInput("revision"))) {
      jsonTemplate.put("/json/revision", cprops.getInput("revision"), NodeType.NUMBER);
    }

    try
    {
      request.setBody(jsonTemplate.toString());
      request.fetch();
      String response = sink.getContent();

      JsonRecordParser parser = new JsonRecordParser(cprops);
      parser.setHandler(this);

      String contentType = request.getContentType();
      // A missing content type goes through to the parser; only a declared non-JSON type is
      // rejected.
      if(contentType != null && !contentType.contains("json"))
      {
        throw ErrorBuilder.create(327685, ErrorCategory.DATA_SOURCE, "Invalid JSON markup. Expected json, but instead found [{0}].", new Object[]{contentType});
      }
      parser.parse(response, "/json");
    }
    catch (Exception ex)
    {
      // On any failure, the content-type check included, a row with Success false is committed
      // before throwApiException receives the raw reply and the HTTP status.
      cprops.putColumnValue("Success", "false");
      cprops.commitRow();
      AppKinds.throwApiException(sink.getContent(), request.getStatus(), ex);
    }
    finally
    {
      // The request is closed on both success and failure.
      request.close();
    }

    cprops.startRow("*");
    cprops.putColumnValue("Revision", revision);	  
    cprops.putColumnValue("Success", "true");
    cprops.commitRow();
  }

  @Override
  public String prepare() {
    return "";
  }

  @Override
  public void onRecords(ArrayList<Record> columns) {
    return;
  }

  @Override
  public void onRecord(ConnectorProperties cprops) throws MetadataException {
    // Called by the parser for each parsed record, so a later record overwrites the revision
    // stored by an earlier one.
    revision = cprops.getCurrentItem().getValue("revision");
  }
}

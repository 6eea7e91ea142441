package ZenriRa;

import java.util.ArrayList;

/**
 * Sets the assignees of a Kintone record.
 *
 */
public class RecordAssigneesCommand implements ColumnSource, RecordHandler {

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
    final HttpConnection request = new HttpConnection(cprops.getConnection(), ConfigParser.getTimeout(cprops));
    final ResponseBuffer rResult = new ResponseBuffer();
    request.setUrl(url);
    request.setContentType("application/json");
    request.setAccept("application/json");
    request.setMethod("PUT");

    final HttpRequest rqp = new HttpRequest(request);
    rqp.signIn(cprops);
    rqp.setSink(rResult);

    JsonBuilder jsonTemplate = new JsonBuilder();
    jsonTemplate.setIndent(false);
    jsonTemplate.put("/json/app", cprops.getInput(APPID), NodeType.NUMBER);
    jsonTemplate.put("/json/id", cprops.getInput(RECORDID), NodeType.NUMBER);
    String[] assignees = ConfigUtil.splitValues(cprops.getInput(ASSIGNEES), false, ",");
    for (int i = 0; i < assignees.length; i++) {
      jsonTemplate.put("/json/assignees[" + i + "]", assignees[i], NodeType.STRING);
    }
    if(!ConfigUtil.isEmpty(cprops.getInput("revision"))) {
      jsonTemplate.put("/json/revision", cprops.getInput("revision"), NodeType.NUMBER);
    }

    try
    {
      rqp.setBody(jsonTemplate.toString());
      rqp.fetch();
      String url2 = rResult.getContent();

      JsonRecordParser ph = new JsonRecordParser(cprops);
      ph.setHandler(this);

      String jsonApp = rqp.getContentType();
      if(jsonApp != null && !jsonApp.contains("json"))
      {
        throw ErrorBuilder.create(327685, ErrorCategory.DATA_SOURCE, "Invalid JSON markup. Expected json, but instead found [{0}].", new Object[]{jsonApp});
      }
      ph.parse(url2, "/json");
    }
    catch (Exception ex)
    {
      cprops.putColumnValue("Success", "false");
      cprops.commitRow();
      AppKinds.throwApiException(rResult.getContent(), rqp.getStatus(), ex);
    }
    finally
    {
      rqp.close();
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
    revision = cprops.getCurrentItem().getValue("revision");
  }
}

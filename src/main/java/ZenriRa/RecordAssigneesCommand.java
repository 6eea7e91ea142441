package ZenriRa;

import java.util.ArrayList;

/**
 * Sets the assignees of a Kintone record.
 *
 */
public class RecordAssigneesCommand implements ColumnSource, RowHandler {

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

    String url = KintoneRequestUtil.buildApiUrl(cprops.getInput("url"), cprops.getInput("GuestSpaceId"), "Kintone") + "record/assignees.json";
    final HttpRequestSettings request = new HttpRequestSettings(cprops.getContext(), ConfigParser.getHttpSettings(cprops));
    final ResponseBuffer rResult = new ResponseBuffer();
    KintoneRequestUtil.applyAuth(cprops, request);
    request.setUrl(url);
    request.setContentType("application/json");
    request.setAccept("application/json");

    final HttpCall rqp = new HttpCall(request);
    rqp.setResponseBuffer(rResult);

    StringBuilder jsonTemplate = new StringBuilder();
    jsonTemplate.append("{");
    jsonTemplate.append("\"app\":").append(cprops.getInput(APPID)).append(",");
    jsonTemplate.append("\"id\":").append(cprops.getInput(RECORDID)).append(",");
    jsonTemplate.append("\"assignees\":").append("[\"" + cprops.getInput(ASSIGNEES).replace(",", "\",\"") + "\"]");
    if(!ConfigUtil.isEmpty(cprops.getInput("revision"))) {
      jsonTemplate.append(",").append("\"revision\":").append(cprops.getInput("revision"));
    }
    jsonTemplate.append("}");

    try
    {
      rqp.setBody(jsonTemplate.toString());
      rqp.execute();
      String url2 = rResult.getText();

      JsonResponseParser ph = new JsonResponseParser(cprops);
      ph.setHandler(this);

      String jsonApp = rqp.getContentType();
      if(jsonApp != null && !jsonApp.contains("json"))
      {
        throw SourceErrors.create(ErrorCategory.DATA_SOURCE, 327685, "Invalid JSON markup. Expected json, but instead found [{0}].", jsonApp);
      }
      ph.parse(url2, "/json");
    }
    catch (Exception ex)
    {
      cprops.setOutput("Success", "false");
      cprops.flushRow();
      KintoneRequestUtil.handleError(rResult.getText(), rqp.getStatus(), ex);
    }
    finally
    {
      rqp.close();
    }

    cprops.startRow("*");
    cprops.setOutput("Revision", revision);	  
    cprops.setOutput("Success", "true");
    cprops.flushRow();
  }

  @Override
  public String getTableName() {
    return "";
  }

  @Override
  public void addColumns(ArrayList<Record> columns) {
    return;
  }

  @Override
  public void onRow(ConnectorProperties cprops) throws MetadataException {
    revision = cprops.getResponse().get("revision");
  }
}

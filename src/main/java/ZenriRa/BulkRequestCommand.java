/*
 * Sends insert, update or upsert requests for a parsed statement and turns the answers into result
 * rows. execute prepares the request bodies and sends them one by one through the shared request
 * template, and the context calls back addRow for each answered record. onRecord merges per-row
 * field values that addRow later splits. Results gathered in batch mode become a batch result set;
 * otherwise the rows are written as the response.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class BulkRequestCommand extends KintoneQueryHandler implements Initializable, ColumnSource, RecordHandler {
  private boolean isUpdate;
  public BulkRequestCommand() {
    super();
    this.isUpdate = false;
  }
  @Override
  public void execute(ConnectorProperties props) throws MetadataException {
    this.init(props);
    this.batchMode = ConfigParser.isBatch(this.query.getSql());
    this.isUpdate = this.query.getUpdate() != null || this.query.getUpsert() != null;
    this.statement.setQuoted(this.batchMode);
    // Comments and Space have no many-row endpoint: a batch sends each row alone, and the id the
    // answer gives is the row's result.
    if (this.batchMode && this.queryConfig.previewRecordsPath == null) {
      this.batchSize = 1;
    }
    // A batch with more than one row per request uses the many-row path. Otherwise updates use
    // previewPath and inserts use recordPath; for example, a batch whose many-row path is null
    // ends up here with batchSize 1.
    String resource = this.batchMode && this.batchSize > 1 ? this.queryConfig.previewRecordsPath : this.isUpdate ? this.queryConfig.previewPath : this.queryConfig.recordPath;
    // UPDATE and UPSERT both go out as PUT; everything else uses POST.
    this.httpMethod = this.isUpdate ? "PUT" : "POST";
    String requestUrl = this.buildUrl(this.tableName, resource);
    this.initValueMap();
    ArrayList bodies = this.execute(this.query.getType().name());
    this.parseGeneratedKeys(this, props, bodies);
    this.requestTemplate.setValue("isBulk", ConfigUtil.booleanToString(this.batchMode));
    this.requestTemplate.setValue("url", requestUrl);
    this.requestTemplate.setValue("requesttype", this.httpMethod);
    // Batch answers are read per record when a subtable is set or the statement updates; otherwise
    // the root and its errors element are read.
    this.requestTemplate.setValue("repeatElementXpath", this.batchMode && (!ConfigUtil.isBlank(this.queryConfig.subtableCode) || this.isUpdate) ? "/json/records" : "/json;/json/errors");
    if (this.batchMode && ConfigUtil.isEqual(this.tableName, "FormFields")) {
      this.requestTemplate.setValue("isFormFieldsTable", "true");
    }
    // The try wraps the whole loop, so the first failing request stops the remaining bodies. In
    // batch mode the failure becomes an error result row; otherwise only IgnorableException is
    // swallowed.
    try {
      Iterator iter = bodies.iterator();
      while (iter.hasNext()) {
        String body = (String)iter.next();
        this.requestTemplate.setValue("postdata", body);
        this.context.executeRequest(new FieldVisitor(), this.requestTemplate, this);
      }
    }
    catch (MetadataException mdex) {
      if (this.batchMode) {
        this.addErrorResult(this.results, ConfigUtil.getMessage(mdex));
      }
      else if (!(mdex instanceof IgnorableException)) {
        throw mdex;
      }
    }
    if (this.results.size() > 0) {
      Column[] columns = null;
      // Dynamic tables and one-row-per-request batches report id, revision, success and error
      // columns. FormFields reports app id and code, and other tables pass null columns.
      if (this.queryConfig.isDynamic || this.batchSize == 1) {
        columns = new Column[] { new Column("recordid", 4, 30), new Column("revisionid", 4, 30), new Column("success", 12, 5), new Column("ErrorMessage", 12, 2000) };
      }
      else if (ConfigUtil.isEqual(this.tableName, "FormFields")) {
        columns = new Column[] { new Column("appid", 4, 30), new Column("code", 12, 30) };
      }
      this.resultKey = this.query.getSelect().toSql();
      ConfigParser.setBatchResult(columns, this.dataSource, this.results);
    }
    else {
      this.writeResponse();
    }
  }

  @Override
  public void addRow(Record record) throws MetadataException {
    if (this.batchMode && this.batchSize == 1) {
      Record row = this.context.createRecord();
      row.setValue("recordid", record.getValue("id"));
      row.setValue("success", "true");
      this.results.add(row);
    }
    else if (this.batchMode) {
      this.addResults(record);
    }
    else if (this.queryConfig.isDynamic) {
      // Non-batch dynamic results also publish the id and revision as current column values.
      this.context.putColumnValue("recordid", record.getValue("id"));
      this.context.putColumnValue("revisionid", record.getValue("revision"));
      this.resultRows.add(record);
    }
    else if (ConfigUtil.isEqual(this.tableName, "FormFields")) {
      // one result row per comma-separated field code written, the one an UPDATE's WHERE names, or
      // else each field of the properties sent (SET Properties, whose keys are the codes)
      Iterable<String> sent = () -> JsonBuilder.parse(this.requestTemplate.getValue("postdata")).path("properties").fieldNames();
      // Example: a code value "a,b" gives two rows, a and b, each with the same appid.
      String[] fieldCodes = ConfigUtil.splitValues(ConfigUtil.defaultIfEmpty(ConfigUtil.defaultIfEmpty(this.fieldValues.get("code"), this.statement.getCursor()), String.join(",", sent)), true, ",");
      for (int i = 0; i < fieldCodes.length; ++i) {
        Record rcd = RecordFactory.create();
        rcd.setAppendable(true);
        rcd.setValue("code", fieldCodes[i]);
        rcd.setValue("appid", this.fieldValues.get("appid"));
        this.resultRows.add(rcd);
      }
    }
    else {
      this.resultRows.add(record);
    }
  }

  @Override
  public String prepare() {
    return null;
  }

  @Override
  public void onRecord(ConnectorProperties props) throws MetadataException {
    // Merges the current item into fieldValues by appending each differing, non-blank value after
    // a comma, so code "a" then "b" becomes "a,b". Only keys already present are updated.
    Enumeration keys = this.fieldValues.keys();
    while (keys.hasMoreElements()) {
      String colName = (String)keys.nextElement();
      String curValue = this.fieldValues.get(colName);
      String newValue = props.getCurrentItem().getValue(colName);
      if (!ConfigUtil.isEqual(curValue, newValue) && !ConfigUtil.isBlank(newValue)) {
        this.fieldValues.put(colName, curValue + "," + newValue);
      }
    }
  }

  @Override
  public void onRecords(ArrayList<Record> resultRows) {
  }
}

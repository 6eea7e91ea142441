/*
 * Fetches one page of rows for a query through the request executor and hands back a token for the
 * next page. execute configures the shared request template, either from scratch or from a
 * rows@next token, and then runs the request with this object as the row sink. addRow normalizes
 * each record and buffers it, expanding subtable and process-state records into several rows.
 * flushPage writes the buffer to the output and registers the next token with the PageProvider.
 * Paging uses either a server cursor opened by POST, tracked by remaining row count, or an offset
 * rewritten into the query text or JSON.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class RecordPager extends KintoneQueryHandler implements Initializable, ColumnSource {

    /**
     * Filled from resolveAppId after request setup and written into each row's appid in dynamic
     * mode.
     */
    private String appIdValue = "";
    private String recordId = "";
    /**
     * Request body. On a continuation it is the token's first part, with the offset rewritten
     * outside cursor mode; in cursor mode it becomes the cursor id JSON.
     */
    private String postData = "";
    /**
     * Offset of this page as text; it stays 0 on a first page without a query offset and is added
     * to the step when the next token is built.
     */
    private String nextOffset = "0";

    private String cursorId;
    /**
     * Rows counted for the current page and reset by flushPage; with a parent table it counts
     * distinct parent keys instead of records.
     */
    private int rowCount = 0;
    /**
     * Remaining rows in cursor mode: the server total on the first page, then the count carried in
     * the token, for example 1200 and then 700 after a 500-row page.
     */
    private int totalCount = 0;
    private boolean useCursor = false;
    private java.util.Vector textColumnIndexes = null;
    /**
     * Output rows buffered during a request and written by flushPage.
     */
    private java.util.Vector<Record> pendingRows = new java.util.Vector<Record>();
    private ArrayList<String> assigneeColumns = new ArrayList<String>();
    /**
     * Lower-cased parent key of the previous record, so a parent is counted only when the key
     * changes.
     */
    private String lastKey;
    private String parentKeyColumn;
    private boolean hasParentTable;
    /**
     * Kept for the life of this object so uniqueName sees every app name already aliased.
     */
    private Hashtable aliasCache = new Hashtable();
    Hashtable pageParams;
    PageProvider pageProvider;
    private java.util.HashMap columnMap = null;
    private java.util.Hashtable columnValues = new java.util.Hashtable();
    private boolean isSubtable;
    boolean useAppNameAlias;
    private String childColumns = "";
    /**
     * Map each output column to its source field for the first subtable row, and to a template
     * containing {i} for the later rows.
     */
    Hashtable<String, String> firstRowColumns = new Hashtable<String, String>();
    Hashtable<String, String> otherRowColumns = new Hashtable<String, String>();
    /**
     * Set in execute; -1 only before that.
     */
    private int pageLimit = -1;
    private String itemUrlPrefix = null;
 
    /**
     * Set by isCountRecord from the COUNT projection's alias.
     */
    private String countColumnName = null;
    private String requestUrl = "";

    /**
     * init must run first, since every later step reads the connection, template, statement and
     * query it prepares.
     */
    @Override
    public void execute(ConnectorProperties properties) throws MetadataException {
        init(properties);

        useAppNameAlias = ConfigUtil.equalsIgnoreCase(this.connection.getProperty("TableNameMode"), "AppId");

        this.pageProvider = (PageProvider) properties.get("pageprovider");
        // Cursor paging applies only to dynamic queries with usecursor set, and setUseAll passes
        // the same choice to the statement.
        this.useCursor = (ConfigUtil.toBoolean(requestTemplate.getValue("usecursor"), false) && queryConfig.isDynamic);
        statement.setUseAll(this.useCursor);
        // The page size is clamped to the configured maximum. With a maximum of 500, a requested
        // 1000, 0 or a negative value all give 500, while 200 stays 200.
        this.pageLimit = ConfigUtil.toInt(pageSize, queryConfig.pageSize.intValue());
        if (this.pageLimit <= 0 || this.pageLimit > queryConfig.pageSize.intValue()) {
            this.pageLimit = queryConfig.pageSize.intValue();
        }
        statement.setLimit(this.pageLimit);

        // Subtable queries get a parent id column named after the ParentTable setting plus Id,
        // which addRow uses to count parents.
        this.hasParentTable = (!ConfigUtil.isEmpty(queryConfig.subtableCode));
        if (this.hasParentTable) {
            this.parentKeyColumn = (appSettings.getProperty("ParentTable") + "Id");
        }

        // A continuation token restores the state. Its second part is the next offset, or in
        // cursor mode the remaining row count.
        if (!ConfigUtil.isEmpty(context.getInput("rows@next"))) {
            String[] offsetParts = ConfigUtil.split(context.getInput("rows@next"), "|");
            this.nextOffset = offsetParts[1];

            this.postData = (this.useCursor ? offsetParts[0] : applyOffset(offsetParts[0], offsetParts[1]));
            if (!queryConfig.isDynamic) {
                statement.build();
            }
            if (this.useCursor) {
                this.totalCount = ConfigUtil.toInt(offsetParts[1], 0);
            }
        } else {
            resolveAppId();
            postData = statement.build();
            // A first page uses the query's own offset as the base for the next token.
            int rowIndex = query.getPaging().getOffset();
            if (rowIndex > 0) {
                this.nextOffset = ConfigUtil.intToString(rowIndex);
            }
        }
        this.pageParams = statement.getParams();
        // The app path is used unless preview is allowed, which switches to the list path.
        if (!statement.isPreviewAllowed()) {
            requestUrl = buildUrl(tableName, queryConfig.appPath);
        } else {
            requestUrl = buildUrl(tableName, queryConfig.listPath);
        }
        requestTemplate.setValue("url", requestUrl);

        if (this.useCursor) {
            createCursor();

            // A COUNT query needs only the cursor's total. The cursor is dropped and one row
            // holding totalCount is written, with no page fetched and no next token.
            if (isCountRecord(query.getSelect().getProjections().get(0))) {
                deleteCursor();

                context.putColumnValue(countColumnName, ConfigUtil.intToString(totalCount));
                context.commitRow();
                return;
            }
        }
        requestTemplate.setValue("postdata", postData);
        requestTemplate.setValue("repeatElementXpath", queryConfig.rootPath);
        requestTemplate.setValue("subrepeatelement", queryConfig.subRootPath);
        requestTemplate.setValue("isdynamic", queryConfig.isDynamic + "");
        requestTemplate.setValue("offset", query.getPaging().getOffset() + "");
        requestTemplate.setValue("requesttype", "GET");
        requestTemplate.setValue("query:tablename", tableName);
        requestTemplate.setValue("IsSubtable", this.hasParentTable ? "true" : "false");
        // Forbidden responses are tolerated only for these three tables.
        requestTemplate.setValue("ignoreForbiddenStatus", (ConfigUtil.equalsIgnoreCase(this.tableName, "comments") || 
                                                ConfigUtil.equalsIgnoreCase(this.tableName, "space") || 
                                                ConfigUtil.equalsIgnoreCase(this.tableName, "spacemembers")) + "");
        // In this mode each source record is expanded into several rows by addSubtableRows.
        if (ConfigUtil.toBoolean(appSettings.getProperty("other:isSubtable"), false)) {
            requestTemplate.setValue("IsSubtable", "true");
            isSubtable = true;
            this.childColumns = appSettings.getProperty("other:childColumns");
            for (Column column : this.fieldList.getColumns()) {
                //找到第一行字段，也就是指定包含子表字段名第一个值的列。           
                String firstRowColumnName = column.getProperty("other:firstRowColumnName");
                //找到非第一行字段，也就是指定包含子表字段名第后续值的列。  
                String otherRowColumnName = column.getProperty("other:otherRowColumnName");     
                
                if (!ConfigUtil.isEmpty(firstRowColumnName)){
                        firstRowColumns.put(column.getName(), firstRowColumnName);
                        otherRowColumns.put(column.getName(), otherRowColumnName);
                }               
            }            
        }

        try {
            // Base for the itemurl column of apps rows: the connection url joined with /k/, then
            // an app id appended in addRow.
            itemUrlPrefix = ConfigUtil.joinUrl(url, "/k/");
        } catch (Exception e) {
            throw ExceptionFactory.wrap(e);
        }

        collectFieldNames();
        if (ConfigUtil.equalsIgnoreCase(this.tableName, "ProcessManagement")) {
            // The states as JSON text, for the assignee entities of each state.
            requestTemplate.setValue("aggregatexpaths#", "/json/states");
            requestTemplate.setValue("aggregatenames#", "states");
        }
        // The app and record parameters are read from pageParams, which were taken from the
        // statement after it was built.
        appIdValue = resolveAppId() + "";
        this.recordId = pageParams.containsKey("record") ? (String) pageParams.get("record") : "";
        collectAssigneeColumns();
        // With token auth the Apps table is fetched one listed app id at a time. Each request is
        // flushed on its own, so each may register its own next-page token.
        if (ConfigUtil.equalsIgnoreCase(this.tableName, "Apps") && this.apiTokenAuth) {
            for (String app : ConfigUtil.split(this.connection.getProperty("AppId"), ",")) {
                requestTemplate.setValue("isAppIdRequest", "true");
                requestTemplate.setValue("url", buildUrl(this.tableName, queryConfig.listPath) + "?id=" + app);
                context.executeRequest(new FieldVisitor(), requestTemplate, this);
                flushPage();
            }
        } else {
            context.executeRequest(new FieldVisitor(), requestTemplate, this);
            flushPage();
        }
    }

    /**
     * Only a first page opens a cursor, by POST, and the first response record gives the total and
     * the id. The body then becomes an id JSON object, which later GET pages and deleteCursor
     * send; continuation pages already carry that body in the token. An empty response makes
     * cursor[0] fail.
     */
    private void createCursor() throws MetadataException {       
        requestTemplate.setValue("postdata", postData);

        if (ConfigUtil.isEmpty(context.getInput("rows@next"))) {
            requestTemplate.setValue("requesttype", "POST");
            Record[] cursor = context.fetchRecords(new FieldVisitor(), requestTemplate);
            this.totalCount = ConfigUtil.toInt(cursor[0].getValue("totalCount"), 0);
            this.cursorId = cursor[0].getValue("id");

            JsonBuilder json = new JsonBuilder();
            json.put("/json/id", this.cursorId, NodeType.STRING);
            this.postData = json.toString();
        }
    }

    /**
     * Collects status-assignee columns marked as collections; addRow flattens the first entry of
     * each into separate code and name columns.
     */
    private void collectAssigneeColumns() throws MetadataException {
        for (Column column : this.fieldList.getColumns()) {
            if ((ConfigUtil.equalsIgnoreCase(column.getProperty("other:internaldatatype"), "STATUS_ASSIGNEE")) && ConfigUtil.toBoolean(column.getProperty("other:iscollection"), false)) {
                this.assigneeColumns.add(column.getName());
            }
        }
    }

    
    /**
     * Rows are written in arrival order, each with its own column index map.
     */
    private void flushPage() throws MetadataException {
                
        for (int i = 0; i < pendingRows.size(); i++) {
            Record record = pendingRows.get(i);
            context.getOutput().setColumns(record.getColumnIndexes());
            context.getOutput().setValues(record.getValues());
            context.commitRow();
        }
        StringBuilder buffer = new StringBuilder(postData);
        buffer.append("|");

        // the next page token is "<postdata>|<remaining or offset>[|<url>]"
        if (this.useCursor) {
            // For example, a total of 1200 with 500 rows read gives a token ending in |700|url,
            // and the next run starts from 700 remaining. No token is added once nothing remains.
            if (this.totalCount - this.rowCount > 0) {
                pageProvider.addPage(buffer.append(this.totalCount - this.rowCount).append("|").append(requestUrl).toString());
            }
        } else if (ConfigUtil.toBoolean(appSettings.getProperty("other:supportsPagination"), true)
                && this.rowCount >= this.pageLimit && !statement.isIndexed()) {
            // The next page is requested only when this page was full and the query has no own
            // limit. With a parent table, rowCount counts parents, so the step is the page size.
            // For example, offset 500 plus a step of 500 gives 1000.
            int step = this.hasParentTable ? this.pageLimit : this.rowCount;
            pageProvider.addPage(buffer.append(step + ConfigUtil.toInt(nextOffset, 0)).toString());
        }
        // Reset so the next request in the Apps loop starts a fresh page.
        pendingRows.clear();       
        this.rowCount = 0;
    }

    /**
     * Called for each record the request executor parses, with this object passed as the sink.
     */
    @Override
    public void addRow(Record record) throws MetadataException {
       // Records are counted before any filtering below, so skipped rows still count toward a full
       // page.
       if (this.hasParentTable) {
            // Parents are counted on key change only, so ids a, a, b count as 2; this relies on
            // the rows of one parent arriving together.
            String parentId = record.getValue(this.parentKeyColumn).toLowerCase();

            if (!ConfigUtil.equalsIgnoreCase(this.lastKey, parentId)) {
                this.rowCount += 1;
                this.lastKey = parentId;
            }
        } else {
            // The first record's column map is renamed by internal column names once and then
            // kept.
            if (this.columnMap == null) {
                ConfigParser.mapColumnNames(record.getColumnIndexes(), this.fieldList, "other:internalcolumnname");
                this.columnMap = record.getColumnIndexes();
            }

            ConfigParser.collectValues(record.getColumnIndexes(), record.getValues(), this.columnValues);
            this.rowCount += 1;
        }
        java.util.Vector colVals = record.getValues();
        java.util.HashMap colNames = record.getColumnIndexes();
        // This reads as: no parent table, or a non-empty id. With a parent table, rows without an
        // id produce no output.
        if ((!this.hasParentTable) || (!ConfigUtil.isEmpty(record.getValue("id"))) && (this.hasParentTable)) {
            int index;
            for (int i = 0; i < this.timeFieldNames.size(); i++) {
                if (colNames.containsKey(this.timeFieldNames.get(i))) {
                    index = ((Integer) colNames.get(this.timeFieldNames.get(i))).intValue();
                    String timeValue = (String) colVals.get(index);
                    // Times of the form HH:mm gain seconds, so 09:30 becomes 09:30:00.
                    if ((colNames.containsKey(this.timeFieldNames.get(i))) && (!ConfigUtil.isEmpty(timeValue)) && (timeValue.length() == 5)) {
                        colVals.set(index, timeValue + ":00");
                    }
                }
            }
            //移除方括号。
            for (int i = 0; i < this.selectFieldNames.size(); i++) {
                if (colNames.containsKey(this.selectFieldNames.get(i))) {
                    index = ((Integer) colNames.get(this.selectFieldNames.get(i))).intValue();
                    String selectValue = (String) colVals.get(index);
                    if (!ConfigUtil.isEmpty(selectValue)) {
                        if (selectValue.startsWith("[")){
                            selectValue = selectValue.substring(1, selectValue.length());
                        }                        
                        if (selectValue.endsWith("]")){
                            selectValue = selectValue.substring(0, selectValue.length() - 1);
                        }                        
                        // Line breaks are removed after the brackets are stripped, and an empty
                        // value becomes null.
                        selectValue = ConfigUtil.replace(selectValue,"\r\n","");
                        
                        colVals.set(index, ConfigUtil.normalize(selectValue));
                    } else {
                        colVals.set(index, null);
                    }
                }
            }

            // The index list is built for each record, whose layout varies with its subtable
            // rows. Empty strings in these columns become null.
            this.textColumnIndexes = new java.util.Vector();
            for (int i = 0; i < this.textFieldNames.size(); i++) {
                if (colNames.containsKey(this.textFieldNames.get(i))) {
                    this.textColumnIndexes.add(colNames.get(this.textFieldNames.get(i)));
                }
            }
            for (int i = 0; i < this.textColumnIndexes.size(); i++) {
                if (colVals.get(((Integer) this.textColumnIndexes.get(i)).intValue()) != null && colVals.get(((Integer) this.textColumnIndexes.get(i)).intValue()).equals("")) {
                    colVals.set(((Integer) this.textColumnIndexes.get(i)).intValue(), null);
                }
            }

            // appid comes from the request's app parameter, and comments rows also get the record
            // parameter.
            if (ConfigUtil.toBoolean(appSettings.getProperty("other:hasAppId"), false)) {
                record.setValue("appid", this.pageParams.containsKey("app") ? (String) this.pageParams.get("app") : "");
                if (ConfigUtil.equalsIgnoreCase(this.tableName, "comments")) {
                   record.setValue("recordid", this.recordId);
                }
            }

            if (ConfigUtil.equalsIgnoreCase(this.tableName, "SpaceMembers")) {
                record.setValue("id", (String) this.pageParams.get("id"));
            }

            // Rows without a recordid column take it from json_$id_value.
            if (!colNames.containsKey("recordid")) {
                record.setValue("recordid", record.getValue("json_$id_value"));
            }

            if (ConfigUtil.equalsIgnoreCase(this.tableName, "apps")) {
                // In AppId mode the alias is name_appid, so Sales and 12 give Sales_12; otherwise
                // uniqueName chooses it using aliasCache.
                String aliasValue = this.useAppNameAlias ? record.getValue("name") + "_" + record.getValue("appid") : uniqueName(record.getValue("name"), this.aliasCache, Boolean.valueOf(false));

                record.setValue("alias", escapeName(aliasValue));
                record.setValue("itemurl", this.itemUrlPrefix + record.getValue("appid"));
            }

            // This runs after the apps block, so itemurl uses the appid from the response while
            // the stored appid is replaced by appIdValue.
            if (queryConfig.isDynamic) {
                record.setValue("appid", this.appIdValue);
            }

            if (this.assigneeColumns.size() > 0) {
                for (String assigneeColumn : this.assigneeColumns) {
                    // An empty value parses as an empty list. Only the first entry is used, and
                    // the new column names drop the last 10 characters of the source column name.
                    ArrayList codes = parseJsonRecords(ConfigUtil.defaultIfEmpty(record.getValue(assigneeColumn), "[]"));
                    if (codes.size() > 0) {
                        record.setValue(assigneeColumn.substring(0, assigneeColumn.length() - 10) + " code", ((Record) codes.get(0)).getValue("code"));
                        record.setValue(assigneeColumn.substring(0, assigneeColumn.length() - 10) + " name", ((Record) codes.get(0)).getValue("name"));
                    }

                }

            }

            // Process and subtable records are expanded; all others are buffered as they are.
            if (ConfigUtil.equalsIgnoreCase(this.tableName, "ProcessManagement")) {
                addProcessRows(record);
            } else if (isSubtable) {
                addSubtableRows(record, firstRowColumns, otherRowColumns);    
            } else {                
                pendingRows.add(record);
            }
        }
    }

    /**
     * Emits one row built from the first-row columns, then one per key matching childColumns. For
     * those later rows each template has {i} replaced by the position, so a template T_{i}_Q with
     * two matches reads T_1_Q and then T_2_Q. Every row copies the whole record first, so n
     * matches give n+1 rows.
     */
    private void addSubtableRows(Record record,Hashtable<String, String> fromColumns,Hashtable<String, String> forRows) throws MetadataException {        
        Record firstRecord = RecordFactory.create();
        firstRecord.setAppendable(true);
        ConfigUtil.copyRecord(record, firstRecord, false);        
        Enumeration fromColumn = fromColumns.keys();
        while (fromColumn.hasMoreElements()) {
                String column = (String) fromColumn.nextElement();
                firstRecord.setValue(column, record.getValue(fromColumns.get(column)));
        }
        pendingRows.add(firstRecord);
        
        for (int i = 1; i <= record.findKeys(childColumns).length; i++) {
            Record subrecord = RecordFactory.create();
            subrecord.setAppendable(true);
            ConfigUtil.copyRecord(record, subrecord, false);        
            Enumeration fromOtherAllColumns = forRows.keys();
            while (fromOtherAllColumns.hasMoreElements()) {
                    String column = (String) fromOtherAllColumns.nextElement();
                    String value = record.getValue(ConfigUtil.replace(forRows.get(column),"{i}",ConfigUtil.intToString(i)));
                    subrecord.setValue(column, value);
            }
            pendingRows.add(subrecord);  
        } 
    }    
    
    /**
     * Emits one row per key matching states_*_name, and none when there are none; the source
     * record itself is not emitted. For states_Open_name the state is Open, the index and assignee
     * type come from the sibling keys, and AssigneeEntities is the states JSON at Open, assignee,
     * entities, gathered by the aggregate set in execute.
     */
    private void addProcessRows(Record record) throws MetadataException {
        for (String stateName : record.findKeys("states_*_name")) {
            Record processRecord = RecordFactory.create();
            processRecord.setAppendable(true);
            ConfigUtil.copyRecord(record, processRecord, false);
            processRecord.setValue("Name", record.getValue(stateName));
            processRecord.setValue("Index", record.getValue(ConfigUtil.replace(stateName, "_name", "_index")));
            processRecord.setValue("AssigneeType", record.getValue(ConfigUtil.replace(stateName, "_name", "_assignee_type")));
            String state = stateName.substring("states_".length(), stateName.length() - "_name".length());
            processRecord.setValue("AssigneeEntities", JsonBuilder.parse(record.getValue("states")).path(state).path("assignee").path("entities").toString());
            pendingRows.add(processRecord);
        }
    }

    /**
     * Parses JSON text into records from root path /, used for the assignee arrays.
     */
    private ArrayList<Record> parseJsonRecords(String json) throws MetadataException {
        JsonRecordParser parser = new JsonRecordParser(this.context);
        parser.configure(new Hashtable(), "/", true);
        parser.parse(json);
        return parser.getRecords();
    }

    /**
     * Offsets are rewritten only when supportsCreate is set. Dynamic queries hold query text and
     * others hold JSON; any other body passes through unchanged.
     */
    private String applyOffset(String queryText, String offset) {
        if (queryConfig.supportsCreate) {
            queryText = queryConfig.isDynamic ? applyOffsetText(queryText, offset) : applyOffsetJson(queryText, offset);
        }
        return queryText;
    }

    /**
     * A body of two characters or fewer becomes a new object, and an existing offset key has its
     * number replaced. Otherwise the last two characters, expected to be a newline and the closing
     * brace, are cut and the key is appended. For example {"limit":500 plus newline and brace,
     * with offset 1000, becomes {"limit":500,"offset":1000 plus newline and brace; the comma is
     * added only when the body contains a quote.
     */
    private String applyOffsetJson(String queryText, String offset) {
        String modifiedQuery;
        if (queryText.length() > 2) {
            int offsetStart = queryText.indexOf("offset");
            if (offsetStart > 0) {
                modifiedQuery = ConfigUtil.replaceRegex(queryText, "offset\":\\s*\\d+", "offset\":" + offset);
            } else {
                String comma = queryText.contains("\"") ? "," : "";
                modifiedQuery = queryText.substring(0, queryText.length() - 2) + comma + "\"offset\":" + offset + "\n" + "}";
            }
        } else {
            modifiedQuery = "{\"offset\":" + offset + "\n" + "}";
        }
        return modifiedQuery;
    }

    private String applyOffsetText(String queryText, String offset) {
        // An existing offset clause is replaced up to the next double quote, so offset 500 becomes
        // offset 1000 inside the quoted query.
        int offsetStart = queryText.indexOf("offset");
        if (offsetStart > 0) {
            queryText = ConfigUtil.replace(queryText, queryText.substring(queryText.indexOf("offset"), queryText.indexOf("\"", offsetStart)), "offset " + offset);
        } else {
            // Otherwise the offset is inserted before the closing quote of the line holding query,
            // stepping back one more character when that line ends with a comma. With no newline
            // after it, the text is unchanged.
            int lineEnd = queryText.indexOf("\n", queryText.indexOf("query"));

            if (lineEnd > -1) {
                int endPos = queryText.charAt(lineEnd - 1) == ',' ? lineEnd - 2 : lineEnd - 1;
                String start = queryText.substring(0, endPos);
                String end = queryText.substring(endPos);
                queryText = start + " offset " + offset + end;
            }
        }
        return queryText;
    }

    @Override
    public String prepare() {
        return getNullValue();
    }

    /**
     * Sends the cursor body with a DELETE. A MetadataException is caught, so a failed delete does
     * not stop the count row from being written.
     */
    private void deleteCursor() throws MetadataException {
        

        requestTemplate.setValue("postData", postData);
        requestTemplate.setValue("requesttype", "DELETE");
        try {
            context.fetchRecords(new FieldVisitor(), requestTemplate);
        } catch (MetadataException e) {
            if (ConfigUtil.getMessage(e).contains("cursor does not exist or has already expired.")) {
                
            }
        }
    }

    
    /**
     * Only a Selection named COUNT, in any case, qualifies; as a side effect its alias becomes the
     * count column name.
     */
    private boolean isCountRecord(Projection column) {
        if ((column instanceof Selection) && (ConfigUtil.equalsIgnoreCase(column.getName(), "COUNT"))) {
            this.countColumnName = column.getAlias();
            return true;
        }
        return false;
    }
}

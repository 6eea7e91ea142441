/*
 * Turns a parsed SQL statement into the JSON bodies a REST service expects, and turns the
 * service's replies into result rows. init copies the connection settings and the input into a
 * request template, then prepare loads the table's settings, a per-table QueryConfig, its column
 * set and a QueryBuilder; everything else depends on these. execute builds one body from the
 * statement's SET and WHERE values, or in batch mode runs the source SELECT and packs batchSize
 * rows into each body, with appendColumns placing every column value. Subtable writes fetch the
 * parent record's subtable once into valuesByKey, edit that tree and send it whole; list-shaped
 * settings are read, edited row by row and also sent whole. addResults, writeResponse and the
 * error helpers then build the output rows.
 */
package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class KintoneQueryHandler {
    /**
     * Base request record. init fills it with the input record, the credentials and the auth
     * settings, and collectFieldNames and configureFormFields add to it. The GETs in
     * changeListRows and fetchSubtable start from a copy of it, so their own settings never reach
     * it.
     */
    protected Record requestTemplate = null;
    protected ConnectorProperties context = null;
    protected OperationRequest query = null;
    protected SqlStatement definition;
    protected DataSource dataSource;
    /**
     * Rows gathered by addResults from each reply, in the order the replies arrive.
     */
    protected Vector<Record> results = new Vector();
    protected String tableName;
    /**
     * Replaced in init by the SubtableSeparatorCharacter input value, so the "_" default holds
     * only until init runs.
     */
    protected String subtableSeparator = "_";
    /**
     * Guest space id from the connection. When it is empty, buildUrl takes it from the first table
     * whose info marks IsGuestSpace, and every later URL then uses that value.
     */
    protected String guestSpaceId = null;
    protected String url = null;
    /**
     * In batch mode, the SQL text of the statement's source SELECT; buildBatchPayloads runs that
     * text and releases the result by the same text.
     */
    protected String resultKey;
    protected Connection connection = null;
    protected TableInfo appSettings;
    /**
     * Per-table endpoints, required fields and JSON paths made by buildQueryConfig. It stays null
     * until prepare has run with a non-empty query, and most methods below read it without a
     * check.
     */
    protected KintoneQueryHandler.QueryConfig queryConfig = null;
    protected TableInfo fieldList;
    /**
     * Builder bound to the statement, the QueryConfig and the column set. It holds the SET
     * operands, the app id and the cursor that appendColumns reads.
     */
    protected QueryBuilder statement = null;
    private OperationType statementType;
    protected ArrayList<String> timeFieldNames;
    protected ArrayList<String> selectFieldNames;
    protected ArrayList<String> textFieldNames;
    protected ArrayList<Record> resultRows = new ArrayList();
    /**
     * Set to PUT whenever a subtable row is written, because such a write sends the parent
     * record's whole subtable back.
     */
    protected String httpMethod = "GET";
    /**
     * Subtable values of the row being written. Each call of resolveRowIndex(String, String)
     * starts a new vector, appendColumns fills it, and execute or buildBatchPayloads then merges
     * it into the parent's tree in valuesByKey.
     */
    protected Vector<ValueNode> pendingValues = null;
    /**
     * Maps a parent record key to the parsed subtable tree fetched for it. Several rows of one
     * parent therefore edit the same tree, and the last body built carries all of their changes.
     */
    protected Hashtable<String, Vector<ValueNode>> valuesByKey = new Hashtable();
    protected Hashtable<Integer, Integer> rowIndexMap = new Hashtable();
    protected Connection secondaryConnection = null;
    /**
     * With batchMode set, execute reads its rows from the statement's source SELECT instead of
     * from SET values, and packs batchSize rows into each body: 250 rows give bodies of 100, 100
     * and 50 rows.
     */
    protected boolean batchMode = false;
    protected int batchSize = 100;
    /**
     * True when AuthScheme is ApiToken. buildQueryConfig then reads apps from app.json with /json
     * as root, instead of apps.json with /json/apps.
     */
    protected boolean apiTokenAuth = false;
    protected String pageSize;
    /**
     * Row count of the batch source, kept for buildBulkResults, which makes one result row per
     * source row.
     */
    protected int totalRows;
    /**
     * Values written for the table's key columns, keyed by normalized name. initValueMap seeds the
     * keys; appendColumns fills only keys already present, and in batch mode joins the values with
     * commas so that buildBulkResults can split them per row. While it is null, appendColumns
     * records nothing.
     */
    protected Hashtable<String, String> fieldValues;
    /**
     * True when the statement's WHERE gives a non-empty appid. resolveAppId then leaves the app to
     * the WHERE instead of taking the connection's appid.
     */
    protected boolean hasAppId;
    protected String schema;
    // The rows of a list an UPDATE changed in the list (see changeListRows); -1 otherwise.
    protected int changedRows = -1;

    /**
     * Must run before any other method. It reads the connection and the query from the properties,
     * builds the request template and calls prepare last, because buildQueryConfig, reached from
     * prepare, reads apiTokenAuth and the schema set here.
     */
    protected void init(ConnectorProperties properties) throws MetadataException {
        this.context = properties;
        this.connection = (Connection)properties.get("connection");
        this.query = (OperationRequest)this.context.get("query");
        if (this.query != null) {
            this.definition = this.query.getDefinition();
            if (this.definition != null) {
                this.hasAppId = !ConfigUtil.isEmpty(ConfigParser.findConditionValue(this.definition.getWhere(), "appid"));
            }
        }

        // The schema is read before prepare, which passes it to getTableInfo and sets it as the
        // builder's user.
        this.schema = this.connection.getProperty("schema");
        this.guestSpaceId = this.connection.getProperty("GuestSpaceId");
        this.pageSize = this.connection.getProperty("PageSize");
        this.url = this.connection.getProperty("url");
        String user = this.connection.getProperty(CredentialProperties.USER);
        String password = this.connection.getProperty(CredentialProperties.PASSWORD);
        // A template that is already set is kept and only receives the copied input values.
        if (this.requestTemplate == null) {
            this.requestTemplate = this.context.createRecord();
        }

        ConfigUtil.copyRecord(this.context.getInputRecord(), this.requestTemplate, false);
        CredentialProperties.apply(this.context, this.requestTemplate);
        this.apiTokenAuth = ConfigUtil.equalsIgnoreCase(this.requestTemplate.getValue("AuthScheme"), "ApiToken");
        this.subtableSeparator = this.requestTemplate.getValue("SubtableSeparatorCharacter");
        // Basic credentials are added only when both user and password are non-empty; user a with
        // password b gives the Base64 text of "a:b".
        if (!ConfigUtil.isEmpty(user) && !ConfigUtil.isEmpty(password)) {
            this.requestTemplate.setValue("BasicAuthentication", ConfigUtil.base64Encode(user + ":" + password));
        }

        // The input tablename is only a fallback; prepare replaces it with the statement's own
        // table when a query is present.
        if (!ConfigUtil.isEmpty(this.context.getInput("tablename"))) {
            this.tableName = this.context.getInput("tablename");
        }

        this.dataSource = this.connection.getDataSource();
        this.prepare();
    }

    /**
     * Does nothing for a missing or empty query. Otherwise it rejects any statement outside
     * UPSERT, INSERT, UPDATE, SELECT and DELETE, then loads in this order: the table info
     * (appSettings), the QueryConfig, which reads appSettings for dynamic tables, the column set,
     * and the QueryBuilder bound to both.
     */
    private void prepare() throws MetadataException {
        if (this.query != null && !this.query.isEmpty()) {
            this.statementType = this.query.getType();
            if (!this.statementType.equals(OperationType.UPSERT) && !this.statementType.equals(OperationType.INSERT) && !this.statementType.equals(OperationType.UPDATE) && !this.statementType.equals(OperationType.SELECT) && !this.statementType.equals(OperationType.DELETE)) {
                throw ErrorBuilder.create(327682, ErrorCategory.DATA_SOURCE, "{0} statement is not supported.", new Object[]{ConfigParser.toStatementName(this.statementType)});
            }

            this.tableName = this.query.getDefinition().getTable().getName();
            this.appSettings = ConfigParser.getTableInfo((Connection)this.context.get("connection"), null, this.schema, this.tableName, true, false);
            this.queryConfig = this.buildQueryConfig();
            this.fieldList = ConfigParser.getColumnSet(this.connection, this.tableName);
            this.statement = new QueryBuilder(this.query.getDefinition(), this.queryConfig, this.statementType);
            this.statement.setColumnResolver(this.fieldList);
            this.statement.setUser(this.schema);
        }

    }

    protected void configureFormFields(TableInfo info) throws MetadataException {
        String appId = info.getProperty("appid");
        String spaceId = info.getProperty("spaceid");
        Boolean guestSpace = ConfigUtil.toBoolean(info.getProperty("IsGuestSpace"), false);
        String requestUrl = AppKinds.buildBaseUrl(this.url, guestSpace.booleanValue() ? spaceId : null, "Kintone");
        requestUrl = requestUrl + "app/form/fields.json";
        this.requestTemplate.setValue("IsSubtable", info.getProperty("IsSubtable"));
        this.requestTemplate.setValue("repeatElementXpath", "/json/properties/*");
        this.requestTemplate.setValue("url", requestUrl);
        this.requestTemplate.setValue("postdata", "{\"app\":" + appId + "}");
        this.requestTemplate.setValue("requesttype", "GET");
    }

    /**
     * Makes a column name unique among the names already counted. With normalize off, the names
     * Name, name and Name come back as Name, name2 and Name3, because all three share the counter
     * key name.
     */
    protected String uniqueName(String name, Hashtable counts, Boolean normalize) throws MetadataException {
        if (normalize) {
            name = ConfigUtil.normalizeName(name);
        }

        // The counter key is the escaped, lower-case name, so names that differ only in case, or
        // only in the characters escapeName replaces, share one counter.
        String key = this.escapeName(name.toLowerCase());
        if (counts.containsKey(key)) {
            String existing = key;
            // The returned name keeps its own case and gets the new count appended; the map keeps
            // counting under the same key.
            int count = (Integer)counts.get(existing);
            count++;
            name = name + count;
            counts.remove(existing);
            counts.put(existing, count);
        } else {
            counts.put(key, 1);
        }

        return name;
    }

    /**
     * Finds the app id for the body and also stores it on the builder. Dynamic tables take the
     * appid of the table info, and an unparseable value becomes -1.
     */
    protected Integer resolveAppId() throws MetadataException {
        if (this.queryConfig.isDynamic) {
            if (!ConfigUtil.isEmpty(this.appSettings.getProperty("appid"))) {
                Integer appId = ConfigUtil.toInt(this.appSettings.getProperty("appid"), -1);
                this.statement.setAppId(appId);
                return appId;
            }
        } else if (ConfigUtil.toBoolean(this.appSettings.getProperty("other:hasAppId"), false) && !this.hasAppId) {
            String appId = this.connection.getProperty("appid");
            if (!ConfigUtil.isEmpty(appId)) {
                this.statement.setAppId(Integer.valueOf(ConfigUtil.toInt(appId, 0)));
                this.statement.setIncludeApp(false);
                return ConfigUtil.toInt(appId, 0);
            }
        }

        // -1 means no app id. execute and buildBatchPayloads write /json/app only for a positive
        // id, while buildUpdateBody, buildIdsBody and buildLookupBody always write it.
        return -1;
    }

    /**
     * Joins the base URL (service URL, guest space id and schema) with the resource. As a side
     * effect, the first guest-space table seen fixes guestSpaceId for all later calls.
     */
    protected String buildUrl(String name, String resource) throws MetadataException {
        TableInfo info = ConfigParser.getTableInfo(this.context, name, true);
        if (ConfigUtil.isEmpty(this.guestSpaceId) && ConfigUtil.toBoolean(info.getProperty("IsGuestSpace"), false)) {
            this.guestSpaceId = info.getProperty("spaceid");
        }

        String requestUrl = AppKinds.buildBaseUrl(this.url, this.guestSpaceId, this.connection.getProperty("schema")) + resource;
        // Record selects can be switched to the cursor API.
        if (this.statementType == OperationType.SELECT && ConfigUtil.toBoolean(this.requestTemplate.getValue("usecursor"), false) && requestUrl.endsWith("records.json")) {
            // The text up to the first ".json" is kept, so .../records.json becomes
            // .../records/cursor.json.
            requestUrl = requestUrl.substring(0, requestUrl.indexOf(".json")) + "/cursor.json";
        }

        return requestUrl;
    }

    /**
     * Writes each SET operand into json, or for a subtable into pendingValues at row rowIndex.
     * recordIndex is the record's slot in a batch body and is read only in batch mode. Read-only
     * columns are gathered and rejected after the loop, so a single error names all of them, as in
     * Column [A, B].
     */
    private void appendColumns(JsonBuilder json, ArrayList<QueryBuilder.Operand> operands, int rowIndex, int recordIndex) throws MetadataException {
        String cursor = this.statement.getCursor();
        boolean allowReadOnly = ConfigUtil.toBoolean(this.connection.getProperty("AllowReadOnlyColumnsInUpdate"), false);
        StringBuilder readOnlyColumns = new StringBuilder();
        boolean hasKeyColumn = false;

        // A key column among the operands decides below whether an UPSERT may also write its
        // unique column.
        for (QueryBuilder.Operand operand : operands) {
            if (operand.column.isKey()) {
                hasKeyColumn = true;
                break;
            }
        }

        for (int index = 0; index < operands.size(); ++index) {
            QueryBuilder.Operand operand = operands.get(index);
            // Read-only columns cause an error only on non-dynamic tables with
            // AllowReadOnlyColumnsInUpdate off. On a dynamic table such a column fails the next
            // test too, so it is skipped without any error.
            if (operand.column.isReadOnly() && !allowReadOnly && !this.queryConfig.isDynamic) {
                if (readOnlyColumns.length() > 0) {
                    readOnlyColumns.append(", ");
                }

                readOnlyColumns.append(operand.column.getName());
            } else if ((!operand.column.isReadOnly() || allowReadOnly)
                    && (ConfigUtil.isEmpty(this.queryConfig.subtableCode) || !ConfigUtil.equalsIgnoreCase(operand.column.getName(), this.appSettings.getProperty("ParentTable") + "id"))
                    && (this.statementType != OperationType.UPSERT || !ConfigUtil.toBoolean(operand.column.getProperty("other:isunique"), false) || hasKeyColumn)) {
                // Only writable (or allowed) columns reach here. The subtable's parent id column
                // (<ParentTable>id) is left out because it only locates the parent. In an UPSERT
                // without a key column, the unique column is left out too, since it then serves as
                // the updateKey.
                String path = operand.column.getProperty("other:urlname");
                if (ConfigUtil.isEmpty(path)) {
                    path = operand.column.getName();
                }

                // A column placed by insertName goes under its entry: insertName properties,
                // cursor Text1 and url name label give properties/Text1/label.
                if (!ConfigUtil.isEmpty(operand.column.getProperty("other:insertName"))) {
                    path = operand.column.getProperty("other:insertName") + "/" + cursor + "/" + path;
                }

                int nodeType = -1;
                int valueKind = -1;
                Integer dataType = operand.column.getDataType();
                String typeName = operand.column.getTypeName();
                // Aggregate columns carry JSON text. A FILE field's value, a comma list of file
                // keys, becomes an array of objects: k1,k2 gives
                // [{"fileKey":"k1"},{"fileKey":"k2"}], and an empty value gives [].
                if (!ConfigUtil.isEmpty(operand.column.getProperty("other:aggregate"))) {
                    if (AppKinds.parseFieldType(operand.column.getProperty("other:internaldatatype")) == AppKinds.FieldType.FILE) {
                        if (ConfigUtil.isEmpty(operand.value)) {
                            operand.value = "[]";
                        } else {
                            String[] fileKeys = ConfigUtil.split(operand.value, ",");
                            StringBuilder files = new StringBuilder();
                            files.append("[");

                            for (String fileKey : fileKeys) {
                                files.append("{\"fileKey\":\"" + fileKey + "\"}").append(",");
                            }

                            // Drops the comma after the last object before the array is closed.
                            StringBuilder fileArray = new StringBuilder(files.substring(0, files.length() - 1));
                            fileArray.append("]");
                            operand.value = fileArray.toString();
                        }
                    }

                    nodeType = NodeType.JSON_VALUE;
                    // Inside a subtable, the value node of an aggregate column is typed as data
                    // type 4 with the type name INTEGER.
                    if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                        valueKind = ValueNode.NUMBER;
                        dataType = 4;
                        typeName = "INTEGER";
                    }
                }

                // Non-dynamic aggregate columns use the node type registered under "aggregate",
                // which replaces the JSON_VALUE chosen above.
                if (!this.queryConfig.isDynamic && ConfigUtil.toBoolean(operand.column.getProperty("other:isAggregate"), false)) {
                    nodeType = ConfigParser.toNodeType("aggregate", NodeType.STRING);
                }

                // Multi-value fields (check box, user, group, organization, category,
                // multi-select) are written as arrays. This test runs after the aggregate tests
                // and overrides them.
                if (this.isMultiValueField(operand.column)) {
                    nodeType = NodeType.ARRAY;
                    if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                        valueKind = ValueNode.NUMBER;
                        dataType = 4;
                        typeName = "INTEGER";
                    }
                }

                if (!ConfigUtil.isEmpty(operand.column.getProperty("other:xpath"))) {
                    path = operand.column.getProperty("other:xpath");
                    // A list keyed by code (/json/properties/*/options) takes the row's code for its *.
                    if (!ConfigUtil.isEmpty(cursor)) {
                        path = ConfigUtil.replace(path, "/*/", "/" + cursor + "/");
                    }
                    // In batch mode outside subtables, the record's slot is indexed: records[3]
                    // for INSERT, and records[3]/record for the other statements, whose record
                    // values sit one level lower.
                    if (this.batchMode && ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                        if (this.statementType.equals(OperationType.INSERT)) {
                            path = ConfigUtil.replace(path, "/json/records", "/json/records[" + recordIndex + "]");
                        } else {
                            path = ConfigUtil.replace(path, "/json/records", "/json/records[" + recordIndex + "]/record");
                        }
                    } else if (this.queryConfig.isDynamic) {
                        // Outside batch mode a dynamic table writes a single record, so
                        // /json/records becomes /json/record.
                        path = ConfigUtil.replace(path, "/json/records", "/json/record");
                    }
                }

                // When no node type was chosen above, the column's data type picks one, with
                // STRING as the fallback.
                if (nodeType == -1) {
                    nodeType = ConfigParser.toNodeType(dataType.intValue(), NodeType.STRING);
                }

                String formatted = "";
                // For an empty value, date, time, drop-down and radio-button fields get
                // operand.value NULL while the written text stays empty. Text, number, calc, link,
                // date-time and status fields are written as "". Multi-value fields become []
                // outside subtables and "" inside them, and every other type goes through
                // formatValue.
                if (ConfigUtil.isEmpty(operand.value)) {
                    AppKinds.FieldType fieldType = AppKinds.parseFieldType(operand.column.getProperty("other:internaldatatype"));
                    if (fieldType != AppKinds.FieldType.DATE && fieldType != AppKinds.FieldType.TIME && fieldType != AppKinds.FieldType.DROP_DOWN && fieldType != AppKinds.FieldType.RADIO_BUTTON) {
                        if (fieldType != AppKinds.FieldType.SINGLE_LINE_TEXT && fieldType != AppKinds.FieldType.MULTI_LINE_TEXT && fieldType != AppKinds.FieldType.RICH_TEXT && fieldType != AppKinds.FieldType.NUMBER && fieldType != AppKinds.FieldType.CALC && fieldType != AppKinds.FieldType.LINK && fieldType != AppKinds.FieldType.DATETIME && fieldType != AppKinds.FieldType.STATUS) {
                            if (this.isMultiValueField(operand.column)) {
                                if (ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                                    formatted = "[]";
                                }
                            } else {
                                formatted = this.formatValue(operand.value, dataType);
                            }
                        } else {
                            operand.value = "";
                        }
                    } else {
                        operand.value = "NULL";
                        if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                            typeName = "INTEGER";
                        }
                    }
                } else {
                    // Non-empty values are first formatted by data type, then bracketed if
                    // multi-value, so a check box value a,b becomes [a,b].
                    formatted = this.formatValue(this.formatValue(operand.value, dataType), operand);
                }

                // Only key columns seeded by initValueMap are recorded. In batch mode the values
                // pile up as a comma list, one entry per row, in row order.
                if (this.fieldValues != null) {
                    String key = ConfigUtil.normalizeKey(operand.column.getName());
                    if (this.fieldValues.containsKey(key)) {
                        if (this.batchMode) {
                            this.fieldValues.put(key, this.fieldValues.get(key) + "," + formatted);
                        } else {
                            this.fieldValues.put(key, formatted);
                        }
                    }
                }

                // Subtable values go to pendingValues at
                // /json/value/[rowIndex]/value/<urlname>/value, which is one cell of the parent's
                // subtable row. STRING is the default value kind.
                if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                    if (valueKind == -1) {
                        valueKind = ValueNode.STRING;
                    }

                    ValueBuilder.addValue(this.pendingValues, ConfigUtil.splitValues("/json/value/[" + rowIndex + "]/value/" + operand.column.getProperty("other:urlname") + "/value", true, "/"), typeName, formatted, valueKind, false, false, false);
                } else {
                    // Paths that already contain json/ are used as they are; any other path is
                    // placed under /json/, so the url name title becomes /json/title.
                    json.put(path.contains("json/") ? path : "/json/" + path, formatted, nodeType);
                }
            }
        }

        if (readOnlyColumns.length() > 0) {
            throw ErrorBuilder.create(393220, ErrorCategory.SQL, "Column [{0}] could not be inserted. This column is read-only.", new Object[]{readOnlyColumns});
        }
    }

    /**
     * Returns the request bodies for the statement: in batch mode one per chunk of source rows,
     * and otherwise a single body. It returns an empty list when a list update matches no row.
     */
    public ArrayList<String> execute(String operation) throws MetadataException {
        if (this.batchMode) {
            SelectStatement source = null;
            if (ConfigUtil.equalsIgnoreCase(operation, "insert")) {
                source = this.query.getInsert().getSelect();
            } else if (ConfigUtil.equalsIgnoreCase(operation, "upsert")) {
                source = this.query.getUpsert().getSelect();
            } else if (ConfigUtil.equalsIgnoreCase(operation, "update")) {
                source = this.query.getUpdate().getSelect();
            }

            // The source SELECT's SQL is kept in resultKey and is run by buildBatchPayloads.
            this.resultKey = source.toSql();
            return this.buildBatchPayloads(this.resultKey);
        } else {
            // Outside batch mode, the SET operands come from the builder, and the WHERE's
            // name/value pairs are collected into params. validateKeys checks both before any body
            // is built.
            ArrayList operands = (ArrayList)this.statement.getOperands();
            Hashtable params = new Hashtable();
            this.statement.collectParams(this.definition.getWhere(), params);
            this.validateKeys(params, operands);
            JsonBuilder json = new JsonBuilder();
            // resolveAppId also stores the id on the builder, so it runs before any value is
            // placed.
            Integer appId = this.resolveAppId();
            // A FormFields update names its field by code in the WHERE; that code becomes the
            // cursor, which selects the field's entry under properties.
            if (this.statementType == OperationType.UPDATE && ConfigUtil.equalsIgnoreCase(this.tableName, "formfields")) {
                this.statement.setCursor((String)params.get("code"));
            }

            String parentKey = "";
            int rowIndex = -1;
            // A subtable write needs the parent record's key and the position of the row within
            // the parent's fetched subtable. The Id in the WHERE picks that row.
            if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                parentKey = this.resolveParentKey(params, operands);
                this.httpMethod = "PUT";
                rowIndex = this.resolveRowIndex(parentKey, this.getFieldValue(params, "Id", null));
            }

            // The app and the record address go into the body only with a positive app id.
            if (appId.intValue() > 0) {
                json.put("/json/app", appId + "", NodeType.NUMBER);
                if (this.statementType.equals(OperationType.UPDATE)) {
                    int recordId = 0;
                    // The record id comes from the WHERE's RecordId, or for a subtable from the
                    // parent key; WHERE RecordId = 12 puts 12 at /json/id.
                    if (ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                        recordId = ConfigUtil.toInt(this.getFieldValue(params, "RecordId", "0"), 0);
                    } else {
                        recordId = ConfigUtil.toInt(parentKey, 0);
                    }

                    String revision = this.getFieldValue(params, "Revision", "0");
                    if (recordId > 0) {
                        json.put("/json/id", recordId + "", NodeType.NUMBER);
                    } else {
                        // Without a positive id, the record is addressed by updateKey, using
                        // whichever WHERE name params.keys() yields first and its value with the
                        // quotes stripped.
                        String keyField = (String)params.keys().nextElement();
                        json.put("/json/updateKey/field", keyField, NodeType.STRING);
                        json.put("/json/updateKey/value", ConfigUtil.stripQuotes((String)params.get(keyField)));
                    }

                    // A revision is sent only when it is above 0, so a missing Revision (default
                    // "0") leaves the body without one.
                    if (ConfigUtil.toInt(revision, 0) > 0) {
                        json.put("/json/revision", revision, NodeType.NUMBER);
                    }
                }
            }

            // A row of a list the service takes only whole (a view, a right, a notification, ...) is
            // changed in the list as it stands, and the whole list is sent; no match sends nothing.
            Column list = this.statementType == OperationType.UPDATE ? this.findListInput(operands) : null;
            if (list != null) {
                // changeListRows returns the operands it did not place in the list, and only those
                // go through appendColumns below.
                operands = this.changeListRows(json, operands, list, appId);
                if (this.changedRows == 0) {
                    return new ArrayList();
                }
            }

            // rowIndex stays -1 unless the table is a subtable, and recordIndex is not read
            // outside batch mode.
            this.appendColumns(json, operands, rowIndex, -1);
            // An app named in the WHERE overrides /json/app and is then removed from params, so
            // later lookups in params no longer see it.
            if (params.containsKey("app")) {
                json.put("/json/app", (String)params.get("app") + "", NodeType.NUMBER);
                if (this.fieldValues.containsKey("appid") && ConfigUtil.isEmpty(this.fieldValues.get("app"))) {
                    this.fieldValues.put("appid", (String)params.get("app"));
                }

                params.remove("app");
            }

            // Tables marked other:hasIdRequiredForUpdate also take the WHERE's id in the body, and
            // writeResponse then reports one affected row.
            if (params.containsKey("id") && ConfigUtil.toBoolean(this.appSettings.getProperty("other:hasIdRequiredForUpdate"), false)) {
                json.put("/json/id", (String)params.get("id") + "", NodeType.NUMBER);
                this.fieldValues.put("id", (String)params.get("id"));
            }

            // For a subtable, the row's values are merged into the cached tree of the parent
            // record, the tree is normalized, and the whole subtable is written with the parent's
            // id, so the body replaces every row of that subtable.
            if (this.pendingValues != null) {
                ValueBuilder.merge(this.valuesByKey.get(parentKey), this.pendingValues, 1);
                this.refreshPendingValues();
                json.put("/json/id", parentKey);
                json.put("/json/record/" + this.queryConfig.subtableCode, ValueBuilder.toJson(this.valuesByKey.get(parentKey)));
            }

            // A single body, returned in a list to match the batch branch.
            ArrayList payloads = new ArrayList();
            payloads.add(json.toString());
            return payloads;
        }
    }

    /**
     * The input that carries the whole list at the repeat path (Views for /json/views/*, Rights for
     * /json/rights), unless the statement sets it itself. Null when the table is no such list, or
     * when its columns place their row in the list themselves (other:insertName, as in FormFields).
     */
    private Column findListInput(ArrayList<QueryBuilder.Operand> operands) {
        // ProcessManagement's rows are the states of /json/states (RecordPager.addProcessRows).
        String[] path = ConfigUtil.split(ConfigUtil.equalsIgnoreCase(this.tableName, "ProcessManagement") ? "/json/states" : this.queryConfig.rootPath, "/");
        Column list = null;
        for (Column column : this.fieldList.getColumns()) {
            // Any column that has an insertName places its rows by its own path, so there is no
            // list to rewrite.
            if (!ConfigUtil.isEmpty(column.getProperty("other:insertName"))) {
                return null;
            }
            // The list input is a pseudo, aggregate column whose url name is the list's name; if
            // several match, the last one wins.
            if (path.length > 2 && ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false) && ConfigUtil.toBoolean(column.getProperty("other:isAggregate"), false) && ConfigUtil.equalsIgnoreCase(column.getProperty("other:urlname"), path[2])) {
                list = column;
            }
        }

        // Compared by name, ignoring case.
        for (QueryBuilder.Operand operand : operands) {
            if (list != null && ConfigUtil.equalsIgnoreCase(operand.column.getName(), list.getName())) {
                return null;
            }
        }

        return list;
    }

    /**
     * Reads the list as it stands (GET of the endpoint the change goes to, with the table's key
     * fields as the WHERE names them, which the change takes too), sets the
     * SET values of the columns that lie in its rows on each row the WHERE matches, and puts the
     * whole list into the body under the list input's url name. A column's place in a row is its
     * xpath below the repeat path, or else its url name; the other columns (the answer's own
     * values, the request's keys) hold for every row. changedRows counts the rows matched, and the
     * operands not written into the list are returned.
     */
    private ArrayList<QueryBuilder.Operand> changeListRows(JsonBuilder json, ArrayList<QueryBuilder.Operand> operands, Column list, Integer appId) throws MetadataException {
        // The WHERE serves three purposes: it supplies the key values for the GET, the values of
        // columns that hold for every row, and the test each row must pass.
        Expression where = this.definition.getWhere();
        JsonBuilder keys = new JsonBuilder();
        ArrayList<String> keyColumns = new ArrayList();
        // Each key field is "bodyName|ColumnName". For app|AppId the value is the WHERE's AppId,
        // or else the resolved app id when positive, and it goes both into the GET body and into
        // the update body.
        for (String keyField : this.queryConfig.keyFields) {
            String[] parts = ConfigUtil.split(keyField, "|");
            String value = ConfigUtil.defaultIfEmpty(ConfigParser.findConditionValue(where, parts[1]), appId > 0 ? appId + "" : null);
            keys.put("/json/" + parts[0], value, NodeType.NUMBER);
            json.put("/json/" + parts[0], value, NodeType.NUMBER);
            // Lower-cased key column names are kept so that key columns are never treated as row
            // fields.
            keyColumns.add(parts[1].toLowerCase());
        }

        // Copying keeps these settings out of the template used by later requests. The whole reply
        // is read as one aggregate named answer at /json.
        Record request = this.context.createRecord();
        ConfigUtil.copyRecord(this.requestTemplate, request, false);
        request.setValue("url", this.buildUrl(this.tableName, this.queryConfig.previewPath));
        request.setValue("repeatElementXpath", "/json");
        request.setValue("aggregatenames#", "answer");
        request.setValue("aggregatexpaths#", "/json");
        request.setValue("postdata", keys.toString());
        request.setValue("requesttype", "GET");
        // The first record's answer value holds the whole reply text. It is parsed into a tree,
        // and that tree is edited in place below.
        JsonNode answer = JsonBuilder.parse(this.context.fetchRecords(new FieldVisitor(), request)[0].getValue("answer"));
        Hashtable<String, String[]> paths = new Hashtable();
        Hashtable<String, String> shared = new Hashtable();
        for (Column column : this.fieldList.getColumns()) {
            String name = column.getName().toLowerCase();
            String xpath = column.getProperty("other:xpath");
            String urlName = ConfigUtil.defaultIfEmpty(column.getProperty("other:urlname"), column.getName());
            // A column lies in the rows when it has no xpath, is neither a key nor a pseudo
            // column, and is not a top-level field of the answer.
            if (ConfigUtil.isEmpty(xpath) && !keyColumns.contains(name) && !ConfigUtil.toBoolean(column.getProperty("ispseudocolumn"), false) && !answer.has(urlName)) {
                // A url name joins nested names with "_" as the reader does: assignee_type.
                paths.put(name, ConfigUtil.split(urlName, "_"));
            } else if (!ConfigUtil.isEmpty(xpath) && xpath.startsWith(this.queryConfig.rootPath + "/")) {
                // An xpath under the root path gives the rest as the row path: root /json/rights
                // with xpath /json/rights/entity/type gives entity, type.
                paths.put(name, ConfigUtil.split(xpath.substring(this.queryConfig.rootPath.length() + 1), "/"));
            } else {
                // Everything else holds for every row. A column absent from the answer takes its
                // WHERE value; one present takes the answer's value at its url name, or at its
                // xpath below /json/.
                String value = ConfigUtil.isEmpty(xpath) && !answer.has(urlName) ? ConfigParser.findConditionValue(where, column.getName()) : textAt(answer, ConfigUtil.isEmpty(xpath) ? new String[]{urlName} : ConfigUtil.split(xpath.substring("/json/".length()), "/"));
                if (value != null) {
                    shared.put(name, value);
                }
            }
        }

        ArrayList<QueryBuilder.Operand> others = new ArrayList();
        for (QueryBuilder.Operand operand : operands) {
            // Operands that have no row path, and read-only ones, are returned for appendColumns
            // instead of being written into rows.
            if (!paths.containsKey(operand.column.getName().toLowerCase()) || operand.column.isReadOnly()) {
                others.add(operand);
            }
        }

        // Each row is tested against the WHERE, with names resolved row by row: row columns come
        // from the row and the others from shared. WHERE AppId = 5 AND name = 'x' therefore
        // matches the rows whose name is x, since AppId comes from the WHERE itself.
        ConditionEvaluator evaluator = new ConditionEvaluator(this.fieldList);
        // A list absent from the answer yields a missing node, which iterates as empty, so
        // changedRows stays 0 and execute sends nothing.
        JsonNode rows = answer.path(list.getProperty("other:urlname"));
        this.changedRows = 0;
        for (JsonNode row : rows) {
            if (evaluator.matches(where == null ? List.of() : List.of(where), name -> paths.containsKey(name.toLowerCase()) ? textAt(row, paths.get(name.toLowerCase())) : shared.get(name.toLowerCase()))) {
                ++this.changedRows;
                // Only operands that have a row path are written. Each one is set on the matched
                // row, and the nested objects on its path are created when absent.
                for (QueryBuilder.Operand operand : operands) {
                    if (!others.contains(operand)) {
                        String[] path = paths.get(operand.column.getName().toLowerCase());
                        ObjectNode parent = (ObjectNode)row;
                        for (int i = 0; i < path.length - 1; ++i) {
                            parent = parent.withObjectProperty(path[i]);
                        }

                        // A list or object in its place (as AssigneeEntities) is given as its JSON text.
                        int nodeType = ConfigUtil.isEmpty(operand.column.getProperty("other:aggregate")) && !parent.path(path[path.length - 1]).isContainerNode() ? ConfigParser.toNodeType(operand.column.getDataType(), NodeType.STRING) : NodeType.JSON_VALUE;
                        // The value is formatted by its data type before it becomes a node.
                        parent.set(path[path.length - 1], JsonBuilder.toNode(this.formatValue(operand.value, operand.column.getDataType()), nodeType));
                    }
                }
            }
        }

        // The rows were edited in place inside answer, so the whole list, changed and unchanged
        // rows alike, goes into the body.
        json.put("/json/" + list.getProperty("other:urlname"), rows.toString(), NodeType.JSON_VALUE);
        return others;
    }

    // The text at a path below a node: JSON text for a list or object, null when absent or null.
    private static String textAt(JsonNode node, String[] path) {
        // path() on a missing node stays missing, so a broken path yields null instead of failing.
        for (String segment : path) {
            node = node.path(segment);
        }

        return node.isMissingNode() || node.isNull() ? null : node.isContainerNode() ? node.toString() : node.asText();
    }

    /**
     * Looks up a WHERE value by column. The param key is the column's url name or, when that is
     * empty, the given name. An unknown column or an absent key returns defaultValue, and an
     * array-typed value loses its brackets, so [1,2] becomes 1,2.
     */
    private String getFieldValue(Hashtable params, String name, String defaultValue) throws MetadataException {
        Column column = this.fieldList.getColumn(name);
        if (column == null) {
            return defaultValue;
        } else {
            String key = column.getProperty("other:urlname");
            if (ConfigUtil.isEmpty(key)) {
                key = name;
            }

            if (params.containsKey(key)) {
                String value = (String)params.get(key);
                if (ConfigUtil.equalsIgnoreCase(column.getProperty("other:jsontype"), "array")) {
                    value = ConfigUtil.replace(ConfigUtil.replace(value, "[", ""), "]", "");
                }

                return value;
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Maps data type 12 to STRING, 4 to NUMBER, 16 to BOOLEAN and any other to UNKNOWN; an empty
     * value is NULL whatever the type.
     */
    private QueryBuilder.ValueType resolveType(Column column, String value) {
        QueryBuilder.ValueType valueType = QueryBuilder.ValueType.UNKNOWN;
        if (column.getDataType() == 12) {
            valueType = QueryBuilder.ValueType.STRING;
        } else if (column.getDataType() == 4) {
            valueType = QueryBuilder.ValueType.NUMBER;
        } else if (column.getDataType() == 16) {
            valueType = QueryBuilder.ValueType.BOOLEAN;
        }

        if (ConfigUtil.isEmpty(value)) {
            valueType = QueryBuilder.ValueType.NULL;
        }

        return valueType;
    }

    /**
     * Resolves a result column name to a table column. Only when the column set throws does it
     * search the lookup's names, by exact, case-sensitive match; it returns null if neither finds
     * the name.
     */
    private Column findField(FieldLookup lookup, String name) throws MetadataException {
        try {
            return this.fieldList.getColumn(name);
        } catch (Exception e) {
            for (int index = 0; index < lookup.names.length; ++index) {
                if (lookup.names[index].equals(name)) {
                    return lookup.columns[index];
                }
            }

            return null;
        }
    }

    /**
     * Takes the row source of the first statement part present, checked in the order insert,
     * update, delete, upsert; it returns null when none is present.
     */
    private RowSource<Projection> getRowSource(OperationRequest request) {
        if (request.getInsert() != null) {
            return request.getInsert().getSelect().getRowSource();
        } else if (request.getUpdate() != null) {
            return request.getUpdate().getSelect().getRowSource();
        } else if (request.getDelete() != null) {
            return request.getDelete().getSelect().getRowSource();
        } else {
            return request.getUpsert() != null ? request.getUpsert().getSelect().getRowSource() : null;
        }
    }

    // Builds one JSON payload per batch of rows read from the source query.
    protected ArrayList<String> buildBatchPayloads(String sql) throws MetadataException {
        AbstractResultSet rows;
        FieldLookup lookup;
        try {
            // The source SELECT runs on the data source, and FieldLookup relates its result
            // columns to the target table, for findField's fallback.
            rows = this.dataSource.query(Parser.parse(sql).getDefinition());
            SqlStatement definition = this.query.getDefinition();
            lookup = new FieldLookup(rows, this.getRowSource(this.query), definition.getProjections(), definition.getTable(), this.connection);
        } catch (Exception e) {
            throw ExceptionFactory.wrap(e);
        }

        // resolveAppId runs once, so every body of the batch carries the same app.
        Integer appId = this.resolveAppId();
        ArrayList payloads = new ArrayList();
        this.totalRows = rows.getRowCount();
        // Worked numbers: 250 rows with batchSize 100 give batchCount 2, and batches 0, 1 and 2
        // cover rows 0-99, 100-199 and 200-249. With 200 rows, batch 2 has start = end = 200 and
        // is skipped by the test below.
        int batchCount = this.totalRows / this.batchSize;

        for (int batch = 0; batch <= batchCount; ++batch) {
            int start = batch * this.batchSize;
            int end = start + this.batchSize > this.totalRows ? this.totalRows : start + this.batchSize;
            if (start < end) {
                JsonBuilder json = new JsonBuilder();
                this.rowIndexMap.clear();

                for (int row = start; row < end; ++row) {
                    // The result cursor moves one row per iteration and is never rewound, so each
                    // chunk continues where the last one stopped.
                    rows.next();
                    ArrayList operands = new ArrayList();
                    String[] columnNames = rows.getColumnNames();
                    String revision = "";
                    boolean hasIdColumn = this.hasIdColumn(columnNames);
                    // Required columns are checked against the result's column names on every row.
                    this.validateRequired(columnNames);

                    for (int col = 0; col < columnNames.length; ++col) {
                        QueryBuilder.Operand operand = this.statement.new Operand();
                        String columnName = columnNames[col];
                        // Result columns named null:... are not written.
                        if (!columnName.startsWith("null:")) {
                            operand.value = rows.getString(rows.findColumn(columnName));
                            if (ConfigUtil.equalsIgnoreCase(columnName, "code")) {
                                this.statement.setCursor(operand.value);
                            }

                            operand.column = this.findField(lookup, columnName);
                            operand.type = this.resolveType(operand.column, operand.value);
                            String name = operand.column.getName();
                            // The revision is held aside for the record's revision node. In an
                            // UPDATE, the result's key columns other than recordid are not
                            // written, because the first key column is used below as the
                            // updateKey.
                            if (ConfigUtil.equalsIgnoreCase(name, "Revision")) {
                                revision = operand.value;
                            } else if (this.statementType != OperationType.UPDATE || ConfigUtil.equalsIgnoreCase("recordid", name) || !ConfigUtil.inArray(rows.getKeyColumns(), name, true)) {
                                operands.add(operand);
                            }
                        }
                    }

                    String parentKey = "";
                    int rowIndex = 0;
                    int recordId;
                    // A subtable row takes its parent key and its own id from its columns, and its
                    // position in the parent's cached subtable.
                    if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
                        parentKey = this.findValueByName(operands, this.appSettings.getProperty("ParentTable") + "id");
                        recordId = ConfigUtil.toInt(this.findValueByName(operands, "id"), 0);
                        this.httpMethod = "PUT";
                        rowIndex = this.resolveRowIndex(parentKey, recordId + "");
                    } else {
                        recordId = ConfigUtil.toInt(this.findValueByName(operands, "recordid"), 0);
                    }

                    // With a positive app id, a subtable row is keyed by its parent. An UPDATE or
                    // UPSERT row without a record id is keyed by its absolute row number, which
                    // gives each such row its own records[] slot.
                    if (appId.intValue() > 0) {
                        json.put("/json/app", appId + "", NodeType.NUMBER);
                        recordId = ConfigUtil.isEmpty(this.queryConfig.subtableCode) ? recordId : ConfigUtil.toInt(parentKey, 0);
                        if ((this.statementType.equals(OperationType.UPDATE) || this.statementType.equals(OperationType.UPSERT)) && recordId == 0) {
                            recordId = row;
                        }
                    }

                    // rowIndexMap maps a record key to the records[] position it was first given
                    // inside a chunk. Later rows with the same key write into that same slot. The
                    // map is cleared for each chunk, whose payload has records[] of its own.
                    int mapKey = recordId;
                    // A subtable DELETE removes the row at rowIndex from the parent's cached tree;
                    // other statements write the row's columns at slot row - start.
                    if (this.statementType.equals(OperationType.DELETE)) {
                        this.valuesByKey.get(parentKey).get(0).children.get(1).children.remove(rowIndex);
                    } else {
                        this.appendColumns(json, operands, rowIndex, row - start);
                    }

                    if (!this.rowIndexMap.containsKey(mapKey)) {
                        this.rowIndexMap.put(mapKey, row - start);
                    }

                    int recordIndex = this.rowIndexMap.get(mapKey).intValue();
                    // INSERT and DELETE rows, and rows whose result has an id column, are
                    // addressed by id, which is written only for dynamic tables. Other UPDATE and
                    // UPSERT rows get an updateKey: an UPSERT uses its single unique column, an
                    // UPDATE the first key column of the result.
                    if (this.statementType != OperationType.UPDATE && this.statementType != OperationType.UPSERT || hasIdColumn) {
                        if (this.queryConfig.isDynamic && hasIdColumn) {
                            json.put("/json/records[" + recordIndex + "]/id", recordId + "");
                        }
                    } else {
                        String keyName;
                        if (this.statementType == OperationType.UPSERT) {
                            keyName = this.findUniqueColumn(operands);
                        } else {
                            keyName = rows.getKeyColumns()[0];
                        }

                        Column keyColumn = this.fieldList.getColumn(keyName);
                        // The field name is the builder's name for the key column, and the value
                        // is read directly from the result row.
                        json.put("/json/records[" + recordIndex + "]/updateKey/field", this.statement.getColumnName(keyColumn), NodeType.STRING);
                        json.put("/json/records[" + recordIndex + "]/updateKey/value", rows.getString(rows.findColumn(keyName)), NodeType.STRING);
                    }

                    if (!this.rowIndexMap.containsKey(recordId)) {
                        this.rowIndexMap.put(recordId, row - start);
                    }

                    if (!ConfigUtil.isEmpty(revision)) {
                        json.put("/json/records[" + recordIndex + "]/revision", revision);
                    }

                    // In a subtable batch, each body slot carries the parent's whole subtable tree
                    // with this row merged in.
                    if (this.pendingValues != null) {
                        ValueBuilder.merge(this.valuesByKey.get(parentKey), this.pendingValues, 1);
                        this.refreshPendingValues();
                        json.put("/json/records[" + recordIndex + "]/record/" + this.queryConfig.subtableCode, ValueBuilder.toJson(this.valuesByKey.get(parentKey)));
                    }
                }

                // An UPSERT body is flagged so the service inserts the records that no updateKey
                // matches.
                if (this.statementType.equals(OperationType.UPSERT)) {
                    json.put("/json/upsert", "true", NodeType.BOOLEAN);
                }

                // Empty objects and arrays followed by a comma are cut from the text, so
                // [{},{"a":1}] becomes [{"a":1}].
                payloads.add(batch, ConfigUtil.replace(ConfigUtil.replace(json.toString(), "{},", ""), "[],", ""));
            }
        }

        try {
            // The source result is released by its SQL text. A failure here is swallowed, so the
            // bodies already built are still returned.
            this.dataSource.release(sql);
        } catch (Exception e) {
        }

        return payloads;
    }

    /**
     * True as soon as any result column is an id column of the table.
     */
    private boolean hasIdColumn(String[] columnNames) throws MetadataException {
        for (String columnName : columnNames) {
            if (this.fieldList.isIdColumn(columnName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only INSERT and DELETE have required columns here. Each entry's column part is compared by
     * normalized name, so app|AppId needs a result column named AppId in any form that normalizes
     * alike.
     */
    private void validateRequired(String[] columnNames) throws MetadataException {
        String[] required = null;
        if (this.statementType.equals(OperationType.INSERT)) {
            required = this.queryConfig.insertFields;
        } else if (this.statementType.equals(OperationType.DELETE)) {
            required = this.queryConfig.deleteFields;
        }

        ArrayList names = new ArrayList();

        for (String columnName : columnNames) {
            names.add(ConfigUtil.normalizeKey(columnName));
        }

        if (required != null && required.length > 0) {
            for (int index = 0; index < required.length; ++index) {
                String[] parts = ConfigUtil.split(required[index], "|");
                if (!names.contains(ConfigUtil.normalizeKey(parts[1]))) {
                    throw ErrorBuilder.error("{0} column is required in {1} statement.", parts[1], ConfigParser.toStatementName(this.statementType));
                }
            }
        }

    }

    private String formatValue(String value, QueryBuilder.Operand operand) {
        // Applies only outside subtables. The ends are tested on the trimmed text, but the
        // brackets are added to the untrimmed value, and a value that already starts and ends with
        // brackets is kept.
        if (ConfigUtil.isEmpty(this.queryConfig.subtableCode) && this.isMultiValueField(operand.column)) {
            String trimmed = ConfigUtil.trim(value);
            if (!trimmed.startsWith("[")) {
                value = "[" + value;
            }

            if (!trimmed.endsWith("]")) {
                value = value + "]";
            }
        }

        return value;
    }

    /**
     * Builds the PUT body for a subtable row removal. It finds the row by the WHERE's Id in the
     * parent's cached subtable, removes it, normalizes the tree and sends the parent's whole
     * remaining subtable, with the revision when the WHERE gives one.
     */
    public String buildUpdateBody() throws MetadataException {
        Hashtable params = new Hashtable();
        this.statement.collectParams(this.definition.getWhere(), params);
        this.validateKeys(params, null);
        JsonBuilder json = new JsonBuilder();
        Integer appId = this.resolveAppId();
        String parentKey = this.resolveParentKey(params, null);
        this.httpMethod = "PUT";
        int rowIndex = this.resolveRowIndex(parentKey, this.getFieldValue(params, "Id", null));
        this.valuesByKey.get(parentKey).get(0).children.get(1).children.remove(rowIndex);
        this.refreshPendingValues();
        ValueBuilder.merge(this.valuesByKey.get(parentKey), this.pendingValues, 1);
        json.put("/json/app", appId + "", NodeType.NUMBER);
        json.put("/json/id", parentKey, NodeType.NUMBER);
        String revision = this.getFieldValue(params, "revision", null);
        if (!ConfigUtil.isEmpty(revision)) {
            json.put("/json/revision", revision, NodeType.NUMBER);
        }

        json.put("/json/record/" + this.queryConfig.subtableCode, ValueBuilder.toJson(this.valuesByKey.get(parentKey)));
        return ConfigUtil.replace(ConfigUtil.replace(json.toString(), "{},", ""), "[],", "");
    }

    /**
     * Builds a body listing the ids with their revisions at matching indexes. The order is the
     * Hashtable's key order, so ids[i] and revisions[i] always come from the same entry.
     */
    public String buildIdsBody(Hashtable<String, String> revisionsById) throws MetadataException {
        JsonBuilder json = new JsonBuilder();
        Integer appId = this.resolveAppId();
        json.put("/json/app", appId + "", NodeType.NUMBER);
        int index = 0;

        for (String id : revisionsById.keySet()) {
            String revision = revisionsById.get(id);
            json.put("/json/ids[" + index + "]", id);
            json.put("/json/revisions[" + index + "]", revision);
            index++;
        }

        return json.toString();
    }

    /**
     * INSERT takes the parent key from the SET operands; DELETE and UPDATE take it from the WHERE;
     * any other statement fails because it has no place to name the parent.
     */
    private String resolveParentKey(Hashtable params, ArrayList<QueryBuilder.Operand> operands) throws MetadataException {
        if (this.statementType == OperationType.INSERT) {
            return this.findValueByName(operands, this.appSettings.getProperty("ParentTable") + "id");
        } else if (this.statementType != OperationType.DELETE && this.statementType != OperationType.UPDATE) {
            throw ErrorBuilder.error("{0} column is required in {1} statement.", this.appSettings.getProperty("ParentTable") + "id", ConfigParser.toStatementName(this.statementType));
        } else {
            return this.getFieldValue(params, this.appSettings.getProperty("ParentTable") + "id", null);
        }
    }

    protected void writeResponse() throws MetadataException {
        this.context.getOutput().setHasResult(true);
        int affectedRows = this.resultRows.size();
        if (ConfigUtil.toBoolean(this.appSettings.getProperty("other:hasIdRequiredForUpdate"), false)) {
            affectedRows = 1;
        }

        if (this.changedRows >= 0) {
            affectedRows = this.changedRows;
        }

        this.context.putColumnValue("@affectedrows", affectedRows + "");
        this.context.putColumnValue("Success", "true");
        this.context.commitRow();

        for (Record row : this.resultRows) {
            this.context.getOutput().setColumns(row.getColumnIndexes());
            this.context.getOutput().setValues(row.getValues());
            this.context.commitRow();
        }

    }

    /**
     * Fetches and caches the parent's subtable on first use, starts a new pendingValues, and
     * returns the row position: the current row count for INSERT, which appends a row; the Id's
     * row for UPDATE and DELETE; and -1 for any other statement.
     */
    private int resolveRowIndex(String parentKey, String id) throws MetadataException {
        if (ConfigUtil.isEmpty(parentKey)) {
            throw ErrorBuilder.error("{0} column is required in {1} statement.", "Id", ConfigParser.toStatementName(this.statementType));
        } else {
            int rowIndex = -1;
            if (!this.valuesByKey.containsKey(parentKey)) {
                TreeBuilder builder = new TreeBuilder();
                if (ConfigUtil.isEmpty(parentKey)) {
                    throw ErrorBuilder.error("'{0}' column is required in WHERE clause to update '{1}' table.", this.appSettings.getProperty("ParentTable") + "Id", this.tableName);
                }

                String subtable = this.fetchSubtable(parentKey);
                // The fetched subtable text is parsed into a tree rooted at /json and cached under
                // the parent key.
                this.valuesByKey.put(parentKey, builder.parse("/json", "json", subtable, true));
                ValueBuilder.toJson(this.valuesByKey.get(parentKey));
            }

            this.pendingValues = new Vector();
            if (this.statementType == OperationType.INSERT) {
                // The rows are the children of the root's second child, so an INSERT into a
                // subtable with 3 rows writes at index 3.
                rowIndex = this.valuesByKey.get(parentKey).get(0).children.get(1).children.size();
            } else if (this.statementType == OperationType.UPDATE || this.statementType == OperationType.DELETE) {
                rowIndex = this.resolveRowIndex(this.valuesByKey.get(parentKey), id);
            }

            return rowIndex;
        }
    }

    // Normalizes subtable field values before they are serialized.
    private void refreshPendingValues() {
        // Walks every cached subtable. A row's second child holds its fields, and a field's first
        // child is its type while its second is its value. Drop-down values lose their child
        // nodes. For user, group, organization and file fields, a non-empty value drops its child
        // nodes and [] becomes "", while an empty value keeps its entries but cuts each entry
        // after its first child.
        for (String key : this.valuesByKey.keySet()) {
            Vector nodes = this.valuesByKey.get(key);

            for (int i = 0; i < ((ValueNode)nodes.get(0)).children.get(1).children.size(); ++i) {
                if (((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.size() > 1) {
                    for (int j = 0; j < ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.size(); ++j) {
                        Vector field = ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children;
                        if (!ConfigUtil.isEmpty(((ValueNode)field.get(0)).value)) {
                            String fieldType = ((ValueNode)field.get(0)).value;
                            if (AppKinds.parseFieldType(fieldType) != AppKinds.FieldType.USER_SELECT && AppKinds.parseFieldType(fieldType) != AppKinds.FieldType.GROUP_SELECT && AppKinds.parseFieldType(fieldType) != AppKinds.FieldType.ORGANIZATION_SELECT && AppKinds.parseFieldType(fieldType) != AppKinds.FieldType.FILE) {
                                if (AppKinds.parseFieldType(fieldType) == AppKinds.FieldType.DROP_DOWN && !ConfigUtil.isEmpty(((ValueNode)field.get(1)).value)) {
                                    // A drop-down whose value is the text "null" of type NULL is
                                    // sent as an empty value.
                                    if (ConfigUtil.equalsIgnoreCase(((ValueNode)field.get(1)).value, "null") && ((ValueNode)field.get(1)).type == ValueNode.NULL) {
                                        ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children.get(1).value = "";
                                    }

                                    ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children.get(1).children.clear();
                                }
                            } else if (ConfigUtil.isEmpty(((ValueNode)field.get(1)).value)) {
                                if (((ValueNode)field.get(1)).children.size() > 0) {
                                    for (int k = 0; k < ((ValueNode)field.get(1)).children.size(); ++k) {
                                        if (((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children.get(1).children.get(k).children.size() > 1) {
                                            ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children.get(1).children.get(k).children.remove(1);
                                        }
                                    }
                                }
                            } else {
                                ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children.get(1).children.clear();
                                if (ConfigUtil.equalsIgnoreCase(((ValueNode)field.get(1)).value, "[]")) {
                                    ((ValueNode)nodes.get(0)).children.get(1).children.get(i).children.get(1).children.get(j).children.get(1).value = "";
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds a row by the id in its first child, compared ignoring case. A null id and an unmatched
     * id each raise an error.
     */
    private int resolveRowIndex(Vector<ValueNode> nodes, String id) throws MetadataException {
        if (id == null) {
            throw ErrorBuilder.error("{0} column is required in {1} statement.", "Id", ConfigParser.toStatementName(this.statementType));
        } else {
            Vector rows = nodes.get(0).children.get(1).children;

            for (int index = 0; index < rows.size(); ++index) {
                if (ConfigUtil.equalsIgnoreCase(((ValueNode)rows.get(index)).children.get(0).value, id)) {
                    return index;
                }
            }

            throw ErrorBuilder.create(393220, ErrorCategory.SQL, "The resource you tried to access was not found", new Object[0]);
        }
    }

    /**
     * Returns the value of the first operand whose column name matches, ignoring case, or null
     * when none does.
     */
    private String findValueByName(ArrayList<QueryBuilder.Operand> operands, String name) throws MetadataException {
        for (int index = 0; index < operands.size(); ++index) {
            QueryBuilder.Operand operand = operands.get(index);
            if (ConfigUtil.equalsIgnoreCase(operand.column.getName(), name)) {
                return operand.value;
            }
        }

        return null;
    }

    /**
     * Checks that the statement names the fields its type needs, where a field is present when the
     * WHERE gives it or a SET operand has a non-empty value. Alternative groups are checked first;
     * then every required field must be present.
     */
    private void validateKeys(Hashtable params, ArrayList<QueryBuilder.Operand> operands) throws MetadataException {
        String[] requiredFields = null;
        String[] alternativeFields = null;
        String statementName = ConfigParser.toStatementName(this.statementType);
        if (this.statementType.equals(OperationType.INSERT)) {
            requiredFields = this.queryConfig.insertFields;
            alternativeFields = this.queryConfig.propertyFields;
        } else if (this.statementType.equals(OperationType.DELETE)) {
            requiredFields = this.queryConfig.deleteFields;
        } else if (this.statementType.equals(OperationType.UPDATE)) {
            requiredFields = this.queryConfig.updateFields;
            alternativeFields = this.queryConfig.updateDisplayFields;
        }

        // At least one group of alternative fields has to be complete.
        if (alternativeFields != null && alternativeFields.length > 0) {
            // The message lists all groups. For FormFields, after both groups the text is
            // (Properties) or (Code, Label, Type) or (, and cutting 5 characters leaves
            // (Properties) or (Code, Label, Type).
            StringBuilder builder = new StringBuilder("(");

            for (int i = 0; i < alternativeFields.length; ++i) {
                String[] group = ConfigUtil.split(alternativeFields[i], ",");
                int groupSize = group.length;
                int presentCount = 0;

                for (String entry : group) {
                    boolean present = false;
                    String fieldName = ConfigUtil.split(entry, "|")[1];
                    builder.append(fieldName).append(", ");
                    if (operands != null && operands.size() > 0) {
                        Iterator iterator = operands.iterator();

                        while (iterator.hasNext()) {
                            QueryBuilder.Operand operand = (QueryBuilder.Operand)iterator.next();
                            if (ConfigUtil.equalsIgnoreCase(fieldName, operand.column.getName()) && !ConfigUtil.isEmpty(operand.value)) {
                                present = true;
                                // A column flagged other:ConditinalRequiredinWhere that is set
                                // outside an INSERT must also appear in the WHERE.
                                if (ConfigUtil.toBoolean(operand.column.getProperty("other:ConditinalRequiredinWhere"), false) && ConfigUtil.isEmpty(this.getFieldValue(params, fieldName, null)) && !ConfigUtil.equalsIgnoreCase(statementName, "INSERT")) {
                                    throw ErrorBuilder.error("{0} column is required in where clause.", fieldName);
                                }
                                break;
                            }
                        }
                    }

                    if (!ConfigUtil.isEmpty(this.getFieldValue(params, fieldName, null))) {
                        present = true;
                    }

                    if (present) {
                        ++presentCount;
                    }
                }

                builder.setLength(builder.length() - 2);
                builder.append(") or (");
                if (presentCount == groupSize) {
                    // The first complete group ends the check; only an incomplete last group
                    // raises the error.
                    break;
                }

                if (i == alternativeFields.length - 1) {
                    builder.setLength(builder.length() - 5);
                    throw ErrorBuilder.error("[{0}] column required in {1} statement.", ConfigUtil.asString(builder), statementName);
                }
            }
        }

        // Each entry's column part must be present, as in app|AppId, which needs AppId.
        if (requiredFields != null && requiredFields.length > 0) {
            for (int i = 0; i < requiredFields.length; ++i) {
                String[] parts = ConfigUtil.split(requiredFields[i], "|");
                boolean present = false;
                String fieldName = parts[1];
                if (!ConfigUtil.isEmpty(this.getFieldValue(params, fieldName, null))) {
                    present = true;
                }

                if (!present && operands != null && operands.size() > 0) {
                    for (int j = 0; j < operands.size(); ++j) {
                        QueryBuilder.Operand operand = operands.get(j);
                        if (ConfigUtil.equalsIgnoreCase(fieldName, operand.column.getName()) && !ConfigUtil.isEmpty(operand.value)) {
                            present = true;
                            break;
                        }
                    }
                }

                if (!present) {
                    throw ErrorBuilder.error("{0} column is required in {1} statement.", fieldName, statementName);
                }
            }
        }

    }

    /**
     * Reads the parent record's subtable: a GET of records.json for the one record, whose subtable
     * is collected as an aggregate under its code, and returns that aggregate's text from the
     * first reply record.
     */
    private String fetchSubtable(String recordId) throws MetadataException {
        if (recordId == null) {
            throw ErrorBuilder.error("'{0}' column is required in WHERE clause to update '{1}' table.", this.appSettings.getProperty("ParentTable") + "id", this.tableName);
        } else {
            Record request = this.context.createRecord();
            ConfigUtil.copyRecord(this.requestTemplate, request, false);
            request.setValue("url", this.buildUrl(this.tableName, "records.json"));
            request.setValue("repeatElementXpath", this.queryConfig.rootPath);
            request.setValue("isdynamic", this.queryConfig.isDynamic + "");
            request.setValue("aggregatenames#", this.queryConfig.subtableCode);
            request.setValue("aggregatexpaths#", this.queryConfig.rootPath + "/" + this.queryConfig.subtableCode);
            request.setValue("postdata", this.buildLookupBody(recordId));
            request.setValue("requesttype", "GET");
            request.setValue("query:tablename", this.tableName);
            request.setValue("IsSubtable", !ConfigUtil.isEmpty(this.queryConfig.subtableCode) ? "true" : "false");
            Record[] responses = this.context.fetchRecords(new FieldVisitor(), request);
            if (responses.length == 0) {
                throw ErrorBuilder.create(393220, ErrorCategory.HTTP, this.tableName + " does not contain " + this.queryConfig.subtableCode, new Object[0]);
            } else {
                return responses[0].getValue(this.queryConfig.subtableCode);
            }
        }
    }

    /**
     * For record 5 in app 3 with subtable Table1, the body asks for fields $id and Table1, with
     * query "$id = 5" and app 3.
     */
    private String buildLookupBody(String recordId) throws MetadataException {
        JsonBuilder json = new JsonBuilder();
        json.put("/JSON/fields[0]", "$id", ConfigParser.toNodeType("string", NodeType.STRING));
        json.put("/JSON/fields[1]", this.queryConfig.subtableCode, ConfigParser.toNodeType("string", NodeType.STRING));
        json.put("/JSON/query", "$id = " + recordId, ConfigParser.toNodeType("string", NodeType.STRING));
        json.put("/JSON/app", this.resolveAppId() + "", ConfigParser.toNodeType("integer", NodeType.STRING));
        return json.toString();
    }

    /**
     * Type 93 is formatted as date-time, 91 as date and 92 as time. Everything else goes through
     * ConfigParser.
     */
    private String formatValue(String value, Integer dataType) throws MetadataException {
        String formatted;
        if (dataType.intValue() == 93) {
            formatted = formatDateTime(value);
        } else if (dataType.intValue() == 91) {
            formatted = formatDate(value);
        } else if (dataType.intValue() == 92) {
            formatted = formatTime(value);
        } else {
            formatted = ConfigParser.formatValue(value, dataType.intValue(), "word");
        }

        return formatted;
    }

    /**
     * For each column, copies its aggregate and xpath settings into the request template and sorts
     * its name, in lower case, into the time, multi-value and text lists. The multi-value and text
     * types do not overlap, so a column is in at most one of those two lists.
     */
    protected void collectFieldNames() throws MetadataException {
        this.timeFieldNames = new ArrayList();
        this.textFieldNames = new ArrayList();
        this.selectFieldNames = new ArrayList();

        for (Column column : this.fieldList.getColumns()) {
            ConfigParser.applyAggregate(column, this.requestTemplate, "other:aggregate", "aggregatexpaths#", "aggregatenames#");
            ConfigParser.applyProperty("other:xpath", this.requestTemplate, column, "");
            this.collectTimeField(column);
            this.collectSelectField(column);
            this.collectTextField(column);
        }

    }

    private void collectTimeField(Column column) {
        // Time fields are picked by data type 92, the same code formatValue formats as time.
        if (column.getDataType() == 92) {
            this.timeFieldNames.add(column.getName().toLowerCase());
        }

    }

    private void collectSelectField(Column column) {
        if (this.isMultiValueField(column)) {
            this.selectFieldNames.add(column.getName().toLowerCase());
        }

    }

    /**
     * Columns with an empty or unrecognized internal type count as single-valued.
     */
    private boolean isMultiValueField(Column column) {
        String internalType = column.getProperty("other:internaldatatype");
        if (ConfigUtil.isEmpty(internalType)) {
            return false;
        } else {
            AppKinds.FieldType fieldType = AppKinds.parseFieldType(internalType);
            return fieldType != null && (fieldType == AppKinds.FieldType.CHECK_BOX || fieldType == AppKinds.FieldType.USER_SELECT || fieldType == AppKinds.FieldType.GROUP_SELECT || fieldType == AppKinds.FieldType.ORGANIZATION_SELECT || fieldType == AppKinds.FieldType.CATEGORY || fieldType == AppKinds.FieldType.MULTI_SELECT);
        }
    }

    private void collectTextField(Column column) {
        String internalType = column.getProperty("other:internaldatatype");
        if (!ConfigUtil.isEmpty(internalType)) {
            AppKinds.FieldType fieldType = AppKinds.parseFieldType(internalType);
            if (fieldType == AppKinds.FieldType.SINGLE_LINE_TEXT || fieldType == AppKinds.FieldType.MULTI_LINE_TEXT || fieldType == AppKinds.FieldType.RICH_TEXT || fieldType == AppKinds.FieldType.NUMBER || fieldType == AppKinds.FieldType.CALC || fieldType == AppKinds.FieldType.LINK || fieldType == AppKinds.FieldType.DATETIME || fieldType == AppKinds.FieldType.STATUS) {
                this.textFieldNames.add(column.getName().toLowerCase());
            }
        }

    }

    protected static String formatTime(String value) throws MetadataException {
        return parseDate(value, "HH:mm");
    }

    protected static String formatDate(String value) throws MetadataException {
        return parseDate(value, "yyyy-MM-dd");
    }

    protected static String formatDateTime(String value) throws MetadataException {
        return parseDate(value, "yyyy-MM-dd'T'HH:mm:sszzz");
    }

    /**
     * A value that DateValue cannot parse raises an error naming the input value; otherwise the
     * date is formatted with the given pattern.
     */
    private static String parseDate(String value, String pattern) throws MetadataException {
        DateValue date;
        try {
            date = DateValue.parse(value);
        } catch (MetadataException e) {
            throw ErrorBuilder.create(393220, ErrorCategory.SQL, "Invalid Date/Time format specified ({0})", new Object[]{value});
        }

        return date.format(pattern);
    }

    /**
     * FormFields replies are reported per source row from the batch data; every other table is
     * reported from the ids and revisions in the reply.
     */
    public void addResults(Record response) throws MetadataException {
        for (Record row : ConfigUtil.equalsIgnoreCase(this.tableName, "FormFields") ? this.buildBulkResults(response, this.totalRows) : this.buildSingleResults(response)) {
            this.results.add(row);
        }

    }

    /**
     * Without errors_* keys in the reply, one success row is made per source row, with its AppId
     * and code taken from the comma lists in fieldValues. Otherwise there is one failure row per
     * error key, with the key's errors_properties_ and code_messages text removed in front of the
     * message, followed by duplicate-item failure rows up to totalRows.
     */
    protected Vector<Record> buildBulkResults(Record response, int count) throws MetadataException {
        Vector rows = new Vector();
        String[] appIds = ConfigUtil.splitValues(this.fieldValues.get("appid"), true, ",");
        String[] codes = ConfigUtil.splitValues(this.fieldValues.get("code"), true, ",");
        if (response.findKeys("errors_*").length == 0) {
            for (int index = 0; index < count; ++index) {
                Record row = this.context.createRecord();
                row.setValue("success", "true");
                row.setValue("AppId", appIds[index]);
                row.setValue("code", codes[index]);
                rows.add(row);
            }
        } else {
            int errorCount = 0;

            for (String errorKey : response.findKeys("errors_*")) {
                Record row = this.context.createRecord();
                row.setValue("success", "false");
                String fieldName = ConfigUtil.replace(ConfigUtil.replace(errorKey, "errors_properties_", ""), "code_messages", "");
                row.setValue("ErrorMessage", fieldName + response.getValue(errorKey));
                rows.add(row);
                ++errorCount;
            }

            String message = "Items are not pushed because some duplicate items are provided in this bulk request";

            for (int index = errorCount; index < this.totalRows; ++index) {
                Record row = this.context.createRecord();
                row.setValue("success", "false");
                row.setValue("ErrorMessage", message);
                rows.add(row);
            }
        }

        return rows;
    }

    /**
     * A reply with ids and revisions yields one row per id when they are lists, or one row for a
     * single id. A reply with id and revision yields one row. Any other reply yields no rows.
     */
    public Vector<Record> buildSingleResults(Record response) throws MetadataException {
        Vector rows = new Vector();
        HashMap keyIndex = response.getColumnIndexes();
        Vector values = response.getValues();
        if (keyIndex.containsKey("ids") && keyIndex.containsKey("revisions")) {
            int idsIndex = (Integer)keyIndex.get("ids");
            if (values.size() > idsIndex + 1) {
                Object ids = values.get(idsIndex);
                Object revisions = values.get((Integer)keyIndex.get("revisions"));
                if (ids instanceof Vector) {
                    Vector idList = (Vector)ids;
                    Vector revisionList = (Vector)revisions;

                    for (int index = 0; index < idList.size(); ++index) {
                        Record row = this.context.createRecord();
                        row.setValue("success", "true");
                        row.setValue("RecordId", (String)idList.get(index));
                        row.setValue("RevisionId", (String)revisionList.get(index));
                        rows.add(row);
                    }
                } else if (ids != null) {
                    Record row = this.context.createRecord();
                    row.setValue("success", "true");
                    row.setValue("RecordId", (String)ids);
                    row.setValue("RevisionId", (String)revisions);
                    rows.add(row);
                }
            }
        } else if (keyIndex.containsKey("id") && keyIndex.containsKey("revision")) {
            int idIndex = (Integer)keyIndex.get("id");
            if (values.size() > idIndex + 1) {
                Record row = this.context.createRecord();
                row.setValue("success", "true");
                row.setValue("RecordId", (String)values.get(idIndex));
                row.setValue("RevisionId", (String)values.get(((Integer)keyIndex.get("revision")).intValue()));
                rows.add(row);
            }
        }

        return rows;
    }

    /**
     * Picks endpoints and paths by the API type parsed from the table name. Unset paths stay null,
     * and pageSize and maxRows stay -1 unless a case sets them.
     */
    public KintoneQueryHandler.QueryConfig buildQueryConfig() throws MetadataException {
        KintoneQueryHandler.QueryConfig config = this.new QueryConfig();
        AppKinds.ApiType apiType = AppKinds.parseApiType(this.tableName);
        switch(apiType) {
            case APPS:
                config.listPath = this.apiTokenAuth ? "app.json" : "apps.json";
                config.pageSize = 100;
                config.maxRows = Integer.MAX_VALUE;
                config.supportsPaging = true;
                config.supportsCreate = true;
                config.rootPath = this.apiTokenAuth ? "/json" : "/json/apps";
                break;
            case COMMENTS:
                config.listPath = "record/comments.json";
                config.recordPath = "record/comment.json";
                config.updatePath = "record/comment.json";
                config.pageSize = 10;
                config.supportsPaging = true;
                config.supportsCreate = true;
                config.supportsDelete = true;
                // Field lists hold "bodyName|ColumnName" pairs; the checks compare the column
                // part, so record|RecordId requires RecordId.
                config.insertFields = new String[]{"app|AppId", "record|RecordId", "text|Text"};
                config.keyFields = new String[]{"app|AppId", "record|RecordId"};
                config.deleteFields = new String[]{"app|AppId", "record|RecordId", "comment|Id"};
                config.rootPath = "/json/comments";
                break;
            case FORMFIELDS:
                config.listPath = "preview/app/form/fields.json";
                config.appPath = "app/form/fields.json";
                config.recordPath = "preview/app/form/fields.json";
                config.previewRecordsPath = "preview/app/form/fields.json";
                config.previewPath = "preview/app/form/fields.json";
                config.updatePath = "preview/app/form/fields.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.insertFields = new String[]{"app|AppId"};
                // Each entry is one alternative group of comma-separated pairs: Properties alone,
                // or Code, Label and Type together.
                config.propertyFields = new String[]{"properties|Properties", "code|Code, label|Label, type|Type"};
                config.keyFields = new String[]{"app|AppId"};
                config.deleteFields = new String[]{"app|AppId", "code|Code"};
                config.updateFields = new String[]{"app|AppId"};
                config.updateDisplayFields = new String[]{"properties|Properties", "code|Code, type|Type"};
                config.rootPath = "/json/properties/*";
                config.responseTypeName = "FORMFIELDS";
                break;
            case VIEWS:
                config.listPath = "preview/app/views.json";
                config.appPath = "app/views.json";
                config.previewPath = "preview/app/views.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/views/*";
                break;
            case GENERALSETTINGS:
                config.listPath = "preview/app/settings.json";
                config.appPath = "app/settings.json";
                config.previewPath = "preview/app/settings.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json";
                break;
            case PROCESSMANAGEMENT:
            case PROCESSMANAGEMENTACTIONS:
                config.listPath = "preview/app/status.json";
                config.appPath = "app/status.json";
                config.previewPath = "preview/app/status.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json";
                config.subRootPath = "/json/actions";
                break;
            case APPPERMISSIONS:
                config.listPath = "preview/app/acl.json";
                config.appPath = "app/acl.json";
                config.previewPath = "preview/app/acl.json";
                config.aclPath = "app/acl.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/rights";
                break;
            case RECORDPERMISSIONS:
            case RECORDPERMISSIONSENTITIES:
                config.listPath = "preview/record/acl.json";
                config.appPath = "record/acl.json";
                config.previewPath = "preview/record/acl.json";
                config.aclPath = "record/acl.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/rights";
                config.subRootPath = "/json/rights/entities";
                break;
            case FIELDPERMISSIONS:
            case FIELDPERMISSIONSENTITIES:
                config.listPath = "preview/field/acl.json";
                config.appPath = "field/acl.json";
                config.previewPath = "preview/field/acl.json";
                config.aclPath = "field/acl.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/rights";
                config.subRootPath = "/json/rights/entities";
                break;
            case GENERALNOTIFICATIONS:
                config.listPath = "preview/app/notifications/general.json";
                config.appPath = "app/notifications/general.json";
                config.previewPath = "preview/app/notifications/general.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/notifications";
                break;
            case PERRECORDNOTIFICATIONS:
            case PERRECORDNOTIFICATIONSTARGETS:
                config.listPath = "preview/app/notifications/perRecord.json";
                config.appPath = "app/notifications/perRecord.json";
                config.previewPath = "preview/app/notifications/perRecord.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/notifications";
                break;
            case REMINDERNOTIFICATIONS:
                config.listPath = "preview/app/notifications/reminder.json";
                config.appPath = "app/notifications/reminder.json";
                config.previewPath = "preview/app/notifications/reminder.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/notifications";
                break;
            case REMINDERNOTIFICATIONSTARGETS:
                config.listPath = "preview/app/notifications/reminder.json";
                config.appPath = "app/notifications/reminder.json";
                config.previewPath = "preview/app/notifications/reminder.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/notifications";
                config.subRootPath = "/json/notifications/targets";
                break;
            case ACTIONSETTINGS:
                config.listPath = "preview/app/actions.json";
                config.appPath = "app/actions.json";
                config.previewPath = "preview/app/actions.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/actions/*";
                break;
            case ACTIONSETTINGSENTITIES:
                config.listPath = "preview/app/actions.json";
                config.appPath = "app/actions.json";
                config.previewPath = "preview/app/actions.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/actions/*";
                config.subRootPath = "/json/actions/*/entities";
                break;
            case ACTIONSETTINGSMAPPINGS:
                config.listPath = "preview/app/actions.json";
                config.appPath = "app/actions.json";
                config.previewPath = "preview/app/actions.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/actions/*";
                config.subRootPath = "/json/actions/*/mappings";
                break;
            case GRAPHSETTINGS:
                config.listPath = "preview/app/reports.json";
                config.appPath = "app/reports.json";
                config.previewPath = "preview/app/reports.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/reports/*";
                break;
            case FORMLAYOUT:
                config.listPath = "preview/app/form/layout.json";
                config.appPath = "app/form/layout.json";
                config.previewPath = "preview/app/form/layout.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/layout";
                break;
            case FORMLAYOUTFIELDS:
                config.listPath = "preview/app/form/layout.json";
                config.appPath = "app/form/layout.json";
                config.previewPath = "preview/app/form/layout.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"app|AppId"};
                config.rootPath = "/json/layout";
                config.subRootPath = "/json/layout/fields";
                break;
            case SPACE:
                config.listPath = "space.json";
                config.recordPath = "template/space.json";
                config.previewPath = "space/body.json";
                config.updatePath = "space.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"id|id"};
                config.rootPath = "/json";
                break;
            case SPACEMEMBERS:
                config.listPath = "space/members.json";
                config.previewPath = "space/members.json";
                config.supportsPaging = false;
                config.supportsCreate = false;
                config.keyFields = new String[]{"id|id"};
                config.rootPath = "/json/members";
                break;
            case DYNAMIC:
                config.isDynamic = true;
                // A dynamic table is a subtable when its table info names a Subtablecode; that
                // choice sets paging, the required parent id and the update paths below.
                config.subtableCode = this.appSettings != null ? this.appSettings.getProperty("Subtablecode") : "";
                config.listPath = "records.json";
                config.recordPath = "record.json";
                config.previewRecordsPath = "records.json";
                config.previewPath = "record.json";
                config.previewListPath = "records.json";
                config.pageSize = 500;
                config.supportsPaging = ConfigUtil.isEmpty(config.subtableCode);
                config.supportsCreate = true;
                if (ConfigUtil.isEmpty(config.subtableCode)) {
                    config.updatePath = "records.json";
                } else {
                    String parentIdColumn = this.appSettings.getProperty("ParentTable") + "Id";
                    // A subtable INSERT or DELETE must name the parent record as <ParentTable>Id,
                    // sent as $id.
                    config.insertFields = new String[]{"$id|" + parentIdColumn};
                    config.deleteFields = new String[]{"$id|" + parentIdColumn};
                    config.updatePath = "record.json";
                    config.subUpdatePath = "records.json";
                }

                config.rootPath = "/json/records";
                config.subRootPath = this.appSettings != null ? this.appSettings.getProperty("subrepeatelement") : "";
                break;
            case USERS:
                config.listPath = "users.json";
                config.rootPath = "/json/users";
                config.pageSize = 100;
                config.userKeyFields = new String[]{"id", "code"};
                config.supportsPaging = true;
                config.supportsCreate = true;
                break;
            case USERGROUPS:
                config.listPath = "user/groups.json";
                config.rootPath = "/json/groups";
                config.keyFields = new String[]{"code|UserCode"};
                break;
            case USERDEPARTMENTS:
                config.listPath = "user/organizations.json";
                config.rootPath = "/json/organizationTitles";
                config.keyFields = new String[]{"code|UserCode"};
                break;
            default:
                // Any other table uses <tablename>.json for every endpoint, with /json as root.
                config.listPath = this.tableName + ".json";
                config.recordPath = this.tableName + ".json";
                config.previewPath = this.tableName + ".json";
                config.updatePath = this.tableName + ".json";
                config.rootPath = "/json";
                config.supportsPaging = true;
                config.supportsCreate = true;
                break;
        }

        return config;
    }

    /**
     * Unless allowspecialcharacters is on, brackets become parentheses, a backslash becomes a
     * slash and a double quote becomes a single quote, so a[b] becomes a(b).
     */
    protected String escapeName(String name) throws MetadataException {
        if (!ConfigUtil.toBoolean(this.connection.getProperty("allowspecialcharacters"), false)) {
            name = ConfigUtil.replace(name, "]", ")");
            name = ConfigUtil.replace(name, "[", "(");
            name = ConfigUtil.replace(name, "\\", "/");
            name = ConfigUtil.replace(name, "\"", "'");
        }

        return name;
    }

    public static String getNullValue() {
        return null;
    }

    /**
     * Seeds fieldValues with an empty value for each key column; appendColumns records values only
     * for these keys.
     */
    public void initValueMap() {
        this.fieldValues = new Hashtable();

        for (Column column : this.fieldList.getColumns()) {
            if (column.isKey()) {
                this.fieldValues.put(ConfigUtil.normalizeKey(column.getName()), "");
            }
        }

    }

    /**
     * Outside batch mode, tables marked other:parseRequestForGeneratedKeys read their keys from
     * the first request body, not from the reply, parsing rows at the root path into the handler.
     */
    public void parseGeneratedKeys(RecordHandler response, ConnectorProperties properties, ArrayList<String> payloads) throws MetadataException {
        if (!this.batchMode && ConfigUtil.toBoolean(this.appSettings.getProperty("other:parseRequestForGeneratedKeys"), false) && payloads.size() > 0) {
            JsonRecordParser parser = new JsonRecordParser(properties);
            parser.setHandler(response);
            parser.parse(payloads.get(0), this.queryConfig.rootPath);
        }

    }

    /**
     * An UPSERT needs exactly one unique column among its operands: none, or more than one, raises
     * an error.
     */
    public String findUniqueColumn(ArrayList<QueryBuilder.Operand> operands) throws MetadataException {
        String uniqueColumn = null;
        boolean found = false;

        for (QueryBuilder.Operand operand : operands) {
            if (ConfigUtil.toBoolean(operand.column.getProperty("other:isunique"), false)) {
                if (found) {
                    throw ErrorBuilder.create(393220, ErrorCategory.SQL, "Multiple unique columns are not supported in UPSERT operation.", new Object[0]);
                }

                uniqueColumn = operand.column.getName();
                found = true;
            }
        }

        if (!found) {
            throw ErrorBuilder.create(393220, ErrorCategory.SQL, "A unique column or key column is required for UPSERT operation.", new Object[0]);
        } else {
            return uniqueColumn;
        }
    }

    public void addErrorResult(Vector<Record> rows, String message) throws MetadataException {
        if (message != null) {
            Record row = this.context.createRecord();
            this.fillErrorResult(row, message);
            rows.add(row);
        }

    }

    /**
     * A null message leaves the row as it is; otherwise the row is marked failed with zero
     * affected rows.
     */
    public void fillErrorResult(Record row, String message) throws MetadataException {
        if (message != null) {
            row.setValue("Success", "false");
            row.setValue("AffectedRows", "0");
            row.setValue("ErrorMessage", message);
            row.setValue("ErrorDescription", "If one of the API requests fail, all operations will roll back");
        }

    }

    /**
     * Per-table settings from buildQueryConfig. The path fields are resources joined to the base
     * URL by buildUrl; the field arrays hold "bodyName|ColumnName" pairs or comma-separated groups
     * of them.
     */
    public class QueryConfig {
        public boolean isDynamic;
        public String subtableCode;
        public String listPath;
        public String appPath;
        public String recordPath;
        public String previewPath;
        public String aclPath;
        public String updatePath;
        public String subUpdatePath;
        public String previewRecordsPath;
        public String previewListPath;
        public String[] keyFields;
        public String[] insertFields;
        public String[] propertyFields;
        public String[] deleteFields;
        public String[] updateFields;
        public String[] updateDisplayFields;
        public String[] userKeyFields;
        /**
         * -1 means no page size or row limit has been set.
         */
        public Integer pageSize = -1;
        public Integer maxRows = -1;
        public boolean supportsPaging;
        public boolean supportsCreate;
        public boolean supportsDelete;
        public String rootPath;
        public String subRootPath;
        public String responseTypeName;
    }
}

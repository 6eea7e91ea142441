/*
 * Turns the field definitions of one app table into column-metadata rows. execute reads connection
 * flags, then loadFields looks up the table and, when it has an app id, sends a field request that
 * hands this object over so addRow can fill records. defineColumns then writes the fixed id,
 * revision and app id columns, followed by one to three columns per supported field. Every column
 * passes through computeFlags and writeColumnMetadata, which makes the name unique against
 * columnNameCounts (the one map shared by all columns of a run) and commits a row. A non-empty
 * subtableCode switches names, paths and record collection to the nested rows of one subtable.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class KintoneSchemaTable
    extends KintoneQueryHandler
    implements Initializable, ColumnSource
{
    private String catalogName;
    private String schemaName;
    /**
     * Maps each lowercased column name to the suffix its next duplicate gets, so names that differ
     * only in case count as duplicates: Name, name and NAME are written as Name, name_1 and
     * NAME_2.
     */
    private Hashtable columnNameCounts = new Hashtable();
    /**
     * Field records gathered by addRow and read once by defineColumns; in subtable mode these are
     * records rebuilt from the subtable's nested fields.
     */
    private List<Record> records = new ArrayList<Record>();
    private boolean useSimpleNames = false;
    private boolean numberAsDouble = false;
    /**
     * Empty means whole-record columns; otherwise this is the code of one subtable, which renames
     * the record id column, adds a row id column and nests every field path under that subtable.
     */
    private String subtableCode= "";
    /**
     * Used only to name the record id column in subtable mode.
     */
    private String parentTable = "";
    /**
     * Optional replacement name for the updated-time column, taken from the RenameUpdatedSync
     * request value; an empty value keeps the field's own name.
     */
    private String updatedTimeColumnName;
    private boolean useCodeForFieldName = false;
    private boolean useUnitForNumericField = false;
    /**
     * When true, every column is reported read-only, whatever its own readOnly flag says.
     */
    private boolean isView;

    @Override
    public String prepare() {
        return null;
    }

    @Override
    public void execute(ConnectorProperties connProperties) throws MetadataException {
        // The flags below must be set before loadFields, because defineColumn reads
        // numberAsDouble, useCodeForFieldName and useUnitForNumericField while building columns.
        this.init(connProperties);

        this.catalogName = this.connection.getCatalogName();
        this.schemaName = this.connection.getSchemaName();
        this.numberAsDouble = this.connection.getBooleanProperty("NumberMapToDouble",false);
        this.useCodeForFieldName = this.connection.getBooleanProperty("UseCodeForFieldName",false);
        this.useUnitForNumericField = this.connection.getBooleanProperty("UseUnitForNumericField",false);
        this.loadFields();
    }

    private void loadFields() throws MetadataException {
        // Read before any column is defined so that the UPDATED_TIME case can apply the rename.
        this.updatedTimeColumnName = this.requestTemplate.getValue("RenameUpdatedSync");

        String tablename = this.context.getInput("tablename");
        TableInfo tableInfoVO = ConfigParser.getTableInfo(this.context, tablename, true);

        this.isView = ConfigUtil.isEqual(tableInfoVO.getType(),"VIEW");
        // Without an app id no request is sent and records stays empty, so only the fixed id,
        // revision and app id columns are written.
        if (!ConfigUtil.isEmpty(tableInfoVO.getProperty("appid"))) {
            this.configureFormFields(tableInfoVO);
            this.subtableCode = tableInfoVO.getProperty("Subtablecode");
            this.parentTable = tableInfoVO.getProperty("ParentTable");
            // UseSimpleNames is read only here, so tables without an app id keep their raw names.
            this.useSimpleNames = ConfigUtil.toBoolean(this.connection.getProperty("UseSimpleNames"),false);

            this.requestTemplate.setValue("usevectoritems","false");

            try {
                // Passing this object as the row target lets addRow fill records before
                // defineColumns runs below.
                this.context.executeRequest(new FieldVisitor(),this.requestTemplate,this);
            } catch (MetadataException metadataException) {
                // Failures are rewrapped as metadata errors and marked not to be logged.
                throw ExceptionFactory.wrap(metadataException,ErrorCategory.METADATA).setLoggable(false);
            }
        }
        this.defineColumns(this.records);
    }

    protected void defineColumns(List<Record> metadataFields) throws MetadataException {
        // Fixed columns come first, so a field column whose name clashes with one of them is the
        // one that gets the numeric suffix.
        this.addIdColumns();

        for (Record field : metadataFields) {
            this.defineColumn(field);
        }
    }

    private void addIdColumns() throws MetadataException {
        // ID
        ColumnDefinition colDef = new ColumnDefinition();
        colDef.internalName = "$id_value";
        colDef.xpath = "/json/records/$id/value";
        colDef.urlName = "ids";
        // Example: in subtable mode with parentTable Orders the column is named OrdersId;
        // otherwise it is RecordId.
        colDef.name =  ConfigUtil.isEmpty(this.subtableCode)?"RecordId":this.parentTable + "Id";
        colDef.internalDataType = "__ID__";

        colDef.unique = true;    // Unique
        colDef.key = true;
        // In subtable mode the parent id is writable and nullable, so computeFlags marks it
        // insertable; it is never updateable, since it has no update operators.
        colDef.readOnly = ConfigUtil.isEmpty(this.subtableCode);
        colDef.nullable = !ConfigUtil.isEmpty(this.subtableCode);
        colDef.operators = "=,!=,<>,>,<,>=,<=,IN,NOT_IN";
        colDef.dataType = "integer";
        colDef.jsonType = "array";
        this.computeFlags(colDef);
        this.writeColumnMetadata(colDef);

        // Subtable rows carry their own id under the subtable path; it is a read-only key, and
        // SubtableIdAsLong widens it to long.
        if (!ConfigUtil.isEmpty(this.subtableCode)) {
            colDef = new ColumnDefinition();
            colDef.internalName = this.subtableCode + "_value_id";
            colDef.xpath = "/json/records/" + this.subtableCode + "/value/id";
            colDef.name = "Id";

            colDef.key = true;
            colDef.readOnly = true;
            colDef.nullable = false;
            colDef.dataType = ConfigUtil.toBoolean(this.connection.getProperty("SubtableIdAsLong"), false)?"long":"integer";
            this.writeColumnMetadata(colDef);
        }
        // Revision
        colDef = new ColumnDefinition();
        colDef.internalName = "$revision_value";
        colDef.xpath = "/json/records/$revision/value";
        colDef.urlName = "revisions";
        colDef.name = "Revision";
        colDef.internalDataType = "__REVISION__";
        colDef.dataType = "integer";
        colDef.jsonType = "array";
        colDef.updateOperators = "=";
        colDef.deleteOperators = "=";

        this.computeFlags(colDef);
        this.writeColumnMetadata(colDef);

        // App Id
        colDef = new ColumnDefinition();
        colDef.name = "AppId";
        colDef.readOnly = true;
        colDef.dataType = "integer";
        this.writeColumnMetadata(colDef);
    }

    private void defineColumn( Record fieldProperties) throws MetadataException {
        // Both the type switch and the number of rows depend on this parsed type; unknown types
        // reach the default branch and produce no column.
        AppKinds.FieldType fieldType = AppKinds.parseFieldType(fieldProperties.getValue("type"));

        boolean fieldSupported = true;
        String xpathBasePath = "/json/records/";
        ColumnDefinition colDef = new ColumnDefinition();
        // Example: with subtableCode Items and field code qty, internalName is
        // Items_value_value_qty_value and xpath is /json/records/Items/value/value/qty/value;
        // without a subtable they are qty_value and /json/records/qty/value.
        String prefixWithSubtable = ConfigUtil.isEmpty(this.subtableCode)?"":this.subtableCode + "_value_value_";
        String baseXPathWithSubtable = ConfigUtil.isEmpty(this.subtableCode)?"":this.subtableCode + "/value/value/";
        String fieldName;

        colDef.urlName = fieldProperties.getValue("code");
        colDef.internalName = prefixWithSubtable  + colDef.urlName + "_value";
        // The display name is the label unless UseCodeForFieldName is set; an empty result falls
        // back to the internal name.
        colDef.name = fieldProperties.getValue(this.useCodeForFieldName?"code":"label");
        if (ConfigUtil.isEmpty(colDef.name))
            colDef.name = colDef.internalName;
        colDef.required = ConfigUtil.toBoolean(fieldProperties.getValue("required"),false);
        colDef.internalDataType = fieldProperties.getValue("type");
        colDef.unique = ConfigUtil.toBoolean(fieldProperties.getValue("unique"),false);
        colDef.columnSize = ConfigUtil.defaultIfEmpty(fieldProperties.getValue("maxlength"),"");
        // Nullable is the inverse of required, so a required field never reports IsNullable true.
        colDef.nullable = !ConfigUtil.toBoolean(fieldProperties.getValue("required"),false);
        if (!ConfigUtil.isEmpty(fieldProperties.getValue("expression")))   // Fields with an expression are not insertable
            colDef.expression = true;
        colDef.xpath = xpathBasePath + baseXPathWithSubtable  + colDef.urlName + "/value";
        // The original name is saved because writeColumnMetadata rewrites colDef.name during
        // uniquifying; the multi-row cases rebuild each name from fieldName.
        fieldName = colDef.name;
        // Kept so that the user cases can derive separate code and name paths from the same field
        // path.
        String baseXPath = colDef.xpath;

        switch(fieldType)
        {
            case DATE:
                colDef.readOnly = false;
                colDef.operators = "=,!=,<>,>,<,>=,<=";
                colDef.functions = "TODAY(),FROM_TODAY(),THIS_WEEK(),LAST_WEEK(),THIS_MONTH(),LAST_MONTH(),THIS_YEAR()";
                colDef.dataType = "date";
                break;
            case DATETIME:
                colDef.operators = "=,!=,<>,>,<,>=,<=";
                colDef.functions = "NOW(),TODAY(),FROM_TODAY(),THIS_WEEK(),LAST_WEEK(),THIS_MONTH(),LAST_MONTH(),THIS_YEAR()";
                colDef.readOnly = false;
                colDef.dataType = "datetime";
                break;
            case TIME:
                colDef.operators = "=,!=,<>,>,<,>=,<=";
                colDef.readOnly = false;
                colDef.dataType = "time";
                break;
            case LINK:
                colDef.readOnly = false;
                colDef.operators = "=,!=";
                colDef.dataType = "string";
                break;
            case SINGLE_LINE_TEXT:
            	colDef.readOnly = false;
                colDef.operators = "=,!=,<>,IN,NOT_IN,LIKE";
                colDef.dataType = "string";
                colDef.updateOperators = "=";
                break;
            case MULTI_LINE_TEXT:
                colDef.readOnly = false;
                colDef.operators = "LIKE";
                colDef.dataType = "longvarchar";
                break;
            case RICH_TEXT:
            	colDef.readOnly = false;
                colDef.dataType = "longvarchar";
            	colDef.updateOperators = "=";
                break;
            case CHECK_BOX:
            	colDef.readOnly = false;
                colDef.operators = "IN,NOT_IN";
                colDef.dataType = "string";
                // Multi-valued types set aggregate to the field path and collection to true,
                // marking a column that holds a list of values.
                colDef.aggregate = colDef.xpath;
            	colDef.collection = true;
            	colDef.updateOperators = "=";
                break;
            case MULTI_SELECT:
            	colDef.readOnly = false;
                colDef.operators = "IN,NOT_IN";
                colDef.aggregate = colDef.xpath;
                colDef.dataType = "string";
            	colDef.collection = true;
                break;
            case RADIO_BUTTON:
            case DROP_DOWN:
                colDef.readOnly = false;
                colDef.operators = "IN,NOT_IN";
                colDef.dataType = "string";
                // Allowed values are the field's options joined with commas, for example A,B,C.
                colDef.values = this.joinOptions(fieldProperties,"options");
                break;
            case CALC:
                colDef.readOnly = true;
                colDef.dataType = "string";
                break;
            case FILE:
            	colDef.readOnly = false;
                colDef.operators = "LIKE";
                colDef.dataType = "string";
                colDef.aggregate = colDef.xpath;
                // The suffix marks the aggregate form, so a field labelled Attachment becomes
                // Attachment Aggregate.
                colDef.name += " Aggregate";
            	colDef.collection = true;
                break;
            case STATUS:
                colDef.readOnly = true;
                colDef.operators = "=,!=,<>,IN,NOT_IN";
                colDef.dataType = "string";
                break;
            case CREATED_TIME:
                colDef.readOnly = true;
                colDef.operators = "=,!=,<>,>,<,>=,<=";
                colDef.functions = "TODAY(),FROM_TODAY(),THIS_WEEK(),LAST_WEEK(),THIS_MONTH(),LAST_MONTH(),THIS_YEAR()";
                colDef.dataType = "datetime";
                break;
            case UPDATED_TIME:
                colDef.readOnly = true;
                colDef.operators = "=,!=,<>,>,<,>=,<=";
                colDef.functions = "NOW(),TODAY(),FROM_TODAY(),THIS_WEEK(),LAST_WEEK(),THIS_MONTH(),LAST_MONTH(),THIS_YEAR()";
                colDef.dataType = "datetime";
                colDef.timeCheckColumn = true;
                // The rename replaces the name only for this column; uniquifying still applies to
                // it.
                if (!ConfigUtil.isEmpty(this.updatedTimeColumnName))
                    colDef.name = this.updatedTimeColumnName;
                break;
            // Writes three columns from one field by reusing colDef: for a field named Assignee
            // these are Assignee Code, Assignee Name and Assignee Aggregate, the last committed by
            // the shared block after the switch.
            case STATUS_ASSIGNEE:
                colDef.readOnly = true;
                colDef.operators = "IN,NOT_IN";
                colDef.functions = "LOGINUSER(),(*1)";
                colDef.dataType = "string";
                colDef.xpath = baseXPath + "/code";
                colDef.name = fieldName + " Code";
                this.computeFlags(colDef);
                this.writeColumnMetadata(colDef);
                colDef.xpath = baseXPath + "/name";
                colDef.name = fieldName + " Name";
                colDef.operators = ""; // the service filters users by code, so the driver filters a name
                this.computeFlags(colDef);
                this.writeColumnMetadata(colDef);
                // Operators are restored here because the Name row cleared them and the same
                // object is reused.
                colDef.name = fieldName + " Aggregate";
                colDef.operators = "IN,NOT_IN";
                colDef.aggregate = baseXPath;
                colDef.collection = true;
                break;
            case NUMBER:
            	colDef.readOnly = false;
            	colDef.operators = "=,!=,<>,>,<,>=,<=,IN,NOT_IN";
            	colDef.updateOperators = "=";
            	// Without NumberMapToDouble, numbers become decimal with scale 10 and precision
            	// 36.
            	if (this.numberAsDouble)
            		colDef.dataType = "double";
            	else {
            	    colDef.dataType = "decimal";
            	    colDef.scale = "10";
            	    colDef.precision = "36";
                }
                // A unit forces decimal even when doubles were requested; in that case scale and
                // precision stay unset.
                if (!ConfigUtil.isEmpty(fieldProperties.getValue("unit"))) {
                    String unit = fieldProperties.getValue("unit");
                    if (this.useUnitForNumericField){
                        // A unit made of a single backslash is shown as U+FFE5; for example, a
                        // field Price with unit kg becomes Price (kg).
                        unit = unit.equals("\\")?"\uffe5":unit;
                        colDef.name = colDef.name + " (" + unit + ")";
                    }
                    colDef.dataType = "decimal";
                    if (!this.numberAsDouble)
                        colDef.scale = "10";
                }
            	break;
            case GROUP_SELECT:
            	colDef.readOnly = false;
                colDef.operators = "IN,NOT_IN";
                colDef.dataType = "string";
            	colDef.aggregate = colDef.xpath;
                colDef.name += " Aggregate";
            	colDef.collection = true;
                break;
            case ORGANIZATION_SELECT:
            	colDef.readOnly = false;
                colDef.operators = "IN,NOT_IN";
                colDef.functions = "PRIMARY_ORGANIZATION()";
                colDef.dataType = "string";
                colDef.aggregate = colDef.xpath;
                colDef.name += " Aggregate";
            	colDef.collection = true;
                break;
            case USER_SELECT:
            	colDef.readOnly = false;
                colDef.operators = "IN,NOT_IN";
                colDef.functions = "LOGINUSER(),(*1)";
                colDef.dataType = "string";
                colDef.aggregate = colDef.xpath;
                colDef.name += " Aggregate";
            	colDef.collection = true;
                break;
            // Creator and modifier give two columns: Code is written here and Name after the
            // switch, and both keep the functions and read-only flag set above.
            case MODIFIER:
            case CREATOR:
            	colDef.readOnly = true;
                colDef.operators = "IN,NOT_IN";
                colDef.functions = "LOGINUSER(),(*1)";
                colDef.dataType = "string";
                colDef.xpath = baseXPath + "/code";
                colDef.name = fieldName + " Code";
                this.computeFlags(colDef);
                this.writeColumnMetadata(colDef);
                colDef.xpath = baseXPath + "/name";
                colDef.name = fieldName  + " Name";
                colDef.operators = ""; // the service filters users by code, so the driver filters a name
            	break;
            case CATEGORY:
            	colDef.readOnly = true;
                colDef.operators = "IN,NOT_IN";
                colDef.functions = "LOGINUSER()";
                colDef.aggregate = colDef.xpath;
                colDef.dataType = "string";
            	colDef.collection = true;
                break;
            case RECORD_NUMBER:
                // Record numbers and unrecognised types are not exposed as columns.
                fieldSupported = false;
                break;
            default:
                fieldSupported = false;
                break;
        }

        // Cases that write several rows commit the earlier ones themselves; this block writes the
        // single or last row.
        if (fieldSupported) {
            this.computeFlags(colDef);
            this.writeColumnMetadata(colDef);
        }
    }

    private void computeFlags(ColumnDefinition colDefinition) {
        // Insertable requires a writable column that is not an expression; updateable also needs
        // at least one update operator, so a writable multi-line text column is insertable but not
        // updateable.
        colDefinition.mandatory = colDefinition.required;
        colDefinition.insertable = !colDefinition.readOnly && !colDefinition.expression;
        colDefinition.updateable = !colDefinition.readOnly && !ConfigUtil.isEmpty(colDefinition.updateOperators);
    }

    private String joinOptions(Record vo,String key) throws MetadataException {
        StringBuilder optionsValue = new StringBuilder();
        // Values are appended in index order; zero values return an empty string.
        Integer optionsNumbers = vo.getValueCount(key);

        for (int index = 0; index<optionsNumbers;index++)
        {
            // A comma goes in front of every value except the first.
            optionsValue.append(optionsValue.length()>0? "," + vo.getValueAt(key, index): vo.getValueAt(key, index));
        }
        return optionsValue.toString();
    }
	
	private void uniquifyColumnName(ColumnDefinition colDefinition) throws MetadataException {
		Object count;
		// Simplifying runs before escaping and before the duplicate check, so two names that
		// simplify to the same text also get suffixes.
		if(this.useSimpleNames)
		    colDefinition.name = ConfigUtil.toSimpleName(colDefinition.name);

        colDefinition.name = this.escapeName(colDefinition.name);
		// A repeat takes the stored count as its suffix and the count then grows by one, so a
		// second Price becomes Price_1 and a third Price_2.
		if(this.columnNameCounts.containsKey(colDefinition.name.toLowerCase())) {
			String key = colDefinition.name;
			count = this.columnNameCounts.get(key.toLowerCase());
			colDefinition.name += "_" + count;
            count = Integer.valueOf(((Integer)count).intValue() + 1);
            this.columnNameCounts.remove(key.toLowerCase());
            this.columnNameCounts.put(key.toLowerCase(),count);
        } else {
            this.columnNameCounts.put(colDefinition.name.toLowerCase(),Integer.valueOf(1));
        }
	}
	
	private void writeColumnMetadata(ColumnDefinition colDefinition) throws MetadataException {
        // Uniquifying first makes the committed row carry the final name.
        this.uniquifyColumnName(colDefinition);
        this.context.putColumnValue("ColumnName", colDefinition.name);
        this.context.putColumnValue("IsKey", "" + colDefinition.key);
        this.context.putColumnValue("IsNullable", "" + colDefinition.nullable);
        this.context.putColumnValue("DataTypeName", colDefinition.dataType);
        // Views force read-only regardless of the column's own flag.
        this.context.putColumnValue("IsReadOnly", ConfigUtil.booleanToString(this.isView || colDefinition.readOnly));
        this.context.putColumnValue("IsInsertable", ConfigUtil.booleanToString(colDefinition.insertable));
        this.context.putColumnValue("IsUpdateable", ConfigUtil.booleanToString(colDefinition.updateable));
        this.context.putColumnValue("IsRequired", ConfigUtil.booleanToString(colDefinition.mandatory));
        this.context.putColumnValue("ColumnSize", "" + colDefinition.columnSize);
        this.context.putColumnValue("NumericScale", ConfigUtil.defaultIfEmpty(colDefinition.scale,""));
        this.context.putColumnValue("NumericPrecision", ConfigUtil.defaultIfEmpty(colDefinition.precision,""));
        this.context.putColumnValue("Description", colDefinition.description);

        // Every row is tagged with the table name from the request and a fixed base schema name.
        this.context.putColumnValue("TableName", this.requestTemplate.getValue("tablename"));
        this.context.putColumnValue("IsStandardColumn", "false");
        this.context.putColumnValue("other:internalcolumnname", colDefinition.internalName);
        this.context.putColumnValue("other:aggregate", colDefinition.aggregate);
        this.context.putColumnValue("other:supportedfunctions", colDefinition.functions);
        this.context.putColumnValue("other:supportedoperators", colDefinition.operators);
        this.context.putColumnValue("other:xpath", colDefinition.xpath);
        this.context.putColumnValue("IsExpression", "" + colDefinition.expression);
        this.context.putColumnValue("other:internaldatatype", colDefinition.internalDataType);
        this.context.putColumnValue("other:internalkey", "" + colDefinition.internalKey);

        this.context.putColumnValue("required", "" + colDefinition.required);
        this.context.putColumnValue("values", colDefinition.values);
        this.context.putColumnValue("other:iscollection", "" + colDefinition.collection);
        this.context.putColumnValue("ispseudocolumn", "" + colDefinition.pseudoColumn);
        this.context.putColumnValue("other:jsontype", "" + colDefinition.jsonType);
        this.context.putColumnValue("other:urlname", "" + colDefinition.urlName);
        this.context.putColumnValue("other:isTimeCheckColumn", ConfigUtil.booleanToString(colDefinition.timeCheckColumn));

        this.context.putColumnValue("BaseCatalogName", this.catalogName);
        this.context.putColumnValue("BaseSchemaName", "Kintone");
        this.context.putColumnValue("other:isunique", "" + colDefinition.unique);
        this.context.putColumnValue("other:supportedUpdateOperators", colDefinition.updateOperators);
        this.context.putColumnValue("other:supportedDeleteOperators", colDefinition.deleteOperators);
        
        // Ends the row, so each call writes exactly one column.
        this.context.commitRow();
	}

    @Override
    public void addRow(Record recordVO) throws MetadataException{
        // In subtable mode only the subtable's own definition is used, and its nested field
        // properties are regrouped into one record per nested field; the enabled flag is not
        // checked there.
        if (!ConfigUtil.isEmpty(this.subtableCode)){ // Subtable Mode
            if (ConfigUtil.isEqual(recordVO.getValue("code"),this.subtableCode) &&
                    AppKinds.parseFieldType(recordVO.getValue("type")).equals(AppKinds.FieldType.SUBTABLE)) {
                String[] fieldsLevels = recordVO.findKeys("fields" + "*" + "_required");
                for(int level=0;level<fieldsLevels.length;level++){
                    // Each matching key ends in _required, so the text before it is the prefix of
                    // one nested field, for example fields_qty from fields_qty_required.
                    int endingPosition = fieldsLevels[level].lastIndexOf("_required");
                    if(endingPosition != -1) {
                        String fieldName = fieldsLevels[level].substring(0, endingPosition);

                        Record subMetaRecord = this.context.createRecord();
                        for(String name:recordVO.findKeys(fieldName + "*")){
                            // Only keys whose last underscore directly follows the prefix belong
                            // to this field; the text after the prefix and underscore becomes the
                            // property name, and repeated values are comma-joined.
                            if (ConfigUtil.isEqual(name.substring(0, name.lastIndexOf("_")),fieldName))
                            subMetaRecord.setValue(name.substring(fieldName.length()+1),recordVO.getValueCount(name)>1?this.joinOptions(recordVO,name):recordVO.getValue(name));
                        }
                        this.records.add(subMetaRecord);
                    }
                }
            }
        } else if (ConfigUtil.toBoolean(recordVO.getValue("enabled"),true)) {
            this.records.add(recordVO);
        }
    }
}

/*
 * Turns a parsed SQL SELECT or DELETE into the text of a kintone request. build picks buildSelect
 * or buildDelete; in dynamic mode the WHERE tree is rendered by appendCondition into one query
 * string, otherwise collectParams flattens its AND-joined comparisons into params. Both paths then
 * write params either as JSON text through appendParam or as JsonBuilder form fields through
 * addFormField. The setters for limit, app id, column resolver, user, useAll and includeApp must
 * be called before build, and walking the tree sets indexed, previewAllowed and nullCheck as side
 * effects.
 */
package ZenriRa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class QueryBuilder 
{
    private Boolean quoted = false;
    private Boolean useAll = false;
    private TableInfo columnResolver = null;
    /**
     * Request fields keyed by name, each value already formatted as the text to send; filled by
     * buildSelect, buildDelete and collectParams and never cleared, so a second build adds to the
     * same table. Hashtable enumeration order is unspecified, so output fields do not follow
     * insertion order.
     */
    private Hashtable params = new Hashtable();
    private KintoneQueryHandler.QueryConfig settings;
    
    /**
     * Row count requested by the caller; -1 counts as no limit when the non-dynamic branch of
     * buildSelect decides whether to send limit or size.
     */
    private int limit;
    private SqlStatement criteria;
    private OperationType statementType;
    private Integer appId;
    /**
     * Set by getOperands from the value of a projection named code.
     */
    private String cursor;
    /**
     * Cleared by collectParams when a condition on a column whose URL name is ispreview has a
     * false value.
     */
    private boolean previewAllowed = true;
    private boolean includeApp = true;
    /**
     * Set by appendCondition for each comparison and read by resolveOperator and formatValue while
     * they handle that same comparison.
     */
    private boolean nullCheck = false;
    /**
     * Written by collectParams for every comparison, so it reflects only the last one visited:
     * true when that column is listed in userKeyFields, which makes buildSelect drop size.
     */
    private boolean indexed;
    /**
     * Compared case-insensitively with CybozuUser to choose the size key over limit and JSON text
     * over form output.
     */
    private String user = null;
    
    public Hashtable getParams() 
    {
        return this.params;
    }
    
    public void setLimit(int limit) 
    {
        this.limit = limit;
    }
    
    public QueryBuilder(final SqlStatement criteria, final KintoneQueryHandler.QueryConfig settings, final OperationType statementType) 
    {
        this.criteria = criteria;
        this.settings = settings;
        this.statementType = statementType;
    }
    
    public void setIncludeApp(final boolean include) 
    {
        this.includeApp = include;
    }
    
    public void setAppId(final Integer appId) 
    {
        this.appId = appId;
    }
    
    public void setColumnResolver(final TableInfo columns) 
    {
        this.columnResolver = columns;
    }
    
    public void setUseAll(final Boolean useAll) 
    {
        this.useAll = useAll;
    }
    
    /**
     * Only SELECT and DELETE are handled; any other statement type raises an SQL error naming the
     * statement.
     */
    public String build() throws MetadataException {
        if (this.statementType.equals(OperationType.SELECT)) {
            return this.buildSelect();
        }
        if (this.statementType.equals(OperationType.DELETE)) {
            return this.buildDelete();
        }
        throw ErrorBuilder.create(327682, ErrorCategory.SQL, "{0} statement is not supported.", new Object[]{ConfigParser.toStatementName(this.statementType)});
    }
    
    public boolean isIndexed() {
        return this.indexed;
    }
    
    /**
     * Every projection expression is cast to ConstantValue, so a projection that is not a literal
     * fails with ClassCastException. A projection named code, in any case, also sets cursor to its
     * value; each operand gets its column from the resolver by projection name.
     */
    public List<Operand> getOperands() throws MetadataException {
        final List<Operand> columns = new ArrayList<Operand>();
        for (final Projection el : this.criteria.getProjections()) {
            final Operand o = this.literalOperand((ConstantValue)el.getExpression());
            final String colName = el.getName();
            if (ConfigUtil.equalsIgnoreCase(colName, "code")) {
                this.setCursor(o.value);
            }
            o.column = this.columnResolver.getColumn(colName);
            columns.add(o);
        }
        return columns;
    }
    
    public void setCursor(final String cursor) throws MetadataException {
        this.cursor = cursor;
    }
    
    public String getCursor() throws MetadataException {
        return this.cursor;
    }
    
    public boolean isPreviewAllowed() throws MetadataException {
        return this.previewAllowed;
    }
    
    public void setUser(final String user) throws MetadataException {
        this.user = user;
    }
    
    /**
     * Starts with no negation; a missing or fully skipped WHERE gives an empty string, since
     * instanceof is false for null.
     */
    public String getWhereClause() throws MetadataException {
        final StringBuilder expression = new StringBuilder();
        this.appendCondition(this.criteria.getWhere(), expression, false);
        return expression.toString();
    }
    
    private String buildSelect() throws MetadataException {
        Integer kRows = this.limit;
        final StringBuilder expression = new StringBuilder();
        final Integer qLimit = ((SelectStatement)this.criteria).getLimit();
        final Integer qOffset = ((SelectStatement)this.criteria).getOffset();
        String kQuery = "";
        // Worked example: with supportsPaging, limit 100 and LIMIT 20 in the query, kRows becomes
        // 20; with no LIMIT (-1) or with LIMIT 200 it stays 100.
        if (this.settings.supportsPaging && qLimit != -1 && qLimit <= this.limit) {
            kRows = qLimit;
        }
        // Without useAll, dynamic mode puts limit and offset into the query text while other modes
        // send them as separate params; offset also needs supportsCreate and a positive value.
        if (!this.useAll) {
            if (this.settings.isDynamic) {
                kQuery = kQuery + " limit " + kRows;
            }
            else if (kRows != -1) {
                if (ConfigUtil.equalsIgnoreCase(this.user, "CybozuUser")) {
                    this.params.put("size", kRows + "");
                }
                else {
                    this.params.put("limit", kRows + "");
                }
            }
            if (this.settings.supportsCreate && qOffset > 0) {
                if (this.settings.isDynamic) {
                    kQuery = kQuery + " offset " + qOffset;
                }
                else {
                    this.params.put("offset", qOffset + "");
                }
            }
        }
        else {
            // With useAll only size is sent, falling back to 500 when the row count renders as
            // empty; no offset is sent.
            this.params.put("size", ConfigUtil.defaultIfEmpty(ConfigUtil.asString(kRows), "500"));
        }
        if (this.settings.isDynamic) {
            // appId is sent as "app" and must be non-null on this path.
            this.params.put("app", this.appId.toString());
            if (!ConfigUtil.isEmpty(this.settings.subtableCode)) {
                // In subtable mode the requested record fields are limited to the record id, the
                // revision and the subtable code.
                this.params.put("fields", "[\"$id\",\"$revision\",\"" + this.settings.subtableCode + "\"]");
            }
            // Worked example: WHERE status = 'open' LIMIT 20 on a VARCHAR column renders as status
            // = \"open\" limit 20, so the member written is "query":"status = \"open\" limit 20".
            // When both the clause and the limit text are empty, no query key is sent.
            if (!ConfigUtil.isEmpty(this.getWhereClause() + kQuery)) {
                this.params.put("query", "\"" + this.getWhereClause() + kQuery + "\"");
            }
        }
        else {
            // Outside dynamic mode only AND-joined comparisons become params; OR groups and
            // negations are ignored.
            this.collectParams(this.criteria.getWhere(), this.params);
            if (this.indexed) {
                this.params.remove("size");
            }
            // app is added here only when includeApp is false.
            if (!this.includeApp) {
                this.params.put("app", this.appId.toString());
            }
            // Throws if any keyFields entry has no value in params.
            this.validateRequired(this.params, this.settings.keyFields);
        }
        final JsonBuilder form = new JsonBuilder();
        final Enumeration keys = this.params.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            // Dynamic and CybozuUser output are JSON text assembled by appendParam; everything
            // else goes through JsonBuilder form fields.
            if (this.settings.isDynamic || ConfigUtil.equalsIgnoreCase(this.user, "CybozuUser")) {
                this.appendParam(expression, key, (String)this.params.get(key));
            }
            else {
                this.addFormField(form, key, (String)this.params.get(key));
            }
        }
        if (this.settings.isDynamic) {
            return "{\n" + expression.toString() + "\n}";
        }
        if (ConfigUtil.equalsIgnoreCase(this.user, "CybozuUser")) {
            // On this path every key went to expression, so an empty result means no params at all
            // and gives an empty object.
            if (ConfigUtil.isEmpty(form.toString()) && ConfigUtil.isEmpty(expression.toString())) {
                return "{}";
            }
            // Unlike the dynamic output, all backslashes are removed here, which turns the \"
            // escapes from formatValue into plain quotes.
            return "{\n" + expression.toString().replace("\\", "") + "\n}";
        }
        else {
            return form.toString();
        }
    }
    
    /**
     * Writes one "key":value member, skipping empty values and putting a comma and a newline
     * before every member but the first. The value is written without quotes, so it must already
     * be JSON text: params limit 20 then app 5 give "limit":20, a newline, then "app":5.
     */
    private void appendParam(final StringBuilder paramsString, final String key, final String value) {
        if (!ConfigUtil.isEmpty(value)) {
            if (paramsString.length() > 0) {
                paramsString.append(",").append("\n");
            }
            paramsString.append("\"").append(key).append("\"").append(":").append(value);
        }
    }
    
    /**
     * Chooses the JSON node type from the column's type name; a failed or missing column lookup is
     * swallowed and leaves the type empty. Without a type, a value such as [1,2] that starts with
     * [, ends with ] and contains a comma becomes an array, while [1] or 5 become plain JSON
     * values. Every path is placed under /json/.
     */
    private void addFormField(final JsonBuilder form, final String key, final String value) throws MetadataException {
        String oFieldType = "";
        try {
            final Column column = this.columnResolver.getColumn(key);
            oFieldType = column.getTypeName();
        }
        catch (Exception ex) {}
        if (ConfigUtil.isEmpty(oFieldType)) {
            if (ConfigUtil.startsWith(value, "[", false) && ConfigUtil.endsWith(value, "]", false) && ConfigUtil.contains(value, ",", false)) {
                form.put("/json/" + key, value, NodeType.ARRAY);
            }
            else {
                form.put("/json/" + key, value, NodeType.JSON_VALUE);
            }
        }
        else {
            final int type = ConfigParser.toNodeType(oFieldType, NodeType.STRING);
            // The comma list split below is used only for DELETE with responseTypeName FormFields
            // and key code: a value a,b becomes /json/fields[0]=a and /json/fields[1]=b.
            if (this.statementType != OperationType.DELETE || !ConfigUtil.equalsIgnoreCase(this.settings.responseTypeName, "FormFields") || !ConfigUtil.equalsIgnoreCase(key, "code")) {
                form.put("/json/" + key, value, type);
            }
            else {
                final String[] fieldCodes = ConfigUtil.splitValues(value,true,",");
                for (int i = 0; i < fieldCodes.length; ++i) 
                {
                    form.put("/json/fields[" + i + "]", fieldCodes[i], NodeType.STRING);
                }
            }
        }
    }
    
    /**
     * Each entry has the form param|label: the part before | is looked up in params and the label
     * names the column in the error. A null or empty list checks nothing; for example app|App with
     * no app param throws that App is required in the statement.
     */
    private void validateRequired(final Hashtable params, final String[] fields) throws MetadataException {
        if (fields != null && fields.length > 0) {
            for (int i = 0; i < fields.length; ++i) {
                final String[] kvp = ConfigUtil.split(fields[i], "|");
                if (ConfigUtil.isEmpty((String)params.get(kvp[0]))) {
                    throw ErrorBuilder.error("{0} column is required in {1} statement.", kvp[1], ConfigParser.toStatementName(this.statementType));
                }
            }
        }
    }
    
    /**
     * Collects WHERE params, checks deleteFields, then writes them. In dynamic mode app is written
     * first from appId, followed by the params as JSON text; otherwise the params become form
     * fields.
     */
    private String buildDelete() throws MetadataException {
        final StringBuilder deleteExpression = new StringBuilder();
        this.collectParams(this.criteria.getWhere(), this.params);
        this.validateRequired(this.params, this.settings.deleteFields);
        if (this.settings.isDynamic) {
            this.appendParam(deleteExpression, "app", this.appId.toString());
        }
        final Enumeration keys = this.params.keys();
        final JsonBuilder form = new JsonBuilder();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            if (this.settings.isDynamic) {
                this.appendParam(deleteExpression, key, (String)this.params.get(key));
            }
            else {
                this.addFormField(form, key, (String)this.params.get(key));
            }
        }
        if (this.settings.isDynamic) {
            return "{\n" + deleteExpression.toString() + "\n}";
        }
        return form.toString();
    }
    
    /**
     * Only And conjunctions are descended; an Or conjunction, a negation or any other node adds
     * nothing. A comparison counts only when one side is a column and the other a literal or a
     * list, and a later condition on the same field overwrites an earlier one in hash.
     */
    protected void collectParams(final Expression conditions, final Hashtable hash) throws MetadataException {
        if (conditions instanceof Conjunction) {
            final Conjunction conjunction = (Conjunction)conditions;
            if (conjunction.getOperator().equals(LogicalOperator.And)) {
                this.collectParams(conjunction.getLeft(), hash);
                this.collectParams(conjunction.getRight(), hash);
            }
        }
        else if (conditions instanceof Comparison) {
            boolean inversed = false;
            final Comparison c = (Comparison)conditions;
            Operand value;
            Operand column;
            if (c.getLeft() instanceof ColumnRef && (c.getRight() instanceof ConstantValue || c.getRight() instanceof Aggregate)) {
                value = this.operandOf(c.getRight());
                column = this.columnOperand((ColumnRef)c.getLeft());
            }
            else {
                if (!(c.getRight() instanceof ColumnRef)) {
                    return;
                }
                if (!(c.getLeft() instanceof ConstantValue) && !(c.getLeft() instanceof Aggregate)) {
                    return;
                }
                // With the literal on the left the operator is mirrored by resolveOperator, so 5 <
                // x is handled as x > 5.
                inversed = true;
                value = this.operandOf(c.getLeft());
                column = this.columnOperand((ColumnRef)c.getRight());
            }
            this.indexed = ConfigUtil.inArray(this.settings.userKeyFields, column.column.getName(), true);
            if (ConfigUtil.equalsIgnoreCase(column.value, "ispreview") && !ConfigUtil.toBoolean(value.value, true)) {
                this.previewAllowed = false;
            }
            final String operator = this.resolveOperator(c, column, inversed);
            // SELECT drops comparisons the column does not support; DELETE keeps them and hands
            // skipcriteria on as the operator.
            if (this.statementType.equals(OperationType.SELECT) && operator.equals("skipcriteria")) {
                return;
            }
            if (column.type != ValueType.COLUMN || value.type == ValueType.UNKNOWN || value.type == ValueType.FORMULA) {
                return;
            }
            String vlu = this.formatValue(column, value, operator);
            String fld = this.getColumnName(column.column);
            if (this.statementType.equals(OperationType.SELECT)) {
                // Worked example for IN: (\"x\",\"y\") loses its parentheses to give \"x\",\"y\";
                // when the column sets quoutesrequired the \" escapes become plain quotes, and any
                // item that is an empty string drops the whole condition.
                if (ConfigUtil.equalsIgnoreCase(operator, "IN")) {
                    vlu = ConfigUtil.replace(ConfigUtil.replace(vlu, "(", ""), ")", "");
                    final boolean quoutesRequired = ConfigUtil.toBoolean(column.column.getProperty("other:quoutesrequired"), false);
                    if (quoutesRequired) {
                        vlu = ConfigUtil.replace(vlu, "\\\"", "\"");
                        final String[] values = ConfigUtil.splitValues(vlu, true, ",");
                        for (int idx = 0; idx < values.length; ++idx) {
                            if (ConfigUtil.equalsIgnoreCase(values[idx], "\"\"")) {
                                return;
                            }
                        }
                    }
                }
                // LIKE values lose backslashes and % signs, so '%abc%' on a column without
                // quoutesrequired is sent as abc.
                if (ConfigUtil.equalsIgnoreCase(operator, "LIKE")) {
                    vlu = ConfigUtil.replace(ConfigUtil.replace(vlu, "\\", ""), "%", "");
                }
            }
            // Columns with jsontype array get the value wrapped in brackets, so 5 becomes [5]; an
            // empty raw value drops the condition.
            if (ConfigUtil.equalsIgnoreCase(column.column.getProperty("other:jsontype"), "array")) {
                if (ConfigUtil.isEmpty(value.value)) {
                    return;
                }
                vlu = "[" + vlu + "]";
            }
            // IS [NOT] NULL gives no value to send.
            if (vlu != null) {
                hash.put(fld, vlu);
            }
        }
    }
    
    /**
     * Writes the condition as kintone query text and returns true when the node produced nothing.
     * A Negation writes no text of its own and only flips isNot for its operand.
     */
    private boolean appendCondition(final Expression conditions, final StringBuilder expression, final boolean isNot) throws MetadataException {
        boolean skipElement = true;
        if (conditions instanceof Conjunction) {
            final Conjunction conjunction = (Conjunction)conditions;
            final StringBuilder childExpression = new StringBuilder();
            childExpression.append("(");
            boolean skipCriteria = this.appendCondition(conjunction.getLeft(), childExpression, isNot);
            // Both separator literals are five characters long, which the trim of a skipped right
            // side relies on.
            int separatorLength = 0;
            // A negated group is written by De Morgan's laws: NOT (a AND b) as (not a OR not b).
            LogicalOperator operator = !isNot ? conjunction.getOperator() : conjunction.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
            if (!skipCriteria) {
                if (operator == LogicalOperator.And) {
                    childExpression.append(" and ");
                    separatorLength = 5;
                }
                else if (operator == LogicalOperator.Or) {
                    childExpression.append("  or ");
                    separatorLength = 5;
                }
            }
            final boolean skipRight = this.appendCondition(conjunction.getRight(), childExpression, isNot);
            // A group is kept when both sides produced text, or when it is an And and at least one
            // side did: a kept left a with a skipped right gives (a), a skipped left gives (b)
            // since no separator was written, while an Or with one skipped side is dropped
            // entirely.
            if ((!skipRight || !skipCriteria) && (!skipCriteria && !skipRight || operator == LogicalOperator.And)) {
                // drop the separator left behind by a skipped right side
                if (skipRight) {
                    childExpression.setLength(childExpression.length() - separatorLength);
                }
                childExpression.append(")");
                expression.append(childExpression);
                skipElement = false;
            }
        }
        else if (conditions instanceof Negation) {
            final Negation negation = (Negation)conditions;
            skipElement = this.appendCondition(negation.getOperand(), expression, !isNot);
        }
        else if (conditions instanceof Comparison) {
            boolean inversed = false;
            final Comparison c = (Comparison)conditions;
            final String op = c.getOperator();
            Operand value;
            Operand column;
            if (c.getLeft() instanceof ColumnRef && (c.getRight() instanceof ConstantValue || c.getRight() instanceof Aggregate)) {
                value = this.operandOf(c.getRight());
                column = this.columnOperand((ColumnRef)c.getLeft());
            }
            else {
                if (!(c.getRight() instanceof ColumnRef)) {
                    return true;
                }
                if (!(c.getLeft() instanceof ConstantValue) && !(c.getLeft() instanceof Aggregate)) {
                    return true;
                }
                inversed = true;
                value = this.operandOf(c.getLeft());
                column = this.columnOperand((ColumnRef)c.getRight());
            }
            // An IS or IS NOT comparison with an empty literal switches resolveOperator and
            // formatValue to their null-check forms.
            this.nullCheck = (ConfigUtil.equalsIgnoreCase(op, "Is") || ConfigUtil.equalsIgnoreCase(op, "IS NOT")) && ConfigUtil.isEmpty(value.value);
            String operator = this.resolveOperator(c, column, inversed);
            if (operator.equals("skipcriteria")) {
                return true;
            }
            if (column.type != ValueType.COLUMN || value.type == ValueType.UNKNOWN || value.type == ValueType.FORMULA) {
                return true;
            }
            final String vlu = this.formatValue(column, value, operator);
            String fld = this.getColumnName(column.column);
            // Under negation only LIKE and IN survive, written as not like and not in; every other
            // negated comparison is skipped.
            if (isNot) {
                if (!ConfigUtil.equalsIgnoreCase(operator, "LIKE") && !ConfigUtil.equalsIgnoreCase(operator, "IN")) {
                    return true;
                }
                operator = "not " + operator;
            }
            else if (operator.equals("<>")) {
                operator = "!=";
            }
            // The field ids is queried as $id, and conditions on revisions are never written.
            if (fld.equals("ids")) {
                fld = "$id";
            }
            else if (fld.equals("revisions")) {
                return true;
            }
            String query = "";
            String oper = operator.toLowerCase();
            // IN and NOT IN lists get parentheses added when they lack them, in subtable mode or
            // for a null check; IS NULL on a column supporting IN becomes, for example, status in
            // (\"\"). The operator is written in lower case.
            if (!ConfigUtil.isEmpty(this.settings.subtableCode) && (ConfigUtil.equalsIgnoreCase(operator, "IN") || ConfigUtil.equalsIgnoreCase(operator, "NOT IN")) && !ConfigUtil.startsWith(vlu, "(", true) && !ConfigUtil.endsWith(vlu, ")", true)) {
                query = query + fld + " " + oper + " (" + vlu + ")";
            }
            else if (this.nullCheck && (ConfigUtil.equalsIgnoreCase(operator, "IN") || ConfigUtil.equalsIgnoreCase(operator, "NOT IN"))) {
                query = query + fld + " " + oper + " (" + vlu + ")";
            }
            else {
                query = query + fld + " " + oper + " " + vlu;
            }
            expression.append(query);
            skipElement = false;
        }
        return skipElement;
    }
    
    /**
     * Returns the column's urlname property, falling back to its name, or an empty string for a
     * null column.
     */
    public String getColumnName(final Column column) throws MetadataException {
        String oUrlName = "";
        if (column != null) {
            oUrlName = column.getProperty("other:urlname");
            if (ConfigUtil.isEmpty(oUrlName)) {
                oUrlName = column.getName();
            }
        }
        return oUrlName;
    }
    
    /**
     * Quotes are escaped as \" because the query is embedded in a JSON string. The data types
     * compared here are the java.sql.Types codes TIMESTAMP, DATE, TIME, VARCHAR and LONGVARCHAR.
     */
    private String formatValue(final Operand column, final Operand value, final String operator) throws MetadataException {
        String vlu = "";
        if (this.nullCheck) {
            // A null check compares against an empty quoted string.
            vlu = "\\\"\\\"";
        }
        else if (column.column.getDataType() == 93) {
            vlu = "\\\"" + KintoneQueryHandler.formatDateTime(value.value) + "\\\"";
        }
        else if (column.column.getDataType() == 91) {
            vlu = "\\\"" + KintoneQueryHandler.formatDate(value.value) + "\\\"";
        }
        else if (column.column.getDataType() == 92) {
            vlu = "\\\"" + KintoneQueryHandler.formatTime(value.value) + "\\\"";
        }
        else if (this.settings.isDynamic && (column.column.getDataType() == 12 || column.column.getDataType() == -1) && ConfigUtil.equalsIgnoreCase("like", operator)) {
                // In dynamic mode a LIKE on a text column drops % signs and escapes the rest, so
                // 50%off becomes \"50off\".
                vlu = "\\\"" + escapeQueryText(ConfigUtil.replace(value.value, "%", "")) + "\\\"";
        }
        else if (this.settings.isDynamic && column.column.getDataType() == 12 && value.type != ValueType.EXPRESSIONLIST) {
            vlu = "\\\"" + escapeQueryText(value.value) + "\\\"";
        }
        else if (column.column.getDataType() == 12 && ConfigUtil.toBoolean(column.column.getProperty("other:quoutesrequired"), false) && !ConfigUtil.equalsIgnoreCase(operator, "IN")) {
            // Outside dynamic mode, a text column with quoutesrequired gets plain, unescaped
            // quotes, except for IN.
            vlu = "\"" + value.value + "\"";
        }
        else {
            vlu = value.value;
        }
        return vlu;
    }
    
    /**
     * Maps the SQL operator to one the column lists in its comma-separated supportedoperators
     * property, or to skipcriteria. The match is exact and case-sensitive, and NOT IN is first
     * spelled NOT_IN to match that list. In subtable mode = becomes IN, and != or <> become not
     * in. Example: with supportedoperators =,IN the condition x = 5 gives =, and x > 5 gives
     * skipcriteria.
     */
    private String resolveOperator(final Comparison c, final Operand column, final boolean inversed) {
        String operator = c.getOperator();
        if (inversed) {
            operator = this.invertOperator(operator);
        }
        if (operator.equals("NOT IN")) {
            operator = "NOT_IN";
        }
        final String supportedOperators = column.column.getProperty("other:supportedoperators");
        if (!ConfigUtil.isEmpty(supportedOperators) && !this.nullCheck) {
            final String[] cOperators = ConfigUtil.split(supportedOperators, ",");
            String[] array;
            for (int length = (array = cOperators).length, i = 0; i < length; ++i) {
                final String op = array[i];
                if (op.equals(operator)) {
                    if (!ConfigUtil.isEmpty(this.settings.subtableCode)) {
                        if (ConfigUtil.equalsIgnoreCase(operator, "=")) {
                            operator = "IN";
                        }
                        else if (ConfigUtil.equalsIgnoreCase(operator, "!=") || ConfigUtil.equalsIgnoreCase(operator, "<>")) {
                            operator = "NOT_IN";
                        }
                    }
                    if (operator.equals("NOT_IN")) {
                        return "not in";
                    }
                    return operator;
                }
            }
        }
        // For IS and IS NOT on an empty value the column's list decides: IS becomes IN or =, IS
        // NOT becomes not in or !=, with IN and not in taking precedence when both are supported.
        if (this.nullCheck) {
            final String[] cOperators = ConfigUtil.split(supportedOperators, ",");
            if (ConfigUtil.equalsIgnoreCase(operator, "IS")) {
                if (ConfigUtil.inArray(cOperators, "IN")) {
                    return "IN";
                }
                if (ConfigUtil.inArray(cOperators, "=")) {
                    return "=";
                }
            }
            else if (ConfigUtil.equalsIgnoreCase(operator, "IS NOT")) {
                if (ConfigUtil.inArray(cOperators, "NOT_IN")) {
                    return "not in";
                }
                if (ConfigUtil.inArray(cOperators, "!=")) {
                    return "!=";
                }
            }
        }
        return "skipcriteria";
    }
    
    /**
     * Any expression other than a list or a literal yields an UNKNOWN operand, which callers skip.
     */
    private Operand operandOf(final Expression expression) throws MetadataException {
        final Operand operand = new Operand();
        if (expression instanceof Aggregate) {
            return this.listOperand((Aggregate)expression);
        }
        if (expression instanceof ConstantValue) {
            return this.literalOperand((ConstantValue)expression);
        }
        return operand;
    }
    
    // escapes a string literal for the kintone query, which is itself embedded in a JSON string
    private static String escapeQueryText(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            if (ch == '\\') {
                sb.append("\\\\\\\\");
            }
            else if (ch == '"') {
                sb.append("\\\\\\\"");
            }
            else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int)ch));
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    /**
     * Mirrors an ordering operator for a literal-on-left comparison, so 5 <= x becomes x >= 5;
     * other operators are returned unchanged.
     */
    private String invertOperator(final String operator) {
        if (operator.equals(">=")) {
            return "<=";
        }
        if (operator.equals("<=")) {
            return ">=";
        }
        if (operator.equals(">")) {
            return "<";
        }
        if (operator.equals("<")) {
            return ">";
        }
        return operator;
    }
    
    /**
     * Requires a column resolver that knows the name, since findColumn returns null otherwise. The
     * operand's value is the column's urlname property, or its name when that is empty.
     */
    private Operand columnOperand(final ColumnRef column) throws MetadataException {
        final Operand operand = new Operand();
        operand.type = ValueType.COLUMN;
        final Column col = this.findColumn(column.getName());
        operand.column = col;
        String oUrlName = col.getProperty("other:urlname");
        if (ConfigUtil.isEmpty(oUrlName)) {
            oUrlName = col.getName();
        }
        operand.value = oUrlName;
        return operand;
    }
    
    /**
     * Kinds other than string, number, boolean, datetime and null leave the type UNKNOWN, which
     * callers skip; a NULL literal gets type NULL and a null value.
     */
    private Operand literalOperand(final ConstantValue value) {
        final Operand operand = new Operand();
        final ScalarValue v = value.getValue();
        if (v.getKind() == ValueKind.STRING) {
            operand.type = ValueType.STRING;
        }
        else if (v.getKind() == ValueKind.NUMBER) {
            operand.type = ValueType.NUMBER;
        }
        else if (v.getKind() == ValueKind.BOOLEAN) {
            operand.type = ValueType.BOOLEAN;
        }
        else if (v.getKind() == ValueKind.DATETIME) {
            operand.type = ValueType.DATETIME;
        }
        operand.value = v.getString(null);
        if (v.getKind() == ValueKind.NULL) {
            operand.type = ValueType.NULL;
            operand.value = null;
        }
        return operand;
    }
    
    /**
     * Renders an IN list as one parenthesised, comma-separated string: ('a', 2) becomes (\"a\",2),
     * with every item trimmed and string items escaped first in dynamic mode. A null, unknown or
     * datetime item makes the whole operand NULL with an empty value.
     */
    private Operand listOperand(final Aggregate aggregate) throws MetadataException {
        final StringBuilder vlu = new StringBuilder();
        final Operand operand = new Operand();
        for (int i = 0; i < aggregate.getItems().length; ++i) {
            final ScalarValue v = aggregate.getItems()[i].getValue();
            final ValueKind t = v.getKind();
            if (t == ValueKind.NULL || t == ValueKind.UNKNOWN || t == ValueKind.DATETIME) {
                operand.type = ValueType.NULL;
                return operand;
            }
            String str = v.getString("").trim();
            if (v.getKind() == ValueKind.STRING) {
                if (this.settings.isDynamic) {
                    str = escapeQueryText(str);
                }
                str = "\\\"" + str + "\\\"";
            }
            if (vlu.length() > 0) {
                vlu.append(",");
            }
            vlu.append(str);
        }
        operand.value = "(" + vlu.toString() + ")";
        operand.type = ValueType.EXPRESSIONLIST;
        return operand;
    }
    
    /**
     * Returns null when there is no resolver or when it is empty.
     */
    private Column findColumn(final String name) throws MetadataException {
        Column col = null;
        if (this.columnResolver != null && !this.columnResolver.isEmpty()) {
            col = this.columnResolver.column(name);
        }
        return col;
    }
    
    public void setQuoted(final boolean quoted) {
        this.quoted = quoted;
    }
    
    public enum ValueType
    {
        STRING, 
        NUMBER, 
        BOOLEAN, 
        FORMULA, 
        DATETIME, 
        COLUMN, 
        EXPRESSIONLIST, 
        PSEUDOCOLUMN, 
        NULL, 
        UNKNOWN;
    }
    
    /**
     * One side of a comparison: value holds the URL name for a column, the formatted text for a
     * literal, or the list text for an aggregate.
     */
    public class Operand {
        public String value;
        public ValueType type;
        public Column column;
        
        public Operand() {
            this.value = "";
            this.type = ValueType.UNKNOWN;
            this.column = null;
        }
    }
}

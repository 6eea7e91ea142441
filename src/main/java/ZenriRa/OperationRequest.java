package ZenriRa;

import java.util.List;

/**
 * A parsed SQL command: its kind, its statement, its text and its ? parameters in order. A
 * PreparedStatement binds the parameters with ConstantValue.setValue before each run.
 */
public class OperationRequest {
    private final String sql;
    private final OperationType type;
    private final SqlStatement definition;
    private final List<ConstantValue> parameters;

    public OperationRequest(String sql, OperationType type, SqlStatement definition, List<ConstantValue> parameters) {
        this.sql = sql;
        this.type = type;
        this.definition = definition;
        this.parameters = parameters;
    }

    /**
     * The kind, or null for an empty command.
     */
    public OperationType getType() {
        return this.type;
    }

    public SqlStatement getDefinition() {
        return this.definition;
    }

    /**
     * The table a CREATE TABLE or ALTER TABLE defines, with its columns; null for other statements.
     */
    public DdlStatement getTable() {
        return this.definition instanceof DdlStatement ? (DdlStatement) this.definition : null;
    }

    /**
     * True when the text held no statement.
     */
    public boolean isEmpty() {
        return this.definition == null;
    }

    public InsertStatement getInsert() {
        return this.type == OperationType.INSERT ? (InsertStatement) this.definition : null;
    }

    public UpdateStatement getUpdate() {
        return this.type == OperationType.UPDATE ? (UpdateStatement) this.definition : null;
    }

    public UpsertStatement getUpsert() {
        return this.type == OperationType.UPSERT ? (UpsertStatement) this.definition : null;
    }

    public DeleteStatement getDelete() {
        return this.type == OperationType.DELETE ? (DeleteStatement) this.definition : null;
    }

    /**
     * The SELECT itself, or the source SELECT of INSERT or UPSERT ... SELECT; else null.
     */
    public SelectStatement getSelect() {
        if (this.type == OperationType.SELECT) {
            return (SelectStatement) this.definition;
        }
        return this.definition == null ? null : this.definition.getSelect();
    }

    /**
     * The paging of getSelect(); LIMIT -1 and OFFSET 0 when there is no select.
     */
    public PagingClause getPaging() {
        SelectStatement select = this.getSelect();
        return select == null ? new PagingClause() : select.getPaging();
    }

    public String getSql() {
        return this.sql;
    }

    public List<ConstantValue> getParameters() {
        return this.parameters;
    }
}

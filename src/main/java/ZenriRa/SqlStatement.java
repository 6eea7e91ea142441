package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: its table, WHERE clause and projections (the select list, or the
 * column/value pairs of a write). The subclasses tell the kinds apart.
 */
public class SqlStatement {
    TableRef table;
    Expression where;
    List<Projection> projections = new ArrayList<Projection>();
    SelectStatement select;

    public TableRef getTable() {
        return this.table;
    }

    /**
     * The WHERE condition, or null when there is none.
     */
    public Expression getWhere() {
        return this.where;
    }

    public List<Projection> getProjections() {
        return this.projections;
    }

    /**
     * The source SELECT of INSERT or UPSERT ... SELECT, else null.
     */
    public SelectStatement getSelect() {
        return this.select;
    }
}

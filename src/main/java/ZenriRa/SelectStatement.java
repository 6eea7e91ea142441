package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT with its ORDER BY and paging.
 */
public class SelectStatement extends SqlStatement implements RowSource<Projection> {
    final PagingClause paging = new PagingClause();
    final List<OrderItem> orderBy = new ArrayList<OrderItem>();
    String sql;

    public Integer getLimit() {
        return this.paging.getLimit();
    }

    public Integer getOffset() {
        return this.paging.getOffset();
    }

    public PagingClause getPaging() {
        return this.paging;
    }

    public List<OrderItem> getOrderBy() {
        return this.orderBy;
    }

    /**
     * The text of this SELECT as it was written.
     */
    public String toSql() {
        return this.sql;
    }

    public RowSource<Projection> getRowSource() {
        return this;
    }
}

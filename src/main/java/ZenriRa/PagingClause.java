package ZenriRa;

/**
 * LIMIT and OFFSET of a select: -1 and 0 when absent.
 */
public class PagingClause {
    int limit = -1;
    int offset = 0;

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }
}

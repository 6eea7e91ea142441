package ZenriRa;

import java.util.List;

/**
 * Rows read from a query: the columns it yields (a SelectStatement is the source of INSERT ...
 * SELECT).
 */
public interface RowSource<T> {
    List<T> getProjections();
}

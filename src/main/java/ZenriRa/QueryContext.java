/*
 * Contract for a query context: it exposes its schema, items, count, sort fields and page, takes
 * clauses, conditions, column bindings and observers, attaches another context, and reports
 * validation, readiness and closed state. The item, binding, enabling, commit and validation
 * methods may throw.
 */
package ZenriRa;

import java.util.List;

public interface QueryContext {
    void setBounds(int x, int y, int width, int height);

    Schema getSchema();

    void bindColumns(Clause clause, int tableIndex, Column[] columns) throws Exception;

    void setEnabled(boolean enabled) throws Exception;

    void attach(QueryContext queryContext);

    boolean commitChanges(boolean isFinal) throws Exception;

    List<Item> transformItems(List<Item> items) throws Exception;

    List<Item> getItems() throws Exception;

    int getCount();

    OrderItem[] getSortFields();

    boolean validate(boolean strict) throws Exception;

    boolean isReady();

    boolean isClosed();

    void addObserver(Observer observer);

    Item resolveItem(Item item) throws Exception;

    void applyCondition(ColumnRef fieldRef) throws Exception;

    Page getPage();

    void addClause(Clause clause) throws Exception;
}

package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a statement, read page by page as the reader moves on. A page source that still
 * holds unread pages when the result is closed is told to let them go.
 */
public class QueryResult extends AbstractResultSet {
    /** Reads the next page of rows; null when there are no more. */
    interface PageSource {
        List<String[]> nextPage() throws MetadataException;

        void close() throws MetadataException;
    }

    final List<Column> columns;
    private final List<String[]> rows = new ArrayList<>();
    private PageSource source;
    private int position = -1;
    int updateCount = -1;
    final List<String> generatedKeys = new ArrayList<>();

    QueryResult(List<Column> columns, List<String[]> rows, PageSource source) {
        this.columns = columns;
        this.rows.addAll(rows);
        this.source = source;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /** The ids of the records a write added or changed, in order. */
    public List<String> getGeneratedKeys() {
        return generatedKeys;
    }

    /** The rows a write changed, or -1 for a result of rows. */
    public int getUpdateCount() {
        return updateCount;
    }

    /** A result of the given rows, in columns of the given names and SQL types. */
    public static QueryResult of(String[] names, int[] types, List<String[]> rows) {
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            columns.add(new Column(names[i], types[i], 0));
        }
        return new QueryResult(columns, rows, null);
    }

    @Override
    public boolean isEmpty() {
        return columns.isEmpty();
    }

    @Override
    public String[] getColumnNames() {
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).getName();
        }
        return names;
    }

    @Override
    public String[] getKeyColumns() {
        List<String> keys = new ArrayList<>();
        for (Column column : columns) {
            if (column.isKey()) {
                keys.add(column.getName());
            }
        }
        return keys.toArray(new String[0]);
    }

    /** The position of a column, compared without case, or -1. */
    @Override
    public int findColumn(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() throws MetadataException {
        while (fetch()) {
            // read every page
        }
        return rows.size();
    }

    @Override
    public boolean next() throws MetadataException {
        position++;
        while (position >= rows.size() && fetch()) {
            // read pages until one holds the row
        }
        return position < rows.size();
    }

    /** The current row's value at a 0-based position. */
    @Override
    public String getString(int index) {
        return rows.get(position)[index];
    }

    /** Reads the first page now, so that a failing request fails here. */
    QueryResult open() throws MetadataException {
        fetch();
        return this;
    }

    private boolean fetch() throws MetadataException {
        List<String[]> page = source == null ? null : source.nextPage();
        if (page == null) {
            source = null;
            return false;
        }
        rows.addAll(page);
        return true;
    }

    /** A result over the same rows, read from the start. */
    QueryResult copy() throws MetadataException {
        getRowCount();
        return new QueryResult(columns, rows, null);
    }

    public void close() throws MetadataException {
        if (source != null) {
            source.close();
            source = null;
        }
    }
}

package ZenriRa;

/**
 * A read-only result view: column and key names, a row count, and cell values by index.
 */
public abstract class AbstractResultSet {
	public abstract boolean isEmpty();

	public abstract String[] getColumnNames();

	public abstract String[] getKeyColumns();

	public abstract int findColumn(String columnName);

	public abstract int getRowCount() throws MetadataException;

	public abstract String getString(int index) throws MetadataException;

	/** Moves to the next row; false when there is none. */
	public abstract boolean next() throws MetadataException;
}

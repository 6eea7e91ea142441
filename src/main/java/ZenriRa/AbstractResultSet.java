package ZenriRa;

/**
 * A read-only result view: column and key names, a row count, and cell values by index.
 */
public abstract class AbstractResultSet {
	public abstract boolean isEmpty();

	public abstract String[] getColumnNames();

	public abstract String[] getKeyNames();

	public abstract int indexOfColumn(String columnName);

	public abstract int getRowCount() throws MetadataException;

	public abstract String getCellValue(int index) throws MetadataException;
}

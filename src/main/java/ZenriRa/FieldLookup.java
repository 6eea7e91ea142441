package ZenriRa;

import java.util.List;

/**
 * Pairs the columns of a batch's source rows (as its SELECT lists them, or as its rows hold them
 * for SELECT *) with the target table's columns, in the order the statement lists them.
 */
public class FieldLookup {
    public String[] names;
    public Column[] columns;

    public FieldLookup(AbstractResultSet rows, RowSource<Projection> source, List<Projection> targets, TableRef table, Connection connection) throws MetadataException {
        TableInfo info = connection.getDataSource().getColumns(table.getName());
        boolean listed = source != null && source.getProjections().size() == targets.size();
        String[] sourceNames = listed ? null : rows.getColumnNames();
        names = new String[targets.size()];
        columns = new Column[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            names[i] = sourceNames != null ? sourceNames[i] : source.getProjections().get(i).getAlias();
            columns[i] = info.getColumn(targets.get(i).getName());
        }
    }
}

package ZenriRa;

import java.util.List;

/**
 * Pairs the columns of a batch's source rows with the target table's columns, in the order the
 * statement lists them.
 */
public class FieldLookup {
    public String[] names;
    public Column[] columns;

    public FieldLookup(AbstractResultSet rows, RowSource<Projection> source, List<Projection> targets, TableRef table, Connection connection) throws MetadataException {
        TableInfo info = connection.getDataSource().getColumns(table.getName());
        String[] sourceNames = source == null ? rows.getColumnNames() : null;
        names = new String[targets.size()];
        columns = new Column[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            names[i] = sourceNames != null ? sourceNames[i] : source.getProjections().get(i).getAlias();
            columns[i] = info.getColumn(targets.get(i).getName());
        }
    }
}

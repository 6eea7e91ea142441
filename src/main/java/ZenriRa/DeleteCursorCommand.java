package ZenriRa;

/**
 * The kintoneadoDeleteCursor op behind sys_resultset_close: deletes the server cursor that each
 * page token ("<cursor body>|<rows left>|<cursor url>") a result set left open names.
 */
public class DeleteCursorCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties context) throws MetadataException {
        Record input = context.getInputRecord();
        for (int i = 0; i < input.getValueCount("pagetoken#"); i++) {
            String[] parts = ConfigUtil.split(input.getValueAt("pagetoken#", i), "|");
            if (parts.length > 2) {
                Record template = context.createRecord();
                ConfigUtil.copyRecord(input, template, false);
                template.setValue("url", parts[2]);
                template.setValue("postdata", parts[0]);
                template.setValue("requesttype", "DELETE");
                context.fetchRecords(new FieldVisitor(), template);
            }
        }
    }

    @Override
    public String prepare() {
        return null;
    }
}

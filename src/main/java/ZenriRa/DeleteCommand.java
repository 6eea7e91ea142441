package ZenriRa;

import java.util.Hashtable;

/**
 * The kintoneadoDelete op. A subtable row is removed from its parent record's subtable, which is
 * written back whole (buildUpdateBody); records given by a batch source are deleted by their ids
 * and revisions (buildIdsBody); any other table is sent its WHERE as QueryBuilder builds it.
 */
public class DeleteCommand extends KintoneQueryHandler implements ColumnSource, Initializable {
    @Override
    public void execute(ConnectorProperties context) throws MetadataException {
        this.init(context);
        this.batchMode = ConfigParser.isBatch(this.query.getSql());
        String body;
        int deleted = 1;
        if (!ConfigUtil.isEmpty(this.queryConfig.subtableCode)) {
            body = this.buildUpdateBody();
        } else if (this.batchMode) {
            Hashtable<String, String> revisionsById = new Hashtable<>();
            AbstractResultSet rows = this.dataSource.query(this.query.getDelete().getSelect());
            int id = rows.findColumn("RecordId");
            int revision = rows.findColumn("Revision");
            while (rows.next()) {
                revisionsById.put(rows.getString(id), revision < 0 || rows.getString(revision) == null ? "-1" : rows.getString(revision));
            }
            body = this.buildIdsBody(revisionsById);
            deleted = revisionsById.size();
            this.httpMethod = "DELETE";
        } else {
            body = this.statement.build();
            this.httpMethod = "DELETE";
        }
        this.requestTemplate.setValue("url", this.buildUrl(this.tableName, this.queryConfig.updatePath));
        this.requestTemplate.setValue("postdata", body);
        this.requestTemplate.setValue("requesttype", this.httpMethod);
        this.requestTemplate.setValue("repeatElementXpath", "/json");
        this.context.executeRequest(new FieldVisitor(), this.requestTemplate, this);
        for (int i = 0; i < deleted; i++) {
            this.resultRows.add(this.context.createRecord());
        }
        this.writeResponse();
    }

    @Override
    public void addRow(Record record) {
    }

    @Override
    public String prepare() {
        return null;
    }
}

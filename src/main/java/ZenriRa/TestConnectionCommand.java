package ZenriRa;

/**
 * The kintoneadoTestConnection op: one small signed-in request to the service, which fails with
 * the service's message when the connection's settings are refused.
 */
public class TestConnectionCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties context) throws MetadataException {
        Record template = context.createRecord();
        ConfigUtil.copyRecord(context.getInputRecord(), template, false);
        String schema = context.getProperty("Schema");
        String url = AppKinds.buildBaseUrl(context.getInput("url"), context.getInput("GuestSpaceId"), schema);
        if (ConfigUtil.equalsIgnoreCase(schema, "CybozuUser")) {
            url += "users.json?size=1";
        } else if (ConfigUtil.equalsIgnoreCase(context.getInput("authscheme"), "APIToken")) {
            url += "app.json?id=" + ConfigUtil.splitValues(context.getInput("AppId"), true, ",")[0];
        } else {
            url += "apps.json?limit=1";
        }
        template.setValue("url", url);
        template.setValue("requesttype", "GET");
        template.setValue("repeatElementXpath", "/json");
        context.fetchRecords(new FieldVisitor(), template);
        context.putColumnValue("Success", "true");
        context.commitRow();
    }

    @Override
    public String prepare() {
        return null;
    }
}

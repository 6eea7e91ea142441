package ZenriRa;

/**
 * The AppsDeployStatus procedure: one row of AppId and Status per app of the comma-separated
 * AppIds.
 */
public class AppsDeployStatusCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        JsonBuilder body = new JsonBuilder();
        body.put("/json/apps", props.getInput("appids"), NodeType.ARRAY);
        for (Record app : ExecuteOperationCommand.sendJson(props, props.getInput("GuestSpaceId"), "GET", "preview/app/deploy.json", body, "/json/apps")) {
            props.putColumnValue("AppId", app.getValue("app"));
            props.putColumnValue("Status", app.getValue("status"));
            props.commitRow();
        }
    }

    @Override
    public String prepare() {
        return "";
    }
}

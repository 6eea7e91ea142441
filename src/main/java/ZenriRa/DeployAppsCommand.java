package ZenriRa;

/**
 * The DeployApps procedure: deploys the preview settings of the comma-separated AppId list, or
 * with Revert discards them. Revisions pair with the app ids by position.
 */
public class DeployAppsCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        String[] apps = ConfigUtil.splitValues(props.getInput("appid"), false, ",");
        String[] revisions = ConfigUtil.isEmpty(props.getInput("revision")) ? new String[0] : ConfigUtil.splitValues(props.getInput("revision"), false, ",");
        JsonBuilder body = new JsonBuilder();
        for (int i = 0; i < apps.length; i++) {
            body.put("/json/apps[" + i + "]/app", apps[i], NodeType.NUMBER);
            if (i < revisions.length) {
                ExecuteOperationCommand.putGiven(body, "/json/apps[" + i + "]/revision", revisions[i], NodeType.NUMBER);
            }
        }
        body.put("/json/revert", props.getInput("revert"), NodeType.BOOLEAN);
        ExecuteOperationCommand.sendJson(props, props.getInput("GuestSpaceId"), "POST", "preview/app/deploy.json", body, "/json");
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}

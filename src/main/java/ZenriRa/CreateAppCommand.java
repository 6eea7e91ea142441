package ZenriRa;

/**
 * The CreateApp procedure: creates an app in the preview, in a space and thread when they are
 * given. A guest space (IsGuestSpace, or the GuestSpaceId connection property) is reached through
 * its own path.
 */
public class CreateAppCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        String space = ConfigUtil.defaultIfEmpty(props.getInput("space"), props.getInput("GuestSpaceId"));
        boolean guest = ConfigUtil.toBoolean(props.getInput("isguestspace"), false);
        JsonBuilder body = new JsonBuilder();
        body.put("/json/name", props.getInput("name"), NodeType.STRING);
        ExecuteOperationCommand.putGiven(body, "/json/space", space, NodeType.NUMBER);
        ExecuteOperationCommand.putGiven(body, "/json/thread", props.getInput("threadid"), NodeType.NUMBER);
        Record app = ExecuteOperationCommand.sendJson(props, guest ? space : props.getInput("GuestSpaceId"), "POST", "preview/app.json", body, "/json").get(0);
        props.putColumnValue("AppId", app.getValue("app"));
        props.putColumnValue("Revision", app.getValue("revision"));
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}

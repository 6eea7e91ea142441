package ZenriRa;

/**
 * The UpdateThread procedure: changes the name and/or the body of a space's thread.
 */
public class UpdateThreadCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        JsonBuilder body = new JsonBuilder();
        body.put("/json/id", props.getInput("threadid"), NodeType.NUMBER);
        ExecuteOperationCommand.putGiven(body, "/json/name", props.getInput("name"), NodeType.STRING);
        ExecuteOperationCommand.putGiven(body, "/json/body", props.getInput("body"), NodeType.STRING);
        ExecuteOperationCommand.sendJson(props, props.getInput("GuestSpaceId"), "PUT", "space/thread.json", body, "/json");
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}

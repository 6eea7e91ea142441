package ZenriRa;

/**
 * The AddGuestsToSpace procedure: adds existing guest users (a comma-separated list of their
 * email addresses) to a guest space.
 */
public class AddGuestsToSpaceCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        JsonBuilder body = new JsonBuilder();
        body.put("/json/id", props.getInput("GuestSpaceId"), NodeType.NUMBER);
        body.put("/json/guests", props.getInput("guests"), NodeType.ARRAY);
        ExecuteOperationCommand.sendJson(props, props.getInput("GuestSpaceId"), "PUT", "space/guests.json", body, "/json");
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}

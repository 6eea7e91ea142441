package ZenriRa;

/**
 * The DeleteGuests procedure: deletes the guest users of a comma-separated list of email
 * addresses.
 */
public class DeleteGuestsCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        JsonBuilder body = new JsonBuilder();
        body.put("/json/guests", props.getInput("guests"), NodeType.ARRAY);
        ExecuteOperationCommand.sendJson(props, null, "DELETE", "guests.json", body, "/json");
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}

package ZenriRa;

/**
 * The AddGuests procedure: adds the guest user its inputs describe, each sent under its JSON name,
 * or the guests of GuestsAggregate (a JSON array of guest objects, or one object).
 */
public class AddGuestsCommand implements ColumnSource {
    private static final String[] FIELDS = {"name", "code", "password", "timezone", "locale", "image", "surNameReading",
            "givenNameReading", "company", "division", "phone", "callto"};

    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        JsonBuilder body = new JsonBuilder();
        String aggregate = props.getInput("guestsaggregate");
        if (!ConfigUtil.isEmpty(aggregate)) {
            body.put(aggregate.trim().startsWith("[") ? "/json/guests" : "/json/guests[0]", aggregate, NodeType.JSON_VALUE);
        } else {
            for (String field : FIELDS) {
                ExecuteOperationCommand.putGiven(body, "/json/guests[0]/" + field, props.getInput(field), NodeType.STRING);
            }
        }
        // The guest's Password input stands under the name of the sign-in's; the request signs in
        // with the connection's.
        props.getInputRecord().setValue("Password", null);
        ExecuteOperationCommand.sendJson(props, null, "POST", "guests.json", body, "/json");
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}

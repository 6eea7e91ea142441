package ZenriRa;

/**
 * The kintoneadoExecuteOperation op: runs the procedure its "operationname" input names.
 */
public class ExecuteOperationCommand implements ColumnSource {
    private final DataSource dataSource;

    public ExecuteOperationCommand(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void execute(ConnectorProperties context) throws ItemException {
        String operation = context.getInput("operationname");
        switch (ConfigUtil.defaultIfEmpty(operation, "").toLowerCase()) {
            case "updatestatus":
                new RecordStatusAction().execute(context);
                break;
            case "updateassignees":
                new RecordAssigneesCommand().execute(context);
                break;
            case "getoauthauthorizationurl":
            case "getoauthaccesstoken":
            case "refreshoauthaccesstoken":
                new OAuthTokenCommand().execute(context);
                break;
            default:
                throw ErrorBuilder.create(0, ErrorCategory.DATA_SOURCE, "The operation {0} is not supported.", new Object[] {operation});
        }
    }

    @Override
    public String prepare() {
        return null;
    }
}

/*
 * Picks the procedure command named by the operationname input and hands it the same
 * ConnectorProperties, where it writes its own result rows. It also holds three helpers the
 * procedure commands use. send builds and signs one HTTP request, and sendJson sends a compact
 * JSON body and parses the answer into records. putGiven leaves empty inputs out of a body.
 */
package ZenriRa;

import java.nio.charset.StandardCharsets;
import java.util.List;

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
        // The name is matched ignoring case. A missing name becomes an empty string and reaches
        // the default error rather than throwing on toLowerCase.
        switch (ConfigUtil.defaultIfEmpty(operation, "").toLowerCase()) {
            case "updatestatus":
                new RecordStatusAction().execute(context);
                break;
            case "updateassignees":
                new RecordAssigneesCommand().execute(context);
                break;
            // All three OAuth operations go to one command, which gets the same context and so the
            // same operationname input.
            case "getoauthauthorizationurl":
            case "getoauthaccesstoken":
            case "refreshoauthaccesstoken":
                new OAuthTokenCommand().execute(context);
                break;
            case "addguests":
                new AddGuestsCommand().execute(context);
                break;
            case "addgueststospace":
                new AddGuestsToSpaceCommand().execute(context);
                break;
            case "addthreadcomment":
                new AddThreadCommentCommand().execute(context);
                break;
            case "appsdeploystatus":
                new AppsDeployStatusCommand().execute(context);
                break;
            case "createapp":
                new CreateAppCommand().execute(context);
                break;
            case "deleteguests":
                new DeleteGuestsCommand().execute(context);
                break;
            case "deployapps":
                new DeployAppsCommand().execute(context);
                break;
            case "downloadfile":
                new DownloadFileCommand().execute(context);
                break;
            case "uploadfile":
                new UploadFileCommand().execute(context);
                break;
            case "updatethread":
                new UpdateThreadCommand().execute(context);
                break;
            default:
                throw ErrorBuilder.create(0, ErrorCategory.DATA_SOURCE, "The operation {0} is not supported.", new Object[] {operation});
        }
    }

    @Override
    public String prepare() {
        return null;
    }

    /**
     * Sends a procedure's request to a path below the Kintone base URL (a guest space's when
     * guestSpaceId is given) with the sign-in headers, and returns the answer.
     */
    static ResponseBuffer send(ConnectorProperties context, String guestSpaceId, String method, String path, String contentType, byte[] body) throws MetadataException {
        // A fresh connection is made on each call, with the context's connection and timeout.
        // signIn runs before fetch so that the sign-in headers go out with the request.
        HttpConnection http = new HttpConnection(context.getConnection(), ConfigParser.getTimeout(context));
        // DeployApps passes its GuestSpaceId here, while DeleteGuests passes null for the plain
        // base URL.
        http.setUrl(AppKinds.buildBaseUrl(context.getInput("url"), guestSpaceId, "Kintone") + path);
        http.setMethod(method);
        http.setContentType(contentType);
        http.setAccept("application/json");
        HttpRequest request = new HttpRequest(http);
        request.signIn(context);
        request.setBody(body);
        return request.fetch();
    }

    /** Sends a JSON body and returns the elements of the JSON answer at repeatPath. */
    static List<Record> sendJson(ConnectorProperties context, String guestSpaceId, String method, String path, JsonBuilder body, String repeatPath) throws MetadataException {
        // The answer is read without a template, so each record holds only the flattened leaves of
        // one element at repeatPath.
        body.setIndent(false);
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        return new FieldVisitor().read(send(context, guestSpaceId, method, path, "application/json", json).getContent(), repeatPath, null);
    }

    /** Puts an input's value into a body unless it was not given. */
    static void putGiven(JsonBuilder body, String path, String value, int nodeType) {
        // An empty value counts as not given, so an optional field such as a revision is left out
        // instead of being sent blank.
        if (!ConfigUtil.isEmpty(value)) {
            body.put(path, value, nodeType);
        }
    }
}

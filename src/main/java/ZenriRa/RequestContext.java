package ZenriRa;

/**
 * The statement a filter is asked to authorize.
 */
public class RequestContext {
    private final OperationRequest request;

    public RequestContext(OperationRequest request) {
        this.request = request;
    }

    public OperationRequest getRequest() {
        return request;
    }
}

package ZenriRa;

import java.net.http.HttpClient;
import java.util.LinkedHashMap;

/**
 * The settings of one HTTP request: where it goes, how, with which headers and time limit.
 */
public class HttpConnection implements RequestHeaders {
    final HttpClient client;
    final int timeoutSeconds;
    final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    String url;
    String method;

    /** A time limit of 0 seconds means none. */
    public HttpConnection(HttpClient client, int timeoutSeconds) {
        this.client = client;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** GET, POST, PUT or DELETE; without one a request with a body is a POST, else a GET. */
    public void setMethod(String method) {
        this.method = method;
    }

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public void setAccept(String accept) {
        headers.put("Accept", accept);
    }

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void setBasicAuthorization(String value) {
        headers.put("Authorization", value);
    }
}

package ZenriRa;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Sends one request and keeps its answer. A status of 400 or above fails the send, after the
 * answer's body has been kept.
 */
public class HttpRequest {
    private final HttpConnection connection;
    private ResponseBuffer sink = new ResponseBuffer();
    private byte[] body;
    private int status;
    private String contentType;
    private ConnectorProperties signIn;

    public HttpRequest(HttpConnection connection) {
        this.connection = connection;
    }

    public void setSink(ResponseBuffer sink) {
        this.sink = sink;
    }

    public void setBody(String body) {
        this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void send() throws IOException, InterruptedException {
        String method = connection.method != null ? connection.method : body != null ? "POST" : "GET";
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(connection.url))
                .method(method, body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                        : java.net.http.HttpRequest.BodyPublishers.ofByteArray(body));
        if (connection.timeoutSeconds > 0) {
            builder.timeout(Duration.ofSeconds(connection.timeoutSeconds));
        }
        for (Map.Entry<String, String> header : connection.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        HttpResponse<byte[]> response = connection.client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        status = response.statusCode();
        contentType = response.headers().firstValue("Content-Type").orElse(null);
        sink.bytes = response.body();
        if (status >= 400) {
            throw new IOException("The server answered HTTP " + status + " for " + method + " " + connection.url + ".");
        }
    }

    /** Signs the request in with the op's settings (AppKinds.applyAuthHeaders). */
    void signIn(ConnectorProperties context) throws MetadataException {
        AppKinds.applyAuthHeaders(context, connection);
        signIn = context;
    }

    /**
     * Sends, and gives the answer; a failure becomes the service's error (AppKinds.throwApiException). When the
     * service refuses the OAuth access token of a signed-in request, it is refreshed once and the request repeated.
     */
    ResponseBuffer fetch() throws MetadataException {
        try {
            send();
        } catch (Exception e) {
            if (status == 401 && signIn != null && OAuthConfigurer.refresh(signIn)) {
                AppKinds.applyAuthHeaders(signIn, connection);
                signIn = null;
                return fetch();
            }
            AppKinds.throwApiException(sink.getContent(), status, e);
        } finally {
            close();
        }
        return sink;
    }

    public int getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public void close() {
        body = null;
    }
}

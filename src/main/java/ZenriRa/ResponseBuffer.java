package ZenriRa;

import java.nio.charset.StandardCharsets;

/**
 * Holds the body of a response.
 */
public class ResponseBuffer {
    byte[] bytes = new byte[0];

    public String getContent() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return bytes;
    }
}

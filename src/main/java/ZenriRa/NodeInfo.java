package ZenriRa;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id of the machine the driver runs on, stable across runs.
 */
public class NodeInfo {
    public static String getId() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            host = "localhost";
        }
        String seed = host + "|" + System.getProperty("os.name") + "|" + System.getProperty("user.name");
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }
}

package ZenriRa;

/**
 * Receives each message a log session writes.
 */
public interface LogHandler {
    void publish(String message);
}

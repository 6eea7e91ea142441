package ZenriRa;

/**
 * A listener that writes a log session's messages on to a writer of its own.
 */
public interface LogWriterProxy extends LogHandler {
}

package ZenriRa;

import java.util.List;
import java.util.Vector;

/**
 * A log session: a message at or below its level goes to its handlers, after the source its
 * context names. A session that delegates gets the message through logLevelMessage instead and
 * applies the level there.
 */
public class LoggerBase {
    protected final String name;
    protected int level;
    protected List<LogHandler> handlers = new Vector<LogHandler>();

    public LoggerBase(String name) {
        this.name = name;
    }

    public void addHandler(LogHandler handler) {
        handlers.add(handler);
    }

    public void log(LogContext context, int messageLevel, String message) {
        LogContext ctx = withDefaults(context);
        String text = ctx.getSource() == null ? message : ctx.getSource() + ": " + message;
        if (isDelegating()) {
            logLevelMessage(messageLevel, text);
        } else if (messageLevel <= level) {
            logMessage(text);
        }
    }

    /** Writes the message to this session's own handlers. */
    public void logMessage(String message) {
        if (handlers != null) {
            for (LogHandler handler : handlers) {
                handler.publish(message);
            }
        }
    }

    protected void logLevelMessage(int messageLevel, String message) {
        if (messageLevel <= level) {
            logMessage(message);
        }
    }

    protected boolean isDelegating() {
        return false;
    }

    protected LogContext withDefaults(LogContext context) {
        return context != null ? context : new LogContext(null);
    }
}

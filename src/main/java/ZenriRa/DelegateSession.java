package ZenriRa;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A log session that other sessions write through. It is registered under a handle until it is
 * disposed of, which drops its handlers and listeners. A message goes out after the session's
 * label and source, where they are set.
 */
public class DelegateSession {
    private static final Hashtable<Integer, DelegateSession> sessions = new Hashtable<Integer, DelegateSession>();
    private static int lastHandle;

    private final Integer handle;
    private final int level;
    private final List<LogHandler> handlers = new Vector<LogHandler>();
    private String source;
    private String label;

    public DelegateSession(int level) {
        this.level = level;
        synchronized (sessions) {
            handle = ++lastHandle;
            sessions.put(handle, this);
        }
    }

    public int getLevel() {
        return level;
    }

    public void addListener(LogWriterProxy listener) {
        handlers.add(listener);
    }

    public void addHandler(LogHandler handler) {
        handlers.add(handler);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void logMessage(String message) {
        String text = (label == null ? "" : "[" + label + "] ") + (source == null ? "" : source + ": ") + message;
        for (LogHandler handler : handlers) {
            handler.publish(text);
        }
    }

    void logLevelMessage(int messageLevel, String message) {
        if (messageLevel <= level) {
            logMessage(message);
        }
    }

    public Integer getHandle() {
        return handle;
    }

    public static void dispose(Integer handle) {
        DelegateSession session = sessions.remove(handle);
        if (session != null) {
            session.handlers.clear();
        }
    }
}

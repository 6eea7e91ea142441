package ZenriRa;

/**
 * Where a logged message comes from; null when it does not say.
 */
public final class LogContext {
    private final String source;

    public LogContext(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public LogContext withSource(String newSource) {
        return new LogContext(newSource);
    }
}

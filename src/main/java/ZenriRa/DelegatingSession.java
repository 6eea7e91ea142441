/*
 * Logger that forwards listeners, handlers, source, label and messages to an optional
 * DelegateSession, taking its level at construction. release disposes the delegate's handle and
 * empties local handler state, after which the forwarding calls do nothing.
 */
package ZenriRa;

public class DelegatingSession extends LoggerBase {
  protected DelegateSession delegate;

  public DelegatingSession(DelegateSession delegate, String sqlStatement) {
    super(sqlStatement);
    if (delegate != null) {
      this.delegate = delegate;
      this.level = delegate.getLevel();
    }
  }

  public void addListener(LogWriterProxy listener) {
    if (this.delegate != null) this.delegate.addListener(listener);
  }

  public void addHandler(LogHandler handler) {
    if (this.delegate != null) this.delegate.addHandler(handler);
  }

  public void setSource(String source) {
    if (this.delegate != null) this.delegate.setSource(source);
  }

  public void setLabel(String label) {
    if (this.delegate != null) this.delegate.setLabel(label);
  }

  @Override
  public void logMessage(String message) {
    // The message is logged locally first, then passed on to the delegate.
    super.logMessage(message);
    if (this.delegate != null) this.delegate.logMessage(message);
  }

  @Override
  protected void logLevelMessage(int messageLevel, String message) {
    this.delegate.logLevelMessage(messageLevel, message);
  }

  @Override
  protected boolean isDelegating() {
    return this.delegate != null;
  }

  @Override
  protected LogContext withDefaults(LogContext context) {
    LogContext ret = super.withDefaults(context);
    // A context with no source gets ConfigUtil.getDefault() as its source.
    if (ret.getSource() == null) ret = ret.withSource(ConfigUtil.getDefault() );
    return ret;
  }

  public void release() {
    if (this.delegate != null) {
      DelegateSession.dispose(this.delegate.getHandle());
      // Clearing the reference makes later forwarding calls and isDelegating see no delegate, so
      // calling release twice disposes the handle only once.
      this.delegate = null;
    }
    if (this.handlers != null) {
      this.handlers.clear();
    }
    this.handlers = null;
    this.level = 0;
  }
}

/*
 * Same open test for statement sessions: open only when a session is set and not yet closed.
 */
package ZenriRa;

class StatementStateHandler extends StateHandlerBase implements StatementAware {
  private StatementSession session;

  public StatementStateHandler(Context context) {
    super(context);
  }

  public void setSession(StatementSession value) {
    this.session = value;
  }

  @Override
  protected boolean isOpen() {
    return this.session != null && !this.session.isClosed();
  }
}

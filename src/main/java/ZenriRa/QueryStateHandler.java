/*
 * Reports open only while a session has been set and is not closed; before setSession it counts as
 * closed.
 */
package ZenriRa;

class QueryStateHandler extends StateHandlerBase implements SessionAware {
  private QuerySession session;

  public QueryStateHandler(Context context) {
    super(context);
  }

  public void setSession(QuerySession value) {
    this.session = value;
  }

  @Override
  protected boolean isOpen() {
    return this.session != null && !this.session.isClosed();
  }
}

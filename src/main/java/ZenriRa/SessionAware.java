package ZenriRa;

/**
 * Takes the query session it works on.
 */
interface SessionAware {
    void setSession(QuerySession session);
}

package ZenriRa;

/**
 * Takes the statement session it works on.
 */
interface StatementAware {
    void setSession(StatementSession session);
}

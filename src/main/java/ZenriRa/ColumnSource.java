package ZenriRa;

/**
 * An op a script calls: it reads its inputs from the context and writes its rows back to it.
 */
public interface ColumnSource {
    void execute(ConnectorProperties context) throws ItemException;

    String prepare();
}

package ZenriRa;

/**
 * UPSERT INTO t (cols) VALUES (...) or ... SELECT ..., shaped as an insert.
 */
public class UpsertStatement extends InsertStatement {
}

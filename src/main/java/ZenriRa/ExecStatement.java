package ZenriRa;

/**
 * EXEC, EXECUTE or CALL of a procedure: getTable() names the procedure, the projections are its
 * parameters in order, named (without the @) or, when positional, with a null name.
 */
public class ExecStatement extends SqlStatement {
}

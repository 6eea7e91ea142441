package ZenriRa;

/**
 * DELETE FROM t [WHERE ...].
 */
public class DeleteStatement extends SqlStatement {
}

package ZenriRa;

/**
 * UPDATE t SET c = v, ... [WHERE ...]; the SET pairs are the projections.
 */
public class UpdateStatement extends SqlStatement {
}

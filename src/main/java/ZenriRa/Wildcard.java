package ZenriRa;

/**
 * The `*` of SELECT * and COUNT(*).
 */
public class Wildcard extends Expression {
}

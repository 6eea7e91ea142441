package ZenriRa;

/**
 * The request a row filter works for.
 */
public class RequestScope {
}

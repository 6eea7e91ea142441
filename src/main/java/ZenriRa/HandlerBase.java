package ZenriRa;

/**
 * The base of the value handlers.
 */
public class HandlerBase implements Handler {
}

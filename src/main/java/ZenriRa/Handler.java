package ZenriRa;

/**
 * Handles the values of one SQL type; HandlerFactory picks one per type.
 */
interface Handler {
}

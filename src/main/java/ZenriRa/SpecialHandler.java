package ZenriRa;

/**
 * The handler for the DATE, TIME and TIMESTAMP types.
 */
class SpecialHandler extends HandlerBase {
}

package ZenriRa;

/**
 * Base of the value functions.
 */
public abstract class FunctionBase {
}

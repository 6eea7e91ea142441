package ZenriRa;

/**
 * The request side of a Binding.
 */
public class RequestType {
}

package ZenriRa;

/**
 * The response side of a Binding.
 */
public class ResponseType {
}

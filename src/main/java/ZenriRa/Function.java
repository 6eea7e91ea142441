package ZenriRa;

/**
 * A named value function: converts value with the given parameters.
 */
public interface Function {
  String convert(String value, String[] params) throws MetadataException;
}

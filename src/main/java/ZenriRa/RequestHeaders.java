package ZenriRa;

/**
 * The headers of a request being built.
 */
public interface RequestHeaders {
    void setHeader(String name, String value);

    /** The value already starts with "Basic ". */
    void setBasicAuthorization(String value);
}

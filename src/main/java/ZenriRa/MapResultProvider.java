/*
 * Contract for turning a map of values into one ParseResult entry.
 */
package ZenriRa;

import java.util.Map;

public interface MapResultProvider {
    ParseResult.Entry mapResult(Map values) throws Exception;
}

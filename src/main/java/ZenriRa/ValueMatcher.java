/*
 * Declares a test for one value and a test for a list of values.
 */
package ZenriRa;

import java.util.List;

public interface ValueMatcher
{
    boolean matches(final Object pValue);
    
    boolean matchAll(final List<Object> pValues);
}

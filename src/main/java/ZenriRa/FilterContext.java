package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * What filtering one statement found: the parts of its WHERE the service cannot take, which the
 * driver applies to the rows itself.
 */
public class FilterContext {
    final List<Expression> unsupported = new ArrayList<>();
}

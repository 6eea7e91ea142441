package ZenriRa;

import java.sql.SQLException;
import java.util.Set;

/**
 * Common driver behaviour: the check of connection property names.
 */
public class BaseDriver {
    protected void validatePropertyName(Set<String> validNames, String name) throws SQLException {
        if (!validNames.contains(name)) {
            throw new SQLException("The connection property " + name + " is not valid.", "08001");
        }
    }
}

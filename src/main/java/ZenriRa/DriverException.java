package ZenriRa;

import java.sql.SQLException;

/**
 * A JDBC driver for a dialect that could not be loaded or given a connection.
 */
public class DriverException extends SQLException {
  public DriverException(String message) {
    super(message);
  }
}

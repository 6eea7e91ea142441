package ZenriRa;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The thread that stops the embedded Apache Derby engine when the JVM exits. Derby reports a
 * clean stop as an SQLException, which is expected.
 */
final class DerbyShutdownHook {
  static final Thread instance = new Thread(() -> {
    try {
      DriverManager.getConnection("jdbc:derby:;shutdown=true");
    } catch (SQLException expected) {
      // stopped, or no engine to stop
    }
  });

  private DerbyShutdownHook() {
  }
}

/*
 * Checks that HandlerFactory.create gives SpecialHandler for DATE, TIME and TIMESTAMP, and
 * DefaultHandler for the other types tried, including TIMESTAMP_WITH_TIMEZONE.
 */
package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class HandlerFactoryTest {

  @Test
  void choosesHandlerPerSqlType() {
    for (int type : new int[] {Types.DATE, Types.TIME, Types.TIMESTAMP}) {
      assertInstanceOf(SpecialHandler.class, HandlerFactory.create(type));
    }
    for (int type : new int[] {Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP_WITH_TIMEZONE}) {
      assertInstanceOf(DefaultHandler.class, HandlerFactory.create(type));
    }
  }
}

package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RttEstimatorTest {

  @Test
  void samplesMoveEstimateAndTimeout() {
    RttEstimator rtt = new RttEstimator();
    assertEquals(333 + 4 * 166 + 25, rtt.computeTimeout(25));

    rtt.addSample(100, 0);
    assertEquals(100, rtt.getSmoothedRtt());
    assertEquals(50, rtt.getRttVar());
    assertEquals(100 + 200 + 25, rtt.computeTimeout(25));

    // the ack delay is taken off only while the result stays above the minimum
    rtt.addSample(80, 10);
    assertEquals((700 + 80) / 8, rtt.getSmoothedRtt());
    rtt.addSample(200, 50);
    assertEquals((7 * 97 + 150) / 8, rtt.getSmoothedRtt());

    // a steady path lets the variance decay to zero, so the timeout shrinks to smoothed + 1 ms
    RttEstimator steady = new RttEstimator();
    for (int i = 0; i < 20; i++) {
      steady.addSample(50, 0);
    }
    assertEquals(0, steady.getRttVar());
    assertEquals(50 + 1 + 25, steady.computeTimeout(25));
  }
}

/*
 * Tracks round-trip time samples in milliseconds, keeping the minimum, the latest, a smoothed
 * average and a variation, all with integer arithmetic and weights of 1/8 and 1/4. computeTimeout
 * combines them into a timeout. Before the first sample, the getters return defaults of 333 and
 * 166.
 */
package ZenriRa;

class RttEstimator {
    private int minRtt = Integer.MAX_VALUE;
    private int smoothedRtt = 0;
    private int rttVar;
    private int latestRtt;
    /**
     * Zero means no sample has been recorded yet.
     */
    private long firstSampleTimeMillis = 0L;

    public void addSample(int rttSampleMillis, int ackDelayMillis) {
        if (this.firstSampleTimeMillis == 0L) {
            this.firstSampleTimeMillis = System.currentTimeMillis();
        }

        this.latestRtt = rttSampleMillis;
        if (rttSampleMillis < this.minRtt) {
            this.minRtt = rttSampleMillis;
        }

        // The first sample seeds smoothed = sample and variation = sample / 2. A sample of 0
        // leaves smoothedRtt at 0, so the next sample seeds again.
        if (this.smoothedRtt == 0) {
            this.smoothedRtt = rttSampleMillis;
            this.rttVar = rttSampleMillis / 2;
        } else {
            int adjustedRtt = rttSampleMillis;
            // Ack delay is subtracted only when the result stays above the minimum: with min 20,
            // latest 50 and delay 10, the adjusted value is 40.
            if (this.minRtt + ackDelayMillis < this.latestRtt) {
                adjustedRtt = this.latestRtt - ackDelayMillis;
            }

            // Smoothed 100 with adjusted 60 gives 95; the variance sample |95 - 60| = 35 uses the
            // new average, and variation 50 becomes (150 + 35) / 4 = 46.
            this.smoothedRtt = (7 * this.smoothedRtt + adjustedRtt) / 8;
            int rttVarianceSample = Math.abs(this.smoothedRtt - adjustedRtt);
            this.rttVar = (3 * this.rttVar + rttVarianceSample) / 4;
        }
    }

    public long computeTimeout(long maxAckDelayMillis) {
        // The variance term is at least 1. With no samples and a max ack delay of 25, the timeout
        // is 333 + 664 + 25 = 1022.
        return this.getSmoothedRtt() + Math.max(4 * this.getRttVar(), 1) + maxAckDelayMillis;
    }

    public int getSmoothedRtt() {
        return this.smoothedRtt == 0 ? 333 : this.smoothedRtt;
    }

    public int getRttVar() {
        return this.smoothedRtt == 0 ? 166 : this.rttVar;
    }

    public int getLatestRtt() {
        return this.latestRtt;
    }

    public long getFirstSampleTime() {
        return this.firstSampleTimeMillis;
    }

    @Override
    public String toString() {
        return "[RTT]: min_rtt(" + this.minRtt + "), smoothed_rtt(" + this.smoothedRtt
                + "), rttvar(" + this.rttVar + "), latest_rtt(" + this.latestRtt + ")";
    }
}

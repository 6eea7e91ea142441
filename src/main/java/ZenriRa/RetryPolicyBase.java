package ZenriRa;

/**
 * Retry settings: how often to retry, the delay between tries and whether it grows.
 */
class RetryPolicyBase {
    protected int maxRetries;
    protected int retryDelay;
    protected boolean exponentialBackoff;

    public void configure(int maxRetries, int retryDelay, boolean exponentialBackoff) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.exponentialBackoff = exponentialBackoff;
    }
}

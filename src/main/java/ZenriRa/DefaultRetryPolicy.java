/*
 * Retry policy that calls configure(2, 2, false), then sets maxRetries to 3.
 */
package ZenriRa;

class DefaultRetryPolicy extends RetryPolicyBase {
    public DefaultRetryPolicy() {
        this.configure(2, 2, false);
        this.maxRetries = 3;
    }
}

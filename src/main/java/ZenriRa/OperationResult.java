/*
 * An Outcome that only carries the Status given to it at construction.
 */
package ZenriRa;

public class OperationResult implements Outcome {
    private final Status status;

    public OperationResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}

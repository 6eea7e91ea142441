package ZenriRa;

/**
 * A filter's decision about a statement.
 */
public interface Outcome {
    Status getStatus();
}

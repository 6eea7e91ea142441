package ZenriRa;

/**
 * An event that groups are matched against.
 */
public interface NodeEvent {
}

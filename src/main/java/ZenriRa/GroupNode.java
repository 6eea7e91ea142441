package ZenriRa;

/**
 * A group member that is matched against events; match gives a position, or -1 for no match.
 */
public interface GroupNode extends Element {
  int match(NodeEvent e, ParentNode parent);
}

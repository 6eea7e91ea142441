package ZenriRa;

/**
 * A node of a tree: an expression node, or a node that a group links to another.
 */
public interface Node {
}

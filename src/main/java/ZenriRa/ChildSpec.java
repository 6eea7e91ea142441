package ZenriRa;

/**
 * The values an expression node holds, which a copy of the node takes as its child.
 */
public class ChildSpec {
}

package ZenriRa;

import java.util.List;

/**
 * The right side of a comparison as a check reads it, in the comparison's direction: one value
 * with its operator (such as = 'a'), or the values of a list inside a scope of their own, and the
 * nodes they come from.
 */
public interface NodeContext extends Node {
  void beginScope();

  void endScope();

  List<String> getValues(boolean direction);

  String getValue(boolean direction);

  SqlExpressionNode[] getNodes(boolean direction);
}

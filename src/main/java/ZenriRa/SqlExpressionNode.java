/*
 * Contract for SQL expression nodes. It covers the bound column, left and right expressions,
 * level, child and sort settings, copying, and rendering into a StringBuilder through appendTo.
 * AccessCheckedNode reads the column through it.
 */
package ZenriRa;

public interface SqlExpressionNode extends Node {
  ColumnRef getColumn();

  void setColumn(ColumnRef field);

  String getName();

  Expression getLeft();

  Expression getRight();

  boolean isBoolean();

  void setLevel(int level);

  int getLevel();

  void addSortOrder(int direction, Column column);

  void setContext(Scope context);

  void setChild(SqlExpressionNode node) throws Exception;

  void setFlag(boolean flag);

  SqlExpressionNode copy() throws Exception;

  SqlExpressionNode withChild(int level, ChildSpec spec) throws Exception;

  int getCount();

  ChildSpec getValues();

  StringBuilder appendTo(StringBuilder builder) throws Exception;
}

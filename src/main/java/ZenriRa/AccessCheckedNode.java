/*
 * Applies a column-level access check to one comparison in a query expression tree. isApplicable
 * decides whether a node names the checked column. evaluateNode turns the comparison into one of
 * three things: a SQL fragment, a result built from a restriction, or the literal FALSE. It can
 * also collect the nodes it used so that a filter is built from them.
 */
package ZenriRa;

import java.util.List;

class AccessCheckedNode extends AccessCheckBase {
  AccessCheckedNode(RuleEngine engine, ColumnRef column, Schema schema, Policy policy, boolean param, boolean collect) {
    super(engine, column, schema, policy, param, collect);
  }

  @Override
  protected boolean isApplicable(Node currentNode, boolean isLeft) {
    // Column names match ignoring case, and a node naming any other column is left out of this
    // check.
    if (!ConfigUtil.equalsIgnoreCase(((SqlExpressionNode)currentNode).getColumn().getName(), this.column.getName())) {
      return false;
    }
    // On the left side, an active resolver means the column may not be used here, so the denial is
    // reported and the node is not applied.
    if (isLeft && this.resolver.isActive()) {
      this.evaluator.report(Diagnostics.ACCESS_DENIED);
      return false;
    }
    return true;
  }

  @Override
  protected Result evaluateNode(Node left, Node right, boolean direction, boolean isSource) throws Exception {
    Expression expression = ((Comparison)this.evaluator.getComparison()).getLeft();
    String param = null;
    Object restriction = this.resolver.resolve(this.evaluator.getComparison());
    // A restricted column hands its values to evaluateRestriction. The right context's scope is
    // opened first and closed in the finally block, even when evaluation throws or returns early.
    if (restriction instanceof Restriction && ((Restriction)restriction).isRestricted()) {
      ((NodeContext)right).beginScope();
      try {
        List values = ((NodeContext)right).getValues(direction);
        Result adaptorResult = this.evaluator.evaluateRestriction(this.column, (Restriction)restriction, new Expression[] { expression }, null, values, null, isSource, this.getColumns(), this.sources);
        if (adaptorResult != null) {
          return adaptorResult;
        }
        direction = false;
      }
      finally {
        ((NodeContext)right).endScope();
      }
    }
    else {
      param = ((NodeContext)right).getValue(direction);
    }
    if (param != null) {
      StringBuilder sb = new StringBuilder();
      sb.append(SqlGenerator.forDialect(new DdlColumnBuilder()).format(expression));
      sb.append(" ").append(param);
      param = sb.toString();
    }
    Filter filter = null;
    // A null param marks the node null and makes the fragment FALSE. This happens when a
    // restriction gave no result or the right value was null.
    if (param == null) {
      this.markNull();
      param = "FALSE";
    }
    else if (this.collect) {
      this.addNodes(new SqlExpressionNode[] { (SqlExpressionNode)left });
      this.addNodes(((NodeContext)right).getNodes(direction));
      filter = this.evaluator.buildFilter(this.column, this.filters, this.sources, this.getFilters(), this.getSources());
    }
    return new Result(isSource, param, this.getColumns(), filter, this.sources);
  }
}

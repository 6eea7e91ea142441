package ZenriRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The check of one column while a WHERE is split: which nodes it applies to, and what it makes of
 * a comparison on its column. With collect on, the nodes of the comparisons it sends are kept for
 * a filter applied locally.
 */
public abstract class AccessCheckBase {
  protected final RuleEngine evaluator;
  protected final ColumnRef column;
  protected final Policy resolver;
  protected final boolean collect;
  protected final List<Filter> filters = new ArrayList<>();
  protected final List<SqlExpressionNode> sources = new ArrayList<>();
  /** Set when a comparison gave no value and became FALSE. */
  protected boolean isNull;

  /**
   * The schema and whether the values are parameters come with every check; one column's check
   * reads neither.
   */
  protected AccessCheckBase(RuleEngine engine, ColumnRef column, Schema schema, Policy policy, boolean param, boolean collect) {
    this.evaluator = engine;
    this.column = column;
    this.resolver = policy;
    this.collect = collect;
  }

  protected List<ColumnRef> getColumns() {
    return Collections.singletonList(column);
  }

  /** The filters of the whole split, across its checks. */
  protected List<Filter> getFilters() {
    return evaluator.filters;
  }

  /** The nodes collected across the split's checks. */
  protected List<SqlExpressionNode> getSources() {
    return evaluator.nodes;
  }

  protected void markNull() {
    this.isNull = true;
  }

  protected void addNodes(SqlExpressionNode[] nodes) {
    Collections.addAll(this.sources, nodes);
  }

  protected abstract boolean isApplicable(Node currentNode, boolean isLeft);

  protected abstract Result evaluateNode(Node left, Node right, boolean direction, boolean isSource) throws Exception;
}

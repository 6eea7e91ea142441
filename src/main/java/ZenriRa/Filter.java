package ZenriRa;

import java.util.List;

/**
 * A condition on one column that the driver applies to the rows itself: the nodes of the
 * comparisons it was built over.
 */
public class Filter {
  final ColumnRef column;
  final List<SqlExpressionNode> nodes;

  Filter(ColumnRef column, List<SqlExpressionNode> nodes) {
    this.column = column;
    this.nodes = nodes;
  }
}

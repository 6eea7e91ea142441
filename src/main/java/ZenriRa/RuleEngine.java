package ZenriRa;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates one comparison while a WHERE is split into the part sent to the server and the part
 * kept locally: the checks of its columns report to it, hand it restricted comparisons and have it
 * build the filters of the local part.
 */
public class RuleEngine {
  private final Comparison comparison;
  final List<Diagnostics> diagnostics = new ArrayList<>();
  final List<Filter> filters = new ArrayList<>();
  final List<SqlExpressionNode> nodes = new ArrayList<>();

  public RuleEngine(Comparison comparison) {
    this.comparison = comparison;
  }

  public Object getComparison() {
    return comparison;
  }

  public void report(Diagnostics diagnostic) {
    diagnostics.add(diagnostic);
  }

  /**
   * A restricted comparison as IN lists (or the operator given): the values are split into lists
   * of at most the restriction's limit, one part each, joined by OR; without a limit (Ultimate)
   * they go in one list as they are. No values give no result.
   */
  public Result evaluateRestriction(ColumnRef column, Restriction restriction, Expression[] expressions, Filter filter, List<String> values, String operator, boolean isSource, List<ColumnRef> columns, List<SqlExpressionNode> sources) throws Exception {
    if (values == null || values.isEmpty()) {
      return null;
    }
    SqlGenerator generator = SqlGenerator.forDialect(new DdlColumnBuilder());
    List<String> left = new ArrayList<>();
    for (Expression expression : expressions) {
      left.add(generator.format(expression));
    }
    String target = left.size() == 1 ? left.get(0) : "(" + String.join(", ", left) + ")";
    int limit = restriction.getLimit() > 0 ? restriction.getLimit() : values.size();
    List<String> parts = new ArrayList<>();
    for (int i = 0; i < values.size(); i += limit) {
      List<String> list = values.subList(i, Math.min(i + limit, values.size()));
      parts.add(target + " " + (operator == null ? "IN" : operator) + " (" + String.join(", ", list) + ")");
    }
    String sql = parts.size() == 1 ? parts.get(0) : "(" + String.join(" OR ", parts) + ")";
    return new Result(isSource, sql, columns, filter, sources);
  }

  /** A filter over the nodes a check collected, added to its filters and to those of the split. */
  public Filter buildFilter(ColumnRef column, List<Filter> filters, List<SqlExpressionNode> nodes, List<Filter> allFilters, List<SqlExpressionNode> allNodes) {
    Filter filter = new Filter(column, new ArrayList<>(nodes));
    filters.add(filter);
    allFilters.add(filter);
    allNodes.addAll(nodes);
    return filter;
  }
}

package ZenriRa;

import java.util.List;

/**
 * What a check makes of one comparison: the SQL given to the service (or FALSE), the columns it
 * reads, the filter kept locally if any, and the nodes collected for filters.
 */
public class Result {
  final boolean isSource;
  final String sql;
  final List<ColumnRef> columns;
  final Filter filter;
  final List<SqlExpressionNode> sources;

  public Result(boolean isSource, String sql, List<ColumnRef> columns, Filter filter, List<SqlExpressionNode> sources) {
    this.isSource = isSource;
    this.sql = sql;
    this.columns = columns;
    this.filter = filter;
    this.sources = sources;
  }
}

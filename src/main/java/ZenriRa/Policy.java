package ZenriRa;

/**
 * The restriction a table's filter puts on a comparison's column (see
 * QueryFilterBase.resolveRestriction). An active policy denies the column itself, so a comparison
 * with it on the left is refused.
 */
public class Policy {
  private final QueryFilterBase filter;
  private final String tableName;
  private final boolean active;

  public Policy(QueryFilterBase filter, String tableName, boolean active) {
    this.filter = filter;
    this.tableName = tableName;
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }

  public Object resolve(Object comparison) throws ItemException {
    Expression left = ((Comparison) comparison).getLeft();
    if (!(left instanceof ColumnRef)) {
      return new Restriction(Restriction.Kind.None, -1);
    }
    return filter.resolveRestriction((Comparison) comparison, (ColumnRef) left, tableName);
  }
}

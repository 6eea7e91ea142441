package ZenriRa;

/**
 * How a table limits filtering on a column: not at all, to IN lists of a size, or to conditions
 * the service must take.
 */
public class Restriction {
    public enum Kind {
        None,
        RestrictedIn,
        Ultimate
    }

    private final Kind kind;
    private final int limit;

    public Restriction(Kind kind, int limit) {
        this.kind = kind;
        this.limit = limit;
    }

    public boolean isRestricted() {
        return kind != Kind.None;
    }

    public int getLimit() {
        return limit;
    }
}

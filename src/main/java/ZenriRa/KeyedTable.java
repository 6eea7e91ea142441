package ZenriRa;

import java.util.Hashtable;

/**
 * A table of values by type key, of a numbered kind; a subclass decides which keys it includes.
 */
abstract class KeyedTable extends Hashtable<TypeKey, Object> {
    protected final int kind;
    protected final ParseContext context;

    protected KeyedTable(int kind, ParseContext context) {
        this.kind = kind;
        this.context = context;
    }

    public abstract boolean includes(TypeKey key);
}

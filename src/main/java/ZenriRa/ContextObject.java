package ZenriRa;

/**
 * An object bound to a context that reports whether what it stands for can still be used.
 */
abstract class ContextObject {
    protected final Context context;

    protected ContextObject(Context context) {
        this.context = context;
    }

    protected abstract boolean isAvailable();
}

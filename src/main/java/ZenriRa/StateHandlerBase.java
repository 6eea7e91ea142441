package ZenriRa;

/**
 * A handler bound to a context that reports whether the session it was given is open.
 */
abstract class StateHandlerBase {
    protected final Context context;

    protected StateHandlerBase(Context context) {
        this.context = context;
    }

    protected abstract boolean isOpen();
}

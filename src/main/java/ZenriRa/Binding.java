package ZenriRa;

/**
 * Binds a request of type A, with options of type B, to its response of type C in a context.
 */
class Binding<A, B, C> {
    protected final Context context;

    public Binding(Context context) {
        this.context = context;
    }
}

package ZenriRa;

/**
 * A Store over the object a foreign factory returned.
 */
class StoreAdapter implements Store {
    private final Object store;

    StoreAdapter(Object store) {
        this.store = store;
    }
}

/*
 * Binding over RequestType, Object and ResponseType that is also Observable, built from a context.
 */
package ZenriRa;

class TypedBinding extends Binding<RequestType, Object, ResponseType> implements Observable {
    public TypedBinding(Context context) {
        super(context);
    }
}

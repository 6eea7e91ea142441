package ZenriRa;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls public methods of an object, which may come from another class loader, by name: each
 * method is looked up once into a numbered slot and then called by its number.
 */
class ReflectiveProxy {
    /** The parameter of a store factory's getStore: the data source name. */
    static final Class<?> storeType = String.class;

    private final Object target;
    private final Method[] methods;

    ReflectiveProxy(Object target, int slots) {
        this.target = target;
        this.methods = new Method[slots];
    }

    void register(int slot, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        methods[slot] = target.getClass().getMethod(name, parameterTypes);
    }

    /** The method's result; what the method throws is thrown as it is. */
    Object call(int slot, Object[] args) throws Exception {
        try {
            return methods[slot].invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}

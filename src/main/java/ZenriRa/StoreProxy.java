/*
 * Calls getStore reflectively. The constructor registers it in slot 0, and openStore invokes that
 * slot with the DSN and wraps the result in StoreAdapter.
 */
package ZenriRa;

public class StoreProxy {
  private ReflectiveProxy proxy;
  public StoreProxy(Object instance) throws Exception {
    this.proxy = new ReflectiveProxy(instance, 1);
    this.proxy.register(0, "getStore", new Class[] { ReflectiveProxy.storeType });
  }

  public Store openStore(String dsn) throws Exception {
    return new StoreAdapter(this.proxy.call(0, new Object[] { dsn }));
  }
}

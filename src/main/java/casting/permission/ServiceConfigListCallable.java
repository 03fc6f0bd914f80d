/*
 * Loads the full service config list through the DAO as a Callable, returning null while daoProxy
 * has not been created.
 */
package casting.permission;

import java.util.concurrent.Callable;

public final class ServiceConfigListCallable implements Callable<Object> {
    public final IdmConfigCache2 store;

    public ServiceConfigListCallable(IdmConfigCache2 idmConfigCache2) {
        this.store = idmConfigCache2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.getServiceConfigList();
        }
        return null;
    }
}

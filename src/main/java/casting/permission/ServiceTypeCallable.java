/*
 * Runs the DAO's service-type lookup for one app id as a Callable, used as the executor fallback
 * in getServiceTypesByAppId, and returns null while daoProxy is unset.
 */
package casting.permission;

import java.util.concurrent.Callable;

public final class ServiceTypeCallable implements Callable<Object> {
    public final IdmConfigCache2 store;
    public final int appId;

    public ServiceTypeCallable(IdmConfigCache2 idmConfigCache2, int i) {
        this.store = idmConfigCache2;
        this.appId = i;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.getServiceTypeByAppId(this.appId);
        }
        return null;
    }
}

/*
 * Looks up the description of one client id through the DAO as a Callable for an executor, logging
 * each call and returning null while daoProxy is unset.
 */
package casting.permission;

import java.util.concurrent.Callable;

import app.ble3.Logger2;

public final class ClientDescCallable implements Callable<Object> {
    public final IdmConfigCache2 store;
    public final String clientId;

    public ClientDescCallable(IdmConfigCache2 idmConfigCache2, String clientId) {
        this.store = idmConfigCache2;
        this.clientId = clientId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        Logger2.info("IDMConfigCache", "get sync result in callable");
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.queryClientDesc(this.clientId);
        }
        return null;
    }
}

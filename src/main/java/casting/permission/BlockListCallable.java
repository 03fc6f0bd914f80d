/*
 * Runs the block-list query for the store's idmVersion and romVersion as a Callable, returning the
 * DAO result or null while daoProxy has not been created.
 */
package casting.permission;

import java.util.concurrent.Callable;

public final class BlockListCallable implements Callable<Object> {
    public final IdmConfigCache2 store;

    public BlockListCallable(IdmConfigCache2 idmConfigCache2) {
        this.store = idmConfigCache2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.queryBlockListConfigs(this.store.idmVersion, this.store.romVersion);
        }
        return null;
    }
}

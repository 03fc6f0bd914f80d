/*
 * Runs the DAO's findable-apps lookup for one package name as a Callable, returning null while
 * daoProxy has not been created.
 */
package casting.permission;

import java.util.concurrent.Callable;

public final class FindableAppsCallable implements Callable<Object> {
    public final IdmConfigCache2 store;
    public final String pkgName;

    public FindableAppsCallable(IdmConfigCache2 idmConfigCache2, String pkgName) {
        this.store = idmConfigCache2;
        this.pkgName = pkgName;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.getFindableApps(this.pkgName);
        }
        return null;
    }
}

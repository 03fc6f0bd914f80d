/*
 * Runs the DAO's signature lookup for one package name as a Callable, returning the DAO result or
 * null while daoProxy has not been created.
 */
package casting.permission;

import java.util.concurrent.Callable;

public final class SignatureCallable implements Callable<Object> {
    public final IdmConfigCache2 store;
    public final String pkgName;

    public SignatureCallable(IdmConfigCache2 store, String pkgName) {
        this.store = store;
        this.pkgName = pkgName;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.getSignatureByPkg(this.pkgName);
        }
        return null;
    }
}

/*
 * Wraps one DAO lookup of intent configs for an app id as a Callable, so IdmConfigCache can run it
 * on the GfTableCipher executor and wait on its Future; it returns null while daoProxy is unset.
 */
package casting.permission;

import java.util.concurrent.Callable;

public final class AppIntentConfigCallable implements Callable<Object> {
    public final IdmConfigCache2 store;
    public final int appId;

    public AppIntentConfigCallable(IdmConfigCache2 idmConfigCache2, int i) {
        this.store = idmConfigCache2;
        this.appId = i;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        if (this.store.daoProxy != null) {
            return this.store.daoProxy.getAppIntentConfig(this.appId);
        }
        return null;
    }
}

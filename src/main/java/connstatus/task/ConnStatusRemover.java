/*
 * Calls the held provider's setIconVisible with each entry's deviceName and false.
 */
package connstatus.task;

import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.Consumer;

public final class ConnStatusRemover implements Consumer {
    /**
     * Every entry passed to accept goes to this same provider instance.
     */
    public final ConnStatusProvider provider;

    public ConnStatusRemover(ConnStatusProvider connStatusProvider) {
        this.provider = connStatusProvider;
    }

    @Override
    public final void accept(Object t) {
        this.provider.setIconVisible(((ConnStatusProvider.Entry) t).deviceName, false);
    }
}

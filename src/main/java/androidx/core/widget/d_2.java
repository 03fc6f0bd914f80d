package androidx.core.widget;

import com.xiaomi.continuity.proxy.ProxyServiceManagerService;

/**
 * Runnable posted by ProxyServiceManagerService on rebind: kind 2, the one kind posted, connects
 * the hosted proxy services again.
 */
public final class d_2 implements Runnable {
    public final Object target;
    public final int kind;

    public d_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ProxyServiceManagerService.callConnectServices((ProxyServiceManagerService) target);
    }
}

package androidx.appcompat.widget;

import com.xiaomi.continuity.proxy.ProxyServiceManagerService;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;

/** Posts one listener call; id picks the call and the receiver type. */
public final class t0_2 implements Runnable {
    public final Object a;
    public final int b;

    public t0_2(Object obj, int i) {
        this.a = obj;
        this.b = i;
    }

    @Override
    public final void run() {
        if (this.b == 4) {
            ((WifiEventDispatcher) this.a).onTimeout();
        } else if (this.b == 3) {
            ProxyServiceManagerService.callRunScreenOnTask((ProxyServiceManagerService) this.a);
        }
    }
}

/*
 * Runs one of four deferred actions chosen by kind, casting payload to the type that action needs.
 * 0 calls onApStarted on a WifiEventDispatcher, 1 adds a device-info string to the IMiWearCoreImpl
 * instance, 2 finishes a RemoteAppClient P2P connect, and any other value refreshes an activity's
 * view controller.
 */
package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.wearable.core.server.IMiWearCoreImpl;
import app.ble3.Logger2;
import app.remote.RemoteAppClient;
import ui.ViewController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ConnectLostConsumer implements Runnable {
    public final int kind;
    public final Object payload;

    /**
     * payload must have the type that kind expects, or run fails with a ClassCastException.
     */
    public ConnectLostConsumer(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                ((WifiEventDispatcher) payload).onApStarted();
                return;
            case 1:
                IMiWearCoreImpl.Companion.getInstance().addDeviceInfo((String) payload);
                return;
            case 2:
                {
                    RemoteAppClient.P2pConnectCallback callback = (RemoteAppClient.P2pConnectCallback) payload;
                    CountDownLatch latch = callback.client.connectLatch;
                    if (latch != null) {
                        try {
                            // Waits at most 5 seconds. A timeout or an interruption still goes on
                            // to endpoint selection, and a null latch skips the wait.
                            latch.await(5L, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            Logger2.error("RemoteAppClient", "connectP2P: " + e);
                        }
                    }
                    EndPoint point = callback.client.electOptimalEndPoint();
                    // Success (0) needs the elected endpoint's disc type id to be 16, logged as
                    // IP_P2P; a null endpoint or any other type gives -128.
                    if (point != null && point.discType.getId() == 16) {
                        Logger2.debug("RemoteAppClient", "connectP2P: found endpoint of discType IP_P2P.");
                        callback.onResult(0);
                    } else {
                        Logger2.error("RemoteAppClient", "connectP2P: NOT found endpoint of discType IP_P2P.");
                        callback.onResult(-128);
                    }
                    return;
                }
            default:
                {
                    // Every kind other than 0, 1 or 2 lands here; a null view controller skips the
                    // refresh.
                    ViewController controller = ((miuix.appcompat.app.AppCompatActivity) payload).delegate.viewController;
                    if (controller != null) {
                        controller.refresh();
                    }
                    return;
                }
        }
    }
}

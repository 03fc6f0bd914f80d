/*
 * Runs on the peer's own executor after a P2P device change. It releases P2P in the governor,
 * tells the app through notifyCallback, and then posts a P2PConnectionRunnable with 1 to the
 * service executor.
 */
package app.connect;

import com.ixleria.wifi.util.P2PConnectionRunnable;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ServiceListenerAdapter;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

public final class ReleaseTask implements Runnable {

    public final ConnWifiListener listener;

    public ReleaseTask(ConnWifiListener connWifiListener) {
        this.listener = connWifiListener;
    }

    @Override
    public final void run() {
        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
        ConnWifiListener connWifiListener = this.listener;
        // Passes the peer's wifiListener, which is the same object as this listener.
        wifiGovernor.releaseP2P(connWifiListener.connPeer.wifiListener);
        // With false, types 1 and 1024 are still released by notifyCallback, while type 0 keeps
        // its entry with reset flags.
        ConnPeer.notifyCallback(connWifiListener.connPeer,false);

        ConnPeer connPeer = connWifiListener.connPeer;
        ServiceListenerAdapter iDMMiConnectServiceListener = (ServiceListenerAdapter) connPeer.owner;
        MiConnectService service = iDMMiConnectServiceListener.outer.getService();
        P2PConnectionRunnable factory = new P2PConnectionRunnable(iDMMiConnectServiceListener, 1);
        service.executor.execute(factory);
    }
}

package app.channel;

import android.net.wifi.p2p.WifiP2pDevice;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ble3.Logger2;
import wifi.p2p.governor.P2pConfig;

/**
 * Creates this device's P2P group for P2pGoClientChannel through the governor and waits for its
 * answer: the group is up (onScanResult) or could not be made (onDisconnected). Every event is
 * passed on to the channel's listener.
 */
public final class P2pGoConnector {
    public final WifiGovernor governor;
    public final P2pConfig config;
    public final WifiEventListener listener;
    public final EndPoint endPoint;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile int result = ResultCode.PHYSICAL_LINK_ERROR.getCode();

    private final WifiEventListener callback = new WifiEventListener() {
        @Override
        public void onScanResult(P2pConfig p2pConfig) {
            listener.onScanResult(p2pConfig);
            finish(ResultCode.GENERAL_SUCCESS.getCode());
        }

        @Override
        public void onDisconnected() {
            listener.onDisconnected();
            finish(ResultCode.PHYSICAL_LINK_ERROR.getCode());
        }

        @Override
        public void onClientJoined(P2pConfig p2pConfig) {
            listener.onClientJoined(p2pConfig);
        }

        @Override
        public void onP2pDeviceChanged(WifiP2pDevice device) {
            listener.onP2pDeviceChanged(device);
        }
    };

    public P2pGoConnector(WifiGovernor governor, P2pConfig config, WifiEventListener listener, EndPoint endPoint) {
        this.governor = governor;
        this.config = config;
        this.listener = listener;
        this.endPoint = endPoint;
    }

    private void finish(int code) {
        result = code;
        done.countDown();
    }

    /** Starts the group and waits for the governor's answer, at most the config's connect timeout. */
    public int connect(TimeUnit unit) throws InterruptedException {
        int ret = governor.initP2P(endPoint == null ? 0 : endPoint.deviceType, config, callback);
        if (ret != 0) {
            Logger2.error("LevelAppBypassWorkflow", "P2pGoConnector initP2P failed: " + ret);
            return ResultCode.PHYSICAL_LINK_ERROR.getCode();
        }
        return waitConnect(unit);
    }

    public int waitConnect(TimeUnit unit) throws InterruptedException {
        done.await(unit.convert(config.connectTimeout, TimeUnit.MILLISECONDS), unit);
        return result;
    }

    public void disconnect() {
        governor.deinitP2P(callback);
    }
}

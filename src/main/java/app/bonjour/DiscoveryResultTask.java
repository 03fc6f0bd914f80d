/*
 * Runnable that reports how a discovery start went to a listener, which must be a
 * DiscoveryListener2. Result code 0 maps to the start-discovery success code and anything else to
 * the error code, each sent with the value 2 and the adv data's app ids.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.ResultCode;

public final class DiscoveryResultTask implements Runnable {
    public final int resultCode;
    public final MiConnectListener listener;
    public final MiConnectAdvData advData;

    public DiscoveryResultTask(int errorCode, MiConnectListener listener, MiConnectAdvData
            miConnectAdvData) {
        this.resultCode = errorCode;
        this.listener = listener;
        this.advData = miConnectAdvData;
    }

    @Override
    public final void run() {
        // Only exactly 0 counts as success, so negative codes are reported as errors too.
        if (this.resultCode == 0) {
            int[] apps = this.advData.getApps();
            int type = 2;
            ((DiscoveryManager.DiscoveryListener2) listener).onDiscoveryResult(type, ResultCode.START_DISCOVERY_SUCCESS.getCode(), apps);
        } else {
            int[] apps = this.advData.getApps();
            int type = 2;
            ((DiscoveryManager.DiscoveryListener2) listener).onDiscoveryResult(type, ResultCode.START_DISCOVERY_ERROR.getCode(), apps);
        }
    }
}

/*
 * Runs one of four unrelated jobs chosen by kind on target: kind 0 tells an AccountListener the
 * account was reset, kinds 1 and 2 hand target to static helpers of WifiCapabilityHelper and
 * ServiceStaticConfigProxy, and any other kind reports -1000000 through a BLE request's error
 * callback.
 */
package account;

import app.ble.miui.BleGattManager;
import callback.ErrorCallback;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import no.nordicsemi.android.ble.Request;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        final Object target = this.target;
        switch (kind) {
            case 0:
                ((AccountListener) target).onAccountReset();
                return;
            case 1:
                WifiCapabilityHelper.probeP2pBandwidthInfo((WifiCapabilityHelper) target);
                return;
            case 2:
                ServiceStaticConfigProxy.runEnableStatusRefresh((ServiceStaticConfigProxy) target);
                return;
            default:
                ErrorCallback errorCallback = ((Request) target).errorCallback;
                // Skipped when the request has no error callback; otherwise the callback must be a
                // BleGattManager.CallbackAdapter or the cast fails.
                if (errorCallback != null) {
                    ((BleGattManager.CallbackAdapter) errorCallback).callback.onIndex(-1000000);
                }
        }
    }
}

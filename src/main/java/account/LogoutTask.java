/*
 * Runs one of two jobs chosen by kind. Kind 0 reports a logout by passing the payload, as an
 * Account, to onLogout. Any other kind handles a MiConnectService event: target is its
 * EventCallback and payload an Intent whose action is logged.
 */
package account;

import android.accounts.Account;
import android.content.Intent;
import android.os.Parcelable;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.bt.BtGovernor;

public final class LogoutTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Parcelable payload;

    public LogoutTask(Object target, Parcelable oA, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = oA;
    }

    @Override
    public final void run() {
        final Object target = this.target;
        final Object payload = this.payload;
        switch (kind) {
            case 0:
                ((AccountListener) target).onLogout((Account) payload);
                return;
            default:
                MiConnectService.EventCallback callback = (MiConnectService.EventCallback) target;
                MiConnectService miConnectService = callback.service;
                Intent intent = (Intent) this.payload;
                Logger2.e("MiConnectService", "onReceiveEvent:" + intent.getAction());
                // Only a Bluetooth RFCOMM or BLE GATT server connection reaches the governor;
                // other actions are just logged.
                if ("com.xiaomi.continuity.action.BT_RFCOMM_SERVER_CONNECTED".equals(intent.getAction()) || "com.xiaomi.continuity.action.BLE_GATT_SERVER_CONNECTED".equals(intent.getAction())) {
                    BtGovernor btGovernor = miConnectService.btGovernor;
                    // The governor must exist and be running before its cached callbacks are
                    // notified; otherwise the event is dropped.
                    if (btGovernor != null && btGovernor.isRunning()) {
                        miConnectService.btGovernor.notifyCallbackCached();
                    }
                }
        }
    }
}

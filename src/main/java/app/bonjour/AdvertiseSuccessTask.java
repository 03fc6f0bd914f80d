/*
 * Runnable that reports a successful advertising start. When run, it passes the advertised app
 * ids, the value 2 and the start-advertising success code to the stored callback.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.ResultCode;

public final class AdvertiseSuccessTask implements Runnable {
    public final IntArrayCallback callback;
    public final MiConnectAdvData advData;

    public AdvertiseSuccessTask(IntArrayCallback intArrayCallback, MiConnectAdvData
            miConnectAdvData) {
        this.callback = intArrayCallback;
        this.advData = miConnectAdvData;
    }

    @Override
    public final void run() {
        int[] apps = this.advData.getApps();
        int code = ResultCode.START_ADVERTISING_SUCCESS.getCode();
        // AdvertiseErrorTask passes the same 2, and only the result code differs between the two
        // tasks.
        callback.onData(apps, 2, code);
    }
}

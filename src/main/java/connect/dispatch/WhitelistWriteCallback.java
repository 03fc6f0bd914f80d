package connect.dispatch;

import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.mi_connect_service.DeviceScannerCallback;
import com.xiaomi.mi_connect_service.ResultCode;

import app.ble3.Logger2;
import text.StringFormatter;

public final class WhitelistWriteCallback implements DeviceScannerCallback {
    public final WifiBluetoothVerifier verifier;

    public WhitelistWriteCallback(WifiBluetoothVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void onStateChanged(int flagA, int statusCode, int status) throws RemoteException {
        int code = ResultCode.SEND_PAYLOAD_SUCCESS.getCode();
        Logger2.info("WifiBluetoothVerifier", StringFormatter.concat(status, "writeWhitelist:onSuccessWrite:result:"));
        this.verifier.verified = status == code;
        synchronized (verifier.lock) {
            verifier.lock.notify();
        }
    }

    @Override
    public final void onScanResult(int slot, int count, String deviceId) throws RemoteException {
    }
}

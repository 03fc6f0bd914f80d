package nfc.tag;

import android.content.Context;

import com.xiaomi.mi_connect.nfc.exception.NfcTagDataCorruptException;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagAppData;

import app.ble3.Logger2;
import connect.dispatch.NfcExecutorFactory;
import connect.dispatch.StatusGuardInsetsListener;
import executor.BaseExecutor;
import nfc.callback.DataHandler;

/**
 * The inner action dispatcher's handler for NFC tag data (source 1): decodes the tag's action and
 * device, and runs the executor that its factory makes for them.
 */
public final class NfcTagDataHandler implements DataHandler {
    private final Context context;
    public NfcExecutorFactory executorFactory;

    public NfcTagDataHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleData(byte[] data, StatusGuardInsetsListener packetExtraInfo) {
        try {
            NfcTagAppData appData = NfcTagAppData.fromDeviceData(data);
            BaseExecutor executor = executorFactory.createExecutor(context, appData.actionRecord.getAction(), appData.findDevice());
            if (executor != null) {
                executor.execute();
            }
        } catch (NfcTagDataCorruptException e) {
            Logger2.error("NfcTagDataHandler", "tag data corrupt", e);
        }
    }
}

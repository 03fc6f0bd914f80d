package nfc.tag;

import android.content.Context;

import com.xiaomi.idm.tap.dispatcher.utils.IDMTapLogger;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;

import executor.BaseExecutor;

/**
 * The base of the NFC tag executor factories: it carries out no action itself; a factory overrides
 * createExecutor for the actions it knows and hands the rest here.
 */
public class State2 {
    public State2(int unused) {
    }

    public BaseExecutor createExecutor(Context context, int siteType, NfcTagDeviceRecord tagDeviceRecord) {
        IDMTapLogger.logError("NfcExecutorFactory", "no executor for action %d", siteType);
        return null;
    }
}

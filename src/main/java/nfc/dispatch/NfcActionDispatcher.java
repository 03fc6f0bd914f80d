package nfc.dispatch;

import android.content.Context;

import com.xiaomi.idm.tap.dispatcher.utils.IDMTapLogger;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagActionRecord;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagAdvDataCoder;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagAppData;

import nfc.callback.Availability;
import nfc.callback.SessionFactory;

/**
 * Hands the action of a v2 tag, with the device record it names, to a session of the factory.
 */
public final class NfcActionDispatcher {
    private static final String TAG = "NfcV1ActionDispatcher";
    public final Context context;
    public final NfcTagAdvDataCoder advDataCoder = new NfcTagAdvDataCoder();
    public SessionFactory sessionFactory;

    public NfcActionDispatcher(Context context) {
        this.context = context;
    }

    public boolean dispatch(NfcTagAppData data) {
        int action = data.actionRecord.getAction();
        IDMTapLogger.logVerbose(TAG, "dispatch %s", NfcTagActionRecord.ActionToString(action));
        if (sessionFactory == null) {
            IDMTapLogger.logError(TAG, "no session factory");
            return false;
        }
        Availability session = sessionFactory.createSession(context, action, data.findDevice());
        return session != null && session.isAvailable();
    }
}

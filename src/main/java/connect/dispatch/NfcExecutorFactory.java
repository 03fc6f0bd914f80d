package connect.dispatch;

import android.content.Context;
import android.util.Log;

import app.bluetooth.relay.A2dpRelayExecutor;
import app.bluetooth.relay.AutoExecutor;
import app.bluetooth.relay.RouterConnectExecutor;
import app.bluetooth.relay.ScreenCastingExecutor;
import app.bluetooth.relay.VoIPRelayExecutor;
import com.xiaomi.idm.tap.dispatcher.utils.IDMTapLogger;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagActionRecord;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;
import com.xiaomi.miconnect.report.reporter.impl.NfcReporter;
import executor.BaseExecutor;
import nfc.tag.State2;

import java.io.UnsupportedEncodingException;

public final class NfcExecutorFactory extends State2 {

    @Override
    public final BaseExecutor createExecutor(Context context, int siteType, NfcTagDeviceRecord tagDeviceRecord) {
        byte[] hashKey = tagDeviceRecord.getAttribute(1);
        byte[] pcSideMacAddress = tagDeviceRecord.getAttribute(2);
        byte[] alterName = tagDeviceRecord.getAttribute(8);
        byte[] btActionBytes = tagDeviceRecord.getAttribute(18);
        byte[] masterphoneName = tagDeviceRecord.getAttribute(3);
        final int deviceType = tagDeviceRecord.getDeviceType();
        final NfcReporter nfcReporter = NfcReporter.InstanceHolder.INSTANCE;
        nfcReporter.trackNfcDiscovered(
                1,
                NfcTagActionRecord.ActionToString(siteType),
                NfcTagDeviceRecord.DeviceTypeToString(deviceType));

        if (siteType == 5) {
            return new ScreenCastingExecutor(context,
                    hashKey,
                    alterName,
                    masterphoneName,
                    pcSideMacAddress);
        }

        if (siteType == 8) {
            return new VoIPRelayExecutor(context, alterName, hashKey);
        }

        if (siteType == 32767) {
            AutoExecutor autoExecutor = new AutoExecutor();
            autoExecutor.deviceType = deviceType;
            autoExecutor.addressBytes = pcSideMacAddress;
            autoExecutor.hostBytes = hashKey;
            autoExecutor.peerBytes = masterphoneName;
            autoExecutor.deviceBytes = alterName;
            autoExecutor.context = context;
            if (btActionBytes != null) {
                autoExecutor.packageFilter = new String(btActionBytes);
            } else {
                autoExecutor.packageFilter = "screen";
            }
            return autoExecutor;
        } else if (siteType == 2 || siteType == 3) {
            byte[] bleCNOOBData = tagDeviceRecord.getAttribute(18);
            String funcName = "";
            if (bleCNOOBData != null) {
                try {
                    funcName = new String(bleCNOOBData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    String error = e.getMessage();
                    if (IDMTapLogger.logLevel >= 1) {
                        Log.e("NfcExecutorFactory", error, e);
                    }

                }
            }

            if (pcSideMacAddress == null) {
                IDMTapLogger.logError("NfcExecutorFactory", "create audio relay without bt address");
                return null;
            }
            A2dpRelayExecutor executor = A2dpRelayExecutor.getInstance(context);
            executor.addressBytes = pcSideMacAddress;
            executor.fallbackName = funcName;
            return executor;
        } else if (siteType == 11) {
            try {
                byte[] ssidBytes = tagDeviceRecord.getAttribute(15);
                byte[] passwordBytes = tagDeviceRecord.getAttribute(17);

                String ssid = new String(ssidBytes, "UTF-8");
                String password = new String(passwordBytes, "UTF-8");
                return new RouterConnectExecutor(context, ssid, password);
            } catch (Exception e) {
                if (IDMTapLogger.logLevel >= 1) {
                    Log.e("NfcExecutorFactory", "create router connect executor failed", e);
                }
                return null;
            }
        }

        return super.createExecutor(context, siteType, tagDeviceRecord);
    }

    public NfcExecutorFactory() {
        super(0);
    }

}

/*
 * Serves the app's current-setting attribute. A read (1) serialises the local server's policy in
 * the version-dependent format and writes it back, encrypted with the long-term key when the
 * channel requires it. A write (2) decrypts the peer's value, parses it and passes it to the local
 * server as its current setting.
 */
package app.attribute;

import decrypt.Decryptor;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.crypto2.AesEncryptor;
import app.remote.RemoteAppClient;
import app.remote2.LocalAppServer;

import trace.session.TraceManager;

public final class AppCurrentSettingOperation extends AttributeProcessor {
    public final int opType;
    public final LocalAppServer appServer;
    public final ConnectionInfo2 connection;
    public final boolean encrypted;
    public final int channelId;
    public final RemoteAppClient client;

    /**
     * Stores the operation's context; all fields are final, so one instance serves a single read
     * or write.
     */
    public AppCurrentSettingOperation(int channelId, int opType, ConnectionInfo2 connection, LocalAppServer appServer, boolean encrypted, RemoteAppClient client) {
        this.opType = opType;
        this.appServer = appServer;
        this.connection = connection;
        this.encrypted = encrypted;
        this.channelId = channelId;
        this.client = client;
    }

    @Override
    public final void process() {
        switch (opType) {
            case 1: // read
                // A read needs a local app server; without one, or without a policy, nothing is
                // written back and the peer receives no value.
                if (appServer != null) {
                    TraceManager.Holder.INSTANCE.recordState(client.traceSessionId, TraceStateEnum.TRACE_STATE_SERVERR_GET_CURR_SETTING);
                    AppSettingRecord currSetting = appServer.getPolicy();
                    if (currSetting != null) {
                        byte[] result;
                        boolean afterMc13 = EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint());
                        // The serialised form follows the same version rule as parsing, so the
                        // peer can decode it with its own version check.
                        result = currSetting.toBytes(afterMc13);
                        if (encrypted) {
                            // Peers that support level 3 get the value encrypted by
                            // UwbBleAdvHelper, and older ones by AesEncryptor; each gets its own
                            // copy of the long-term key.
                            if (EndPointVersionUtils.supportsLevel3(client.getMcVersion())) {
                                Logger2.info("server_trans",
                                        "read curSetting with LtkEncryptor");
                                writeEncryptedValue(connection, channelId, result, new UwbBleAdvHelper(client.copyLtk()));
                            } else {
                                Logger2.info("server_trans",
                                        "read curSetting with LtkEncryptorCompat");
                                writeEncryptedValue(connection, channelId, result, new AesEncryptor(client.copyLtk()));
                            }
                        } else {
                            writeValue(connection, result);
                        }
                    } else {
                        Logger2.warn("AttributeProcessor", "%s : CurrSetting is null", "APP_CURRENT_SETTING");
                    }
                } else {
                    Logger2.warn("AttributeProcessor", "%s : appServer is null", "APP_CURRENT_SETTING");
                }
                break;
            case 2: // write
                McVersion endPointKey = client.getMcVersion();
                Decryptor decryptor = client.createDecryptor(endPointKey.major, endPointKey.minor);
                // The value is decrypted and parsed before the appServer check, so a missing
                // server only skips the update.
                byte[] value = readDecryptedValue(connection, channelId, decryptor);

                boolean afterMc13 = EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint());
                AppSettingRecord setting = AppSettingRecord.fromBytes(value, afterMc13);
                if (appServer != null) {
                    // The parsed setting is handed over even if parsing yielded null.
                    appServer.updateCurrSetting(setting);
                } else {
                    Logger2.warn("AttributeProcessor", "%s : appServer is null", "APP_CURRENT_SETTING");
                }
                break;
            default:
                Logger2.warn("AttributeProcessor", "%s : operation not supported", "APP_CURRENT_SETTING");
        }
    }
}

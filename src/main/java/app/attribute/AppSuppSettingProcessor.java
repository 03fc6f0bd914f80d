/*
 * Answers a read of the supported-settings attribute for the local app server. Operation 1 records
 * a trace state, then serializes the session's supp setting, using the newer layout when the
 * client's optimal endpoint version is after 13. With newVersion set, the bytes are encrypted
 * under a copy of the client's long-term key and written to attrId. Otherwise they go into the
 * channel payload unencrypted behind a two-byte length. Any other operation is only logged.
 */
package app.attribute;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.McVersion;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.crypto2.AesEncryptor;
import app.remote.RemoteAppClient;
import app.remote2.LocalAppServer;
import trace.session.TraceManager;

public final class AppSuppSettingProcessor extends AttributeProcessor {

    public final int operation;
    public final LocalAppServer session;
    public final ConnectionInfo2 channel;
    public final boolean newVersion;
    public final int attrId;
    public final RemoteAppClient client;

    public AppSuppSettingProcessor(int attrId, int operation, ConnectionInfo2 channel, LocalAppServer session,
                                   boolean newVersion, RemoteAppClient client) {
        this.operation = operation;
        this.session = session;
        this.channel = channel;
        this.newVersion = newVersion;
        this.attrId = attrId;
        this.client = client;
    }

    @Override
    public void process() {
        switch (operation) {
            case 1: {
                // The state is recorded before branching, so every operation-1 read is traced
                // whatever the encoding.
                TraceManager.Holder.INSTANCE.recordState(client.traceSessionId, TraceStateEnum.TRACE_STATE_SERVER_GET_SUPP_SETTING);
                if (newVersion) {
                    McVersion version = client.getMcVersion();
                    Logger2.debug("server_trans", "read supSetting with version " + version);
                    // Level-3 peers get the UWB BLE advertising helper as cipher and older peers
                    // fall back to AES, both keyed by the same copied key.
                    if (EndPointVersionUtils.supportsLevel3(version)) {
                        byte[] bytes = session.getAndUpdateSuppSetting().toBytes(EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint()));
                        writeEncryptedValue(channel, attrId, bytes, new com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper(client.copyLtk()));
                    } else {
                        byte[] bytes = session.getAndUpdateSuppSetting().toBytes(EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint()));
                        writeEncryptedValue(channel, attrId, bytes, new AesEncryptor(client.copyLtk()));
                    }
                } else {
                    byte[] bytes = session.getAndUpdateSuppSetting().toBytes(EndPointVersionUtils.isVersionAfter13(client.electOptimalEndPoint()));
                    // A null serialization leaves the channel payload untouched, so nothing is
                    // written for this read.
                    if (null != bytes) {
                        // little-endian length prefix followed by the payload
                        byte[] newBytes = new byte[bytes.length + 2];
                        // Example: a 300-byte setting (0x012C) gives prefix bytes 0x2C then 0x01,
                        // and the payload starts at index 2.
                        newBytes[0] = (byte) (bytes.length & 0xFF);
                        newBytes[1] = (byte) ((bytes.length >> 8) & 0xFF);
                        System.arraycopy(bytes, 0, newBytes, 2, bytes.length);
                        channel.setPayload(newBytes);
                    }
                }
            }
            break;

            default: {
                Logger2.error("AttributeProcessor", "%s : operation not supported", "APP_SUPP_SETTING");
            }
            break;
        }
    }
}

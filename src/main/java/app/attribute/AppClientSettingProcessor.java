/*
 * Handles a write (operation 2) of the client's current-setting attribute. The payload is
 * unframed, decrypted if the attribute type requires it, parsed into an AppSettingRecord and
 * stored on the client; other operations are only logged.
 */
package app.attribute;

import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.McVersion;

import decrypt.Decryptor;
import app.remote.RemoteAppClient;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;

public final class AppClientSettingProcessor extends AttributeProcessor {
    public int attributeType;
    public RemoteAppClient client;
    public ConnectionInfo2 connection;
    public int operation;

    @Override
    public final void process() {
        switch (operation) {
            case 2:
                RemoteAppClient remoteAppClient = client;
                McVersion mcv = remoteAppClient.getMcVersion();
                Decryptor decryptor = remoteAppClient.createDecryptor(mcv.major, mcv.minor);
                // The decryptor follows the client's reported version. The flag passed to
                // fromBytes says whether the elected endpoint is after version 13, and a bad frame
                // hands fromBytes a null array.
                remoteAppClient.setCurrSetting(AppSettingRecord.fromBytes(
                        AttributeProcessor.readDecryptedValue(connection, attributeType, decryptor),
                        EndPointVersionUtils.isVersionAfter13(remoteAppClient.electOptimalEndPoint())));
                break;
            default:
                Logger2.e("AttributeProcessor", "%s : operation not supported", "APP_CLIENT_CURRENT_SETTING");
                break;
        }
    }
}

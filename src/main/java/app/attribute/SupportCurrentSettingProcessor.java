/*
 * Answers a read of the app's supported and current settings. Supported settings are narrowed to
 * their Wi-Fi P2P communication entry, keeping the private settings unchanged, and paired with the
 * current setting record in one AppSettingSerializer. The serialized result is sent either
 * encrypted with the client's LTK, using the same version-based encryptor choice as the status
 * attribute, or as a plain payload with a two-byte length prefix. Only operation 1 is handled;
 * other values log an error.
 */
package app.attribute;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettingSerializer;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;

import java.util.EnumMap;

import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.crypto2.AesEncryptor;
import app.remote.RemoteAppClient;
import app.remote2.LocalAppServer;

public final class SupportCurrentSettingProcessor extends AttributeProcessor {
    public final int operation;
    public final LocalAppServer commInfo;
    public final ConnectionInfo2 connection;
    public final boolean encrypted;
    public final int requestId;
    public final RemoteAppClient appClient;

    /**
     * Stores the arguments as given; note that requestId comes first here, while the fields list
     * operation first.
     */
    public SupportCurrentSettingProcessor(int requestId, int operation, ConnectionInfo2 connection, LocalAppServer commInfo, boolean encrypted, RemoteAppClient appClient) {
        this.operation = operation;
        this.commInfo = commInfo;
        this.connection = connection;
        this.encrypted = encrypted;
        this.requestId = requestId;
        this.appClient = appClient;
    }

    @Override // app.attribute.AttributeProcessor
    public final void process() {
        if (this.operation == 1) {
            // getAndUpdateSuppSetting is called once; only its COMM_TYPE_WIFI_P2P entry is copied
            // into the new map, so any other communication types are left out of the reply. If
            // that entry is absent, the map holds the key with a null value.
            AppSettings andUpdateSuppSetting = this.commInfo.getAndUpdateSuppSetting();
            EnumMap enumMap = new EnumMap<>(AppCommTypeEnum.class);
            enumMap.put(AppCommTypeEnum.COMM_TYPE_WIFI_P2P, andUpdateSuppSetting.commSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P));
            AppSettingRecord appSettingRecord = this.commInfo.fetchCurrSetting();
            AppSettingSerializer appSettingSerializer = new AppSettingSerializer();
            appSettingSerializer.appSupSetting = new AppSettings(andUpdateSuppSetting.appPrivSetting, enumMap);
            appSettingSerializer.appCurrSetting = appSettingRecord;
            // Encrypted replies return right after handing the serialized bytes to
            // writeEncryptedValue, so the plain path below never runs for them.
            if (this.encrypted) {
                if (EndPointVersionUtils.supportsLevel3(this.appClient.getMcVersion())) {
                    Logger2.debug("server_trans", "read supCurSetting with LtkEncryptor");
                    writeEncryptedValue(this.connection, this.requestId, AppSettingSerializer.serialize(appSettingSerializer), new UwbBleAdvHelper(this.appClient.copyLtk()));
                    return;
                } else {
                    Logger2.debug("server_trans", "read supCurSetting with LtkEncryptorCompat");
                    writeEncryptedValue(this.connection, this.requestId, AppSettingSerializer.serialize(appSettingSerializer), new AesEncryptor(this.appClient.copyLtk()));
                    return;
                }
            }
            byte[] serialized = AppSettingSerializer.serialize(appSettingSerializer);
            // A null serialization sets no payload at all on the plain path.
            if (serialized != null) {
                // two-byte little-endian length prefix
                byte[] payload = new byte[serialized.length + 2];
                payload[0] = (byte) (serialized.length & 255);
                payload[1] = (byte) ((serialized.length >> 8) & 255);
                System.arraycopy(serialized, 0, payload, 2, serialized.length);
                this.connection.setPayload(payload);
                return;
            }
            return;
        }
        Logger2.error("AttributeProcessor", "%s : operation not supported", "APP_SUPP_CUR_SETTING");
    }
}

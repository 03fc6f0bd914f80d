/*
 * Answers a read (operation 1) of the device-setting attribute with the local device type, as two
 * little-endian bytes inside the usual length frame. Other operations are only logged.
 */
package app.attribute;

import com.xiaomi.mi_connect_service.ConnectionInfo2;

import app.remote2.LocalAppServer;
import app.ble3.Logger2;

public final class DeviceSettingProcessor extends AttributeProcessor {
    public ConnectionInfo2 connection;
    public LocalAppServer deviceInfo;
    public int operation;

    @Override
    public final void process() {
        switch (operation) {
            case 1:
                // Example: deviceType 0x0102 becomes the bytes 02 01, so the framed payload is 02
                // 00 02 01.
                byte[] b = new byte[]{(byte) (this.deviceInfo.deviceType & 255), (byte) ((this.deviceInfo.deviceType >> 8) & 255)};
                AttributeProcessor.writeValue(connection, b);
                break;
            default:
                Logger2.e("AttributeProcessor", "%s : operation not supported", "ID_APP_COMM_SETTING");
                break;
        }
    }
}

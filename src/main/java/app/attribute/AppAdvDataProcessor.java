/*
 * Answers a read (operation 1) of the advertising-data attribute by writing the local server's
 * advData, behind a 2-byte length, into the connection payload. A null advData leaves the payload
 * unchanged, and any other operation is only logged.
 */
package app.attribute;

import com.xiaomi.mi_connect_service.ConnectionInfo2;

import app.remote2.LocalAppServer;
import app.ble3.Logger2;

public final class AppAdvDataProcessor extends AttributeProcessor {
    public ConnectionInfo2 connection;
    public LocalAppServer deviceInfo;
    public int operation;

    @Override
    public final void process() {
        switch (this.operation) {
            case 1:
                byte[] _ret = deviceInfo.advData;
                AttributeProcessor.writeValue(connection, _ret);
                break;
            default:
                Logger2.e("AttributeProcessor", "%s : operation not supported", "APP_ADV_DATA");
        }
    }
}

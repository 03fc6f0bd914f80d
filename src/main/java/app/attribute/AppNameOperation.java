/*
 * Answers a read (1) of the app-name attribute by writing the local server's name bytes back on
 * the connection; other operations are logged and ignored.
 */
package app.attribute;

import app.ble3.Logger2;
import app.remote2.LocalAppServer;

import com.xiaomi.mi_connect_service.ConnectionInfo2;

public final class AppNameOperation extends AttributeProcessor {
    public int opType;
    public ConnectionInfo2 connection;
    public LocalAppServer appServer;

    @Override
    public final void process() {
        switch (opType) {
            case 1: // read
                // A read requires appServer to be set; the name is encoded with the platform
                // default charset.
                writeValue(connection, appServer.name.getBytes());
                break;
            default:
                Logger2.warn("AttributeProcessor", "%s : operation not supported", "APP_NAME");
        }
    }
}

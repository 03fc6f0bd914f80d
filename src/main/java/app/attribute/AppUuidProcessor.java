/*
 * Returns the local app server session's UUID as the value of a read. Operation 1 packs it into 16
 * bytes with the most significant 64 bits first, each half big-endian as ByteBuffer writes by
 * default. Any other operation is only logged.
 */
package app.attribute;

import java.nio.ByteBuffer;
import java.util.UUID;

import app.ble3.Logger2;
import app.remote2.LocalAppServer;
import com.xiaomi.mi_connect_service.ConnectionInfo2;

public final class AppUuidProcessor extends AttributeProcessor {

    public int operation;
    public LocalAppServer session;
    public ConnectionInfo2 channel;

    @Override
    public void process() {
        switch (operation) {
            case 1: {
                UUID uuid = session.uuid;
                byte[] bytes = new byte[16];
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                bb.putLong(uuid.getMostSignificantBits());
                bb.putLong(uuid.getLeastSignificantBits());
                writeValue(channel, bytes);
            }
            break;

            default: {
                Logger2.error("AttributeProcessor", "%s : operation not supported", "APP_UUID");
            }
            break;
        }
    }
}

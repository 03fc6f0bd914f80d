/*
 * Ignores its payload, drops the connection's session and returns 0. After this, commands that
 * need a session return -4, and a new handshake is accepted.
 */
package casting.command;

import app.ble3.Logger2;

import jalvadex.usb.CommandContext;
import jalvadex.usb.CommandHandler;
import jalvadex.usb.DeviceConnection;

public final class DataProcessor implements CommandHandler {
    @Override
    public final int handle(byte[] data, CommandContext context) {
        DeviceConnection connection = (DeviceConnection) context;
        connection.getClass();
        Logger2.info("JalvaDexDataProcessor", "update session:null");
        connection.session = null;
        return 0;
    }
}

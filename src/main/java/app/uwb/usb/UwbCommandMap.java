/*
 * Static table from command codes to protocol listeners, filled at class load: 0x20 to 0x23 share
 * the UwbLoginSession callback and 0x4A maps to UwbProtocolHandler's listener. The listener values
 * are read once at that point, so a later reassignment of those fields is not seen here.
 */
package app.uwb.usb;

import java.util.HashMap;

import uwb.login.UwbLoginSession;
import app.uwb.UwbProtocolHandler;

public class UwbCommandMap {
    public static final UwbCommandMap INSTANCE = new UwbCommandMap();

    public static final HashMap<Integer, ProtocolSender.ProtocolEventListener> commandHandlers = new HashMap<>();

    static {

        // UwbLoginSession
        final ProtocolSender.ProtocolEventListener l = UwbLoginSession.callback;
        commandHandlers.put(0x20, l);
        commandHandlers.put(0x21, l);
        commandHandlers.put(0x22, l);
        commandHandlers.put(0x23, l);

        // UwbProtocolHandler
        commandHandlers.put(0x4A, UwbProtocolHandler.eventListener);
    }
}

/*
 * Handles a hardware key event by asking the casting service to start or stop screen casting for
 * the session's device. It accepts only key 1 and a session that has both an id hash and a Wi-Fi
 * MAC. It then dispatches ScreenCastingData whose action follows the session's casting flag. That
 * flag is not changed here; RemoteCastingResultCommand updates it.
 */
package casting.command;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.EndpointIntentDispatcher;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import text.StringFormatter;

import org.json.JSONObject;

import jalvadex.usb.CommandContext;
import jalvadex.usb.CommandHandler;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexUsbSession;

public final class ToggleCastingCommand implements CommandHandler {
    /**
     * An Android context used only to read the device id. It is separate from the CommandContext
     * passed to handle.
     */
    public Context context;

    @Override
    public final int handle(byte[] data, CommandContext context) {
        // Starts at 1, so data that cannot be parsed leaves the key at 1 and handling continues. A
        // JSON body without key yields -1, which returns -5.
        int key = 1;
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // 使用optInt方法，如果key不存在则返回默认值-1
            key = json.optInt("key", -1);
            Logger2.verbose("JalvaDexToggleCastingCommand", "receive json:" + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("JalvaDexToggleCastingCommand", e.getMessage());
        }

        if (key != 1) {
            Logger2.info("JalvaDexToggleCastingCommand", StringFormatter.concat(key, "hardware key is key down, we get:"));
            return -5;
        } else {
            DeviceConnection connection = (DeviceConnection) context;
            JalvaDexUsbSession session = connection.session;
            if (session == null) {
                Logger2.warn("JalvaDexToggleCastingCommand", "session is null, illegal state, return");
                return -4;
            } else {
                String ethMac = session.ethMac;
                String wifiMac = session.wifiMac;
                String idHash = session.idHash;
                if (!TextUtils.isEmpty(idHash) && !TextUtils.isEmpty(wifiMac)) {
                    String imei = "";
                    try {
                        // If this fails, the device id stays empty and the dispatch still goes
                        // ahead.
                        imei = DeviceConstants.getDeviceId(this.context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.warn("JalvaDexToggleCastingCommand", e.getMessage());
                    }

                    // The action is 2 while casting and 1 otherwise. Repeated presses therefore
                    // alternate once the remote result has updated the flag.
                    int action = session.casting ? 2 : 1;
                    byte[] bytesIdHash = idHash.getBytes();
                    EndpointIntentDispatcher.dispatchScreenCasting(new EndpointIntentDispatcher.ScreenCastingData(
                        wifiMac, 257, 0, imei, bytesIdHash, action, "com.milink.service.CMD",
                        ethMac, ""));
                    return 0;
                } else {
                    Logger2.warn("JalvaDexToggleCastingCommand", "session parameter error");
                    String msg = "wifi:" + wifiMac + ", id hash:" + idHash;
                    Logger2.verbose("JalvaDexToggleCastingCommand", msg);
                    return -3;
                }
            }
        }
    }
}

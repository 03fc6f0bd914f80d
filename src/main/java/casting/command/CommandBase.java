/*
 * Sends a casting result back to the device for the command handlers that extend this class.
 * sendCastingResult packs the result code and the flash values from a CastingState into JSON,
 * wraps that in a UwbFileProtocol frame and writes it through the DeviceConnection behind the
 * context. RemoteCastingResultCommand and ShakeHandsResultCommand call it after they update or
 * create the session.
 */
package casting.command;

import app.ble3.Logger2;

import app.uwb.usb.UwbUtils;

import org.json.JSONObject;

import jalvadex.usb.CastingState;
import jalvadex.usb.CommandContext;
import jalvadex.usb.CommandHandler;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexCommands;

import uwb2.UwbFileProtocol;

public abstract class CommandBase implements CommandHandler {
    /**
     * Returns the outcome of the device write. Any exception is logged and reported as false,
     * including the ClassCastException thrown when context is not a DeviceConnection.
     */
    public static boolean sendCastingResult(CommandContext context, int result, CastingState castingState) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("castingResult", result);
            resultJson.put("color", 0x00ff00);
            resultJson.put("redflash", 0);
            resultJson.put("greenflash", castingState.greenFlash);
            resultJson.put("blueflash", 0);

            Logger2.verbose("JalvaDexRespondCommand", "send result {" + resultJson.toString() + "} to device");
            byte[] dataBytes = resultJson.toString().getBytes();
            byte[] magicBytes = JalvaDexCommands.magicBytes;
            // The tag is written as two bytes. NotifyConnectCommand and ShakeHandsResultCommand
            // build frames the same way with tags 772 and 769.
            byte[] tagBytes = UwbUtils.intToByteArray(771, 2);
            UwbFileProtocol protocol = new UwbFileProtocol();
            protocol.header = magicBytes;
            protocol.tag = tagBytes;
            protocol.content = dataBytes;
            byte[] fileData = protocol.toUwbPlainText();
            return ((DeviceConnection) context).writeDataToDevice(fileData);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("JalvaDexRespondCommand", e.getMessage());
            return false;
        }
    }
}

/*
 * Handles the device's handshake. It parses the TAG_Info JSON, stores the tag version, creates a
 * new session from the MACs and id hash, and then replies. Business type 1 takes the auth path
 * through sendAuthResult, which sends an IDM_AUTH frame and sets the static
 * DeviceConnection.authDone flag. Any other type gets a casting-result reply whose code tells
 * whether the session holds enough data to authorize. A handshake is only accepted while no
 * session exists.
 */
package casting.command;

import android.text.TextUtils;

import app.ble3.Logger2;

import app.uwb.prefs.UwbKeyStore;

import app.uwb.usb.UsbController;

import app.uwb.usb.UwbUtils;

import org.json.JSONObject;

import jalvadex.usb.CastingState;
import jalvadex.usb.CommandContext;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexCommands;
import jalvadex.usb.JalvaDexUsbSession;

import uwb2.UwbFileProtocol;

public final class ShakeHandsResultCommand extends CommandBase {
    /**
     * Builds {m: IDM_AUTH, p: {state: 1}} and writes it as a tag-769 frame. The write result is
     * not checked, so whenever nothing throws, authDone is set and 0 is returned.
     */
    public static int sendAuthResult(CommandContext context) {
        JSONObject json = new JSONObject();

        try {
            json.put("m", "IDM_AUTH");
            JSONObject jsonPayload = new JSONObject();
            jsonPayload.put("state", 1);
            json.put("p", jsonPayload);

            Logger2.debug("JalvaDexShakeHandsResultCommand", "notify auth result {" + json.toString() + "} to device");
            byte[] dataBytes = json.toString().getBytes();
            byte[] magicBytes = JalvaDexCommands.magicBytes;
            byte[] tagBytes = UwbUtils.intToByteArray(769, 2);
            UwbFileProtocol protocol = new UwbFileProtocol();
            protocol.header = magicBytes;
            protocol.tag = tagBytes;
            protocol.content = dataBytes;
            byte[] fileData = protocol.toUwbPlainText();
            ((DeviceConnection) context).writeDataToDevice(fileData);
            DeviceConnection.authDone = true;
            DeviceConnection.Holder.INSTANCE.getClass();
            Logger2.error("JalvaDexDataProcessor", "sendGoCreatedBroadcast context null.");
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("JalvaDexShakeHandsResultCommand", e.getMessage());
            return -1;
        }
    }

    @Override
    public final int handle(byte[] data, CommandContext context) {
        Logger2.info("JalvaDexShakeHandsResultCommand", "handle shake hands event");
        DeviceConnection connection = (DeviceConnection) context;
        // An existing session means a handshake has already run. Only DataProcessor clearing the
        // session lets a new handshake through.
        if (connection.session != null) {
            Logger2.warn("JalvaDexShakeHandsResultCommand", "session is not null, illegal state, return");
            return -4;
        } else {
            try {
                JSONObject json = new JSONObject(new String(data, "UTF-8"));
                Logger2.verbose("JalvaDexShakeHandsResultCommand", "received json:" + json.toString());
                String value = json.optString("m", "");
                if (!value.equals("TAG_Info")) {
                    Logger2.warn("JalvaDexShakeHandsResultCommand", "m value is illegal");
                    return -3;
                } else {
                    JSONObject jsonPayload = json.getJSONObject("p");
                    // getString throws when p or v is missing. That ends in the catch with -1
                    // before any state changes.
                    String version = jsonPayload.getString("v");
                    // The version is stored and USB event 9 is sent before the business field is
                    // parsed, so both happen even when that parse later fails.
                    UwbKeyStore.getStore().putString("uwb_tag_version", version);
                    UsbController.getInstance().notifyUsbEvent(9);
                    String wifiMac = jsonPayload.optString("wifi_mac", "");
                    String ethernetMac = jsonPayload.optString("eth_mac", "");
                    String idHash = jsonPayload.optString("idhash", "");
                    jsonPayload.optString("version", "");
                    String business = jsonPayload.optString("bussiness", "");
                    int castingReadyToAuth = 0;
                    // Authorization needs both the id hash and the Wi-Fi MAC. The Ethernet MAC is
                    // optional and stays empty when absent.
                    if (!TextUtils.isEmpty(idHash) && !TextUtils.isEmpty(wifiMac)) {
                        castingReadyToAuth = 1;
                    }

                    JalvaDexUsbSession session = new JalvaDexUsbSession();
                    session.casting = false;
                    session.ethMac = ethernetMac;
                    session.wifiMac = wifiMac;
                    session.idHash = idHash;
                    connection.getClass();
                    Logger2.info("JalvaDexDataProcessor", "update session:" + session);
                    // "bussiness" is parsed before the session is set. A missing or non-numeric
                    // value throws and returns -1 with no session in place, so a later handshake
                    // is still taken.
                    int businessType = Integer.valueOf(business).intValue();
                    connection.session = session;
                    if (businessType != 1) {
                        CastingState sendCastingResult;
                        int res;
                        // A ready session gets result -1 with the auth state; any other gets -2
                        // with the version state. For example, a payload without idhash gets -2.
                        if (castingReadyToAuth != 0) {
                            sendCastingResult = JalvaDexCommands.authCommand;
                            res = -1;
                        } else {
                            sendCastingResult = JalvaDexCommands.versionCommand;
                            res = -2;
                        }

                        boolean success = CommandBase.sendCastingResult(context, res, sendCastingResult);
                        if (!success) {
                            Logger2.info("JalvaDexShakeHandsResultCommand", "write shake result failed");
                        }

                        // 0 is returned even if the reply write failed, and the session stays set.
                        return 0;
                    } else {
                        return sendAuthResult(context);
                    }
                }
            } catch (Exception e) {
                Logger2.error("JalvaDexShakeHandsResultCommand", "processCommand Exception : " + e.getMessage());
                return -1;
            }
        }
    }
}

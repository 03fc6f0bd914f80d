/*
 * Answers a connect notification when the Wi-Fi governor reports status 5. It builds an
 * IDM_CONNECT JSON message holding a pair flag, the local id hash and, if a P2P configuration
 * exists, its group-owner details, then writes it to the device as a tag-772 frame. It returns 0
 * after the write, whose outcome is not checked. It returns -1 when the status is anything else or
 * when any step throws.
 */
package casting.command;

import com.xiaomi.mi_connect_service.MiConnectService;

import app.ble3.Logger2;

import app.uwb.usb.UwbUtils;

import org.json.JSONObject;

import jalvadex.usb.CommandContext;
import jalvadex.usb.CommandHandler;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexCommands;
import jalvadex.usb.JalvaDexUsbSession;

import uwb2.UwbFileProtocol;

import wifi.p2p.governor.P2pConfig;

public final class NotifyConnectCommand implements CommandHandler {
    @Override
    public final int handle(byte[] data, CommandContext context) {
        try {
            boolean isConnected = false;
            DeviceConnection.Holder.INSTANCE.getClass();
            if (MiConnectService.instance.wifiGovernor.getConnectStatus() == 5) {
                isConnected = true;
            }
            Logger2.info("e", "JalvaDexNotifyConnectCommand processCommand : " + isConnected);
            if (isConnected) {
                P2pConfig p2pConfig = MiConnectService.instance.wifiGovernor.getWifiP2pConfig();
                // The session comes from an earlier handshake. If it is null, the toString call
                // below throws and the catch returns -1.
                JalvaDexUsbSession session = ((DeviceConnection) context).session;
                JSONObject json = new JSONObject();
                json.put("m", "IDM_CONNECT");
                JSONObject jsonPayload = new JSONObject();
                Logger2.debug("e", session.toString());
                // The local id hash bytes are decoded with the platform default charset before
                // they are compared.
                String currentIdhash = new String(MiConnectService.instance.identityManager.getIdHash());
                Logger2.debug("e", "currentIdhash : ".concat(currentIdhash));
                // pair is 1 when the session's id hash equals the local one, or else when the
                // session's Wi-Fi MAC equals the P2P config's MAC. With no P2P config, pair is
                // always 0.
                if (p2pConfig != null) {
                    String idHash = session.idHash;
                    if (idHash != null && idHash.equals(currentIdhash)) {
                        jsonPayload.put("pair", 1);
                    } else {
                        String mac = session.wifiMac;
                        if (mac != null && mac.equals(p2pConfig.macAddress)) {
                            jsonPayload.put("pair", 1);
                        } else {
                            jsonPayload.put("pair", 0);
                        }
                    }
                } else {
                    jsonPayload.put("pair", 0);
                }

                jsonPayload.put("id_hash", currentIdhash);
                // go_info carries the frequency as channel, plus the MAC, password and SSID. It is
                // left out entirely when there is no P2P config.
                if (p2pConfig != null) {
                    JSONObject goInfo = new JSONObject();
                    goInfo.put("channel", p2pConfig.frequency);
                    goInfo.put("mac_addr", p2pConfig.macAddress);
                    goInfo.put("pwd", p2pConfig.password);
                    goInfo.put("ssid", p2pConfig.ssid);
                    jsonPayload.put("go_info", goInfo);
                }
                json.put("p", jsonPayload);
                Logger2.debug("e", "processCommand {" + json.toString() + "} to device");
                byte[] strBytes = json.toString().getBytes();
                byte[] magic = JalvaDexCommands.magicBytes;
                byte[] tag = UwbUtils.intToByteArray(772, 2);
                UwbFileProtocol file = new UwbFileProtocol();
                file.header = magic;
                file.tag = tag;
                file.content = strBytes;
                byte[] uwbPlainText = file.toUwbPlainText();
                ((DeviceConnection) context).writeDataToDevice(uwbPlainText);
                return 0;
            } else {
                Logger2.error("e", "processCommand fail : " + isConnected);
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("e", e.getMessage());
            return -1;
        }
    }
}

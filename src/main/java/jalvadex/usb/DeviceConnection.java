/*
 * Connects the USB channel to the shared CommandDispatcher. accept tracks the current UwbSession
 * client and dispatches 258 and 65535 when it goes away. handleData unpacks an incoming packet and
 * dispatches its content under the code read from its tag, while writeDataToDevice sends bytes
 * back through the client. Two broadcasts, caught by a receiver registered in Holder, trigger
 * commands 772 and 771. Holder builds the single instance and makes it the dispatcher's
 * commandContext, so command handlers reach this connection.
 */
package jalvadex.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.MiConnectService;

import app.ble3.Logger2;
import app.uwb.usb.UwbUtils;
import casting.command.CommandDispatcher;
import uwb.ChannelConsumer;
import uwb.UwbSession;
import uwb2.UwbFileProtocol;

public final class DeviceConnection implements ChannelConsumer, CommandContext {
    /**
     * notifySendJalvadexDevice dispatches nothing while this is false.
     */
    public static boolean authDone;
    /**
     * Same dispatcher as CommandHub.CommandHubHolder.commandHub, assigned in Holder.
     */
    public CommandDispatcher commandHub;
    /**
     * Read in accept to decide whether a lost client ends an active cast; volatile, so that read
     * sees writes made on other threads.
     */
    public volatile JalvaDexUsbSession session;
    /**
     * Current channel, or null when none is attached; writeDataToDevice throws
     * NullPointerException while it is null.
     */
    public UwbSession usbClient;

    @Override // uwb.ChannelConsumer
    public final void accept(UwbSession usbClient) {
        Logger2.info("JalvaDexDataProcessor", "setUsbClient:" + usbClient);
        UwbSession oldClient = this.usbClient;
        // Assigned before dispatching, so any handler that reads the client afterwards sees the
        // new, possibly null, value.
        this.usbClient = usbClient;
        // 258 fires only on a real drop: the old client was present, the new one is null, and the
        // session is casting. A second null in a row sends nothing, since oldClient is then null.
        if (usbClient == null && oldClient != null && this.session != null && this.session.casting) {
            this.commandHub.dispatchCommand(258, null);
        }
        // Every null client dispatches 65535, after 258 when both fire.
        if (usbClient == null) {
            this.commandHub.dispatchCommand(65535, null);
        }
    }

    public final void handleData(byte[] data) {
        Logger2.info("JalvaDexDataProcessor", "handleData: data is " + data + ", with length:" + data.length);
        int length = data.length;
        UwbFileProtocol packet = null;
        // Packet layout: 2 header bytes, 2 tag bytes, 2 length bytes, then the content
        if (length < 6) {
            Logger2.error("UwbTemplate- JalvaDexFileProtocol", "parseJalvaDexData totalData length error");
        } else {
            byte[] header = new byte[2];
            byte[] tag = new byte[2];
            byte[] lengthBytes = new byte[2];
            // Example: a 10-byte packet has contentLength 4, so bytes 4 and 5 must decode to 4
            // through UwbUtils.byteArrayToInt or the packet is dropped.
            int contentLength = data.length - 6;
            byte[] content = new byte[contentLength];
            try {
                System.arraycopy(data, 0, header, 0, 2);
                System.arraycopy(data, 2, tag, 0, 2);
                System.arraycopy(data, 4, lengthBytes, 0, 2);
                System.arraycopy(data, 6, content, 0, data.length - 6);
                // Only the length field is validated; the header bytes are copied but not checked
                // here.
                if (UwbUtils.byteArrayToInt(lengthBytes) != contentLength) {
                    Logger2.error("UwbTemplate- JalvaDexFileProtocol", "parseJalvaDexData parse data error");
                } else {
                    UwbFileProtocol parsed = new UwbFileProtocol();
                    parsed.header = header;
                    parsed.tag = tag;
                    parsed.content = content;
                    packet = parsed;
                }
            } catch (Exception e) {
                Logger2.error("UwbTemplate- JalvaDexFileProtocol", "parseJalvaDexData Exception : " + e.getMessage());
            }
        }
        // A short packet, a length mismatch or a copy exception all end here without dispatching.
        if (packet == null) {
            return;
        }
        // The two tag bytes become the command code that selects the handler; only the content
        // travels on, without header, tag or length.
        int intCmd = UwbUtils.byteArrayToInt(packet.tag);
        this.commandHub.dispatchCommand(intCmd, packet.content);
    }

    public final boolean writeDataToDevice(byte[] bytes) {
        boolean result = this.usbClient.sendData(bytes);
        Logger2.info("JalvaDexDataProcessor", "writeDataToDevice:length:" + bytes.length + ",result:" + result);
        return result;
    }

    /**
     * authDone is static, so one flag covers every instance. Command 772 goes out with payload {0}
     * only when getConnectStatus() returns 5; any other status only logs an error.
     */
    void notifySendJalvadexDevice() {
        Logger2.info("JalvaDexDataProcessor", "notifySendJalvadexDevice");
        if (!authDone) {
            Logger2.info("JalvaDexDataProcessor", "hid auth is not end, wait until end.");
        } else if (MiConnectService.instance.wifiGovernor.getConnectStatus() == 5) {
            this.commandHub.dispatchCommand(772, new byte[]{0});
        } else {
            Logger2.error("JalvaDexDataProcessor", "notifySendJalvadexDevice faile.");
        }
    }

    void onReceiveRemoteCastingResult(Intent intent) {
        String idHash = intent.getStringExtra("idhash");
        int state = intent.getIntExtra("state", -1);
        // This check only logs; 771 is dispatched either way.
        if (state == -1 || TextUtils.isEmpty(idHash)) {
            Logger2.warn("JalvaDexDataProcessor", "necessary parameter is empty,state:" + state + ", idHash:" + idHash);
        }
        // The cast keeps the low 8 bits, so a missing state of -1 is sent as byte -1 and a state
        // of 257 as 1.
        this.commandHub.dispatchCommand(771, new byte[]{(byte) state});
    }

    public static final class Holder {
        public static final DeviceConnection INSTANCE;

        static {
            DeviceConnection connection = new DeviceConnection();
            // Reading CommandHubHolder here forces the dispatcher, its thread and its handlers to
            // be built first.
            CommandDispatcher dispatcher = connection.commandHub = CommandHub.CommandHubHolder.commandHub;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public void onReceive(Context context, Intent intent) {
                    // With no Handler passed to registerReceiver, onReceive runs on the
                    // application's main thread.
                    if (intent == null) {
                        Logger2.error("JalvaDexDataProcessor", "jalvadexReceiver onReceive null");
                        return;
                    }
                    String receive = intent.getAction();
                    Logger2.info("JalvaDexDataProcessor", "receive:" + receive);
                    if (receive == null) {
                        Logger2.error("JalvaDexDataProcessor", "jalvadexReceiver action null");
                    } else if (receive.equals("com.xiaomi.miconnect_action_go_created")) {
                        connection.notifySendJalvadexDevice();
                    } else if (receive.equals("com.milink.service.CMD_RESULT")) {
                        connection.onReceiveRemoteCastingResult(intent);
                    } else {
                        Logger2.warn("JalvaDexDataProcessor", "jalvadexReceiver not support this action.");
                    }
                }
            };
            // Exported: the casting-result broadcast comes from another app.
            IntentFilter filter = new IntentFilter("com.xiaomi.miconnect_action_go_created");
            filter.addAction("com.milink.service.CMD_RESULT");
            dispatcher.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            // Command handlers receive this connection as their CommandContext through the
            // dispatcher.
            dispatcher.commandContext = connection;
            INSTANCE = connection;
        }
    }
}

/*
 * Routes each complete incoming message and sends outgoing ones through the dispatcher's channel.
 * Messages starting with the two bytes checked below go to the DeviceConnection singleton. All
 * others are parsed as UWB file-protocol frames, then handled locally when registered as IDM
 * business, or else repacked into a MiCloseRange PayLoad and dispatched through
 * MiCloseRangeService.
 */
package uwb;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.uwb.proto.MiCloseRange;
import com.xiaomi.mi_connect_service.MiCloseRangeService;

import app.uwb.usb.UwbCommandMap;

import uwb2.UwbFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.ble3.Logger2;

import org.bouncycastle.util.encoders.Hex;

import jalvadex.usb.DeviceConnection;

public final class UwbSession implements ReadDispatcher.Listener{
    public static final String TAG = "UwbTemplate-" + UwbSession.class.getSimpleName();
    public ReadDispatcher uwbChannel;
    public Context context;
    public ArrayList sessions;
    public synchronized void onReceive(byte[] data) {
        // Requiring more than two bytes also guarantees that data[0] and data[1] exist for the
        // prefix check.
        if (data.length <= 2) {
            Logger2.error(TAG, "receive message error. length to short.");
            return;
        }
        if ((data[0] == -85)
                && (data[1] == 86)) {
            Logger2.info(TAG, "receive jalvadex data");
            DeviceConnection con = DeviceConnection.Holder.INSTANCE;
            con.accept(this);
            con.handleData(data);
            // Each DeviceConnection is added to sessions once, after it has been given this
            // session and the data.
            if (!sessions.contains(con)) {
                sessions.add(con);
            }
            return;
        }
        Logger2.info(TAG, "receive uwb tag data.");
        // Parser file protocol.
        UwbFrame frame = new UwbFrame.FrameParser().parseUwbFileProtocol(data, false);
        byte command;
        if (frame == null) {
            Logger2.error(TAG, "receive parseUwbFileProtocol error, check it");
            return;
        }
        command = frame.command;
        byte[] frameObject = frame.idmHeader;
        // The test below needs idmHeader to hold at least three bytes; a byte 2 of 1 with a
        // registered command goes to that handler with this session.
        Logger2.info(TAG, "receive idmHeader value : " + Hex.toHexString(frameObject));
        // Commands registered as IDM business are handled here instead of being dispatched.
        if ((frameObject[2] == 1)
                && (UwbCommandMap.commandHandlers.containsKey((int) command))) {
            Logger2.debug(TAG, "not dispense to other app, it is idm bussiness.");
            UwbCommandMap.commandHandlers.get((int) command).onEvent(this, frame, true, 0);
            return;
        }
        byte[] commandUuid = frame.commands;
        byte[] commandwapper = new byte[2];
        // Payload layout: idmHeader bytes 1 and 2, the command byte, then frame.commands; five
        // command bytes give an 8-byte payload. The flag is 1 when encryption is needed, else 2.
        System.arraycopy(frameObject, 1, commandwapper, 0, commandwapper.length);
        ByteBuffer bff = ByteBuffer.allocate(1 + commandwapper.length + commandUuid.length);
        bff.put(commandwapper);
        bff.put(command);
        bff.put(commandUuid);
        MiCloseRange.PayLoad pl = MiCloseRange.PayLoad.newBuilder()
                .setData(ByteString.copyFrom(bff.array()))
                .setFlag(frame.needEncrypt ? 1 : 2)
                .setUwbAddress(Hex.toHexString(frame.address))
                .build();
        // idmHeader byte 2 is passed as the first argument.
        MiCloseRangeService.getInstance(context).dispatchData(commandwapper[1], pl.toByteArray(), 1);
    }

    public final boolean sendData(byte[] data) {
        boolean result = false;
        // Succeeds only when a dispatcher and its channel exist and send returns anything but -1.
        if (uwbChannel != null) {
            UwbChannel channel = uwbChannel.channel;
            int sent;
            if (channel == null) {
                Logger2.error(ReadDispatcher.TAG, "check parameter.", new Object[0]);
                sent = -1;
            } else {
                sent = channel.send(data);
            }
            if (sent != -1) {
                result = true;
            }
        }
        return result;
    }
}

/*
 * Decodes one raw packet received on a channel and, on the channel's thread, routes it to
 * handlePacketEvent as a command, data, ack, single-command or single-ack event, chosen by its
 * description string. Undecodable input becomes an InvalidPacket, and any description outside the
 * five known strings is only logged as an error.
 */
package ble.channel;

import com.xiaomi.miot.ble.channel.ChannelEvent;

import java.nio.BufferUnderflowException;

import ble.AbstractChannel;
import bleutil.BleLog;
import packet.DataPacket;
import packet.InvalidPacket;
import packet.Packet;

public final class ReceiveTask implements Runnable {
    public final CapabilityMask channel;
    public final byte[] rawPacket;

    public ReceiveTask(AbstractChannel channel, byte[] rawPacket) {
        this.channel = channel;
        this.rawPacket = rawPacket;
    }

    @Override
    public final void run() {
        byte[] raw = rawPacket;
        CapabilityMask channel = this.channel;
        channel.checkThread();

        Packet.Frame frame = null;
        // A buffer too short to decode throws an underflow, which is printed and leaves frame
        // null.
        try {
            frame = Packet.decodeFrame(raw);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }

        Packet packet;
        if (frame == null) {
            packet = new InvalidPacket();
        } else if (frame.header == 0) {
            try {
                packet = Packet.fromFrame(frame);
            } catch (Exception e) {
                packet = new InvalidPacket();
            }
        } else {
            packet = new DataPacket(frame.header, new Packet.RawSegment(frame.rawBytes, 2, frame.rawBytes.length));
        }

        switch (packet.getDescription()) {
            case "cmd":
                channel.handlePacketEvent(ChannelEvent.RECEIVE_CMD, packet);
                break;
            case "data":
                channel.handlePacketEvent(ChannelEvent.RECEIVE_DATA, packet);
                break;
            case "ack":
                channel.handlePacketEvent(ChannelEvent.RECEIVE_ACK, packet);
                break;
            case "single_cmd":
                channel.handlePacketEvent(ChannelEvent.RECEIVE_SINGLE_CMD, packet);
                break;
            case "single_ack":
                channel.handlePacketEvent(ChannelEvent.RECEIVE_SINGLE_ACK, packet);
                break;
            default:
                (BleLog.customLogger != null ? BleLog.customLogger : BleLog.defaultLogger)
                        .error("Channel", "invalid packet!!");
                break;
        }
    }
}

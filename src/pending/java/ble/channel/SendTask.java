/*
 * Starts sending one command on a channel, running on the channel's thread. If the channel is not
 * IDLE it posts the callback with status 0 and stops. Otherwise it sets the channel to READY,
 * stores the command and callback, builds the send buffer with an optional 4-byte checksum, and
 * chooses between a single packet and multiple frames based on the MTU. It then writes the first
 * packet with an AckCallback and raises the matching send event.
 */
package ble.channel;

import com.xiaomi.miot.ble.channel.ChannelEvent;
import com.xiaomi.miot.ble.channel.ChannelState;

import java.util.Arrays;

import ble.AbstractChannel;
import bleutil.BleLog;
import bleutil.ChecksumUtil;
import packet.CmdPacket;
import packet.Packet;
import packet.SingleCmdPacket;
import app.wear.task.SendResultListener;

public final class SendTask implements Runnable {
    public final CapabilityMask owner;
    public final byte command;
    public final byte[] payload;
    public final StatusListener callback;

    public SendTask(CapabilityMask owner, byte command, byte[] payload, SendResultListener callback) {
        this.owner = owner;
        this.command = command;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CapabilityMask channel = owner;
        channel.checkThread();
        if (channel.state != ChannelState.IDLE) {
            BleLog.warn("Channel", "send failed for current state is not IDLE: " + channel.state);
            channel.handler.post(new PostedCallback(callback, 0));
            return;
        }

        channel.command = command;
        channel.state = ChannelState.READY;
        channel.sendCallback = callback;

        AbstractChannel base = (AbstractChannel) channel;
        byte[] data = payload;
        if (base.checksumEnabled) {
            // With checksums enabled, the 4 checksum bytes are appended after the payload, so a
            // 10-byte payload gives a totalBytes of 14.
            channel.sendBuffer = Arrays.copyOf(data, data.length + 4);
            byte[] crc = ChecksumUtil.checksum(data);
            System.arraycopy(crc, 0, channel.sendBuffer, data.length, 4);
        } else {
            channel.sendBuffer = Arrays.copyOf(data, data.length);
        }

        channel.totalBytes = channel.sendBuffer.length;
        channel.checkThread();

        Packet packet;
        ChannelEvent event;
        // A single packet is used only when singleCmdSupported is set and the whole buffer fits in
        // mtu minus 7 bytes, for example 16 bytes with an mtu of 23.
        if (channel.singleCmdSupported && channel.totalBytes <= channel.mtu - 7) {
            channel.frameCount = 1;
            packet = new SingleCmdPacket(channel.sendBuffer, command);
            (BleLog.customLogger != null ? BleLog.customLogger : BleLog.defaultLogger)
                    .debug(String.format("singleCmd: totalBytes=%d", channel.totalBytes));
            event = ChannelEvent.SEND_SINGLE_CMD;
        } else {
            // Otherwise each frame carries mtu minus 5 bytes, and the frame count is a ceiling
            // division. With an mtu of 23, frames hold 18 bytes, so 40 bytes need (40-1)/18+1 = 3
            // frames.
            channel.frameSize = channel.mtu - 5;
            channel.frameCount = (short) ((channel.totalBytes - 1) / channel.frameSize + 1);
            packet = new CmdPacket(command, channel.frameCount);
            (BleLog.customLogger != null ? BleLog.customLogger : BleLog.defaultLogger)
                    .debug(String.format("cmd: totalBytes=%d, frameCount=%d",
                            channel.totalBytes, channel.frameCount));
            event = ChannelEvent.SEND_CMD;
        }
        // The write is issued before the event is raised. AckCallback resets the channel if the
        // write reports failure.
        channel.writePacket(packet, new AckCallback(channel));
        channel.handleEvent(event);
    }
}

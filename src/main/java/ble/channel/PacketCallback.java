/*
 * Callback given a one-byte opcode, packet bytes and a SendResultListener.
 */
package ble.channel;

import app.wear.task.SendResultListener;

public interface PacketCallback {
    void onPacket(byte opcode, byte[] pkt, SendResultListener cb);
}

/*
 * Data-carrying L1 packet that hands its header and payload bytes unchanged to L1Packet.
 */
package com.xiaomi.wearable.transport.layerl1;

public final class L1DataPacket extends L1Packet {

    public L1DataPacket(Header header, byte[] data) {
        super(header, data);
    }
}

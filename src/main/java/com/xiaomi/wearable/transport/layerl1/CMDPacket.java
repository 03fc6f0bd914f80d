package com.xiaomi.wearable.transport.layerl1;

/**
 * L1 command packets (header type 2): the first payload byte is the command, which the receiver
 * switches on; start and stop each come as a request and its response.
 */
public final class CMDPacket {

    public enum CMD {
        CMD_L1START_REQ((byte) 1),
        CMD_L1START_RSP((byte) 2),
        CMD_L1STOP_REQ((byte) 3),
        CMD_L1STOP_RSP((byte) 4);

        public final byte value;

        CMD(byte value) {
            this.value = value;
        }
    }

    /** Arguments of a start request after the command byte: none are read by the receiver. */
    public static final class StartRequestPayload {
        public static byte[] build() {
            return new byte[0];
        }
    }

    public static final class Payloads {
        /** Arguments of a start response after the command byte: none are read by the receiver. */
        public static byte[] startResponse() {
            return new byte[0];
        }
    }
}

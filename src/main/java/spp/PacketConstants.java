package spp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared pieces of the SPP link: the thread pool for blocking socket work and the opcode sequence counter (1..255). */
public final class PacketConstants {
    /** Connects and read loops block a thread each for as long as the link stays up. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final AtomicInteger sequence = new AtomicInteger(1);

    private PacketConstants() {
    }

    /** The wear data type a packet of this SPP channel type carries: the reverse of SppTaskQueue.runTask's mapping. */
    public static int getDataTypeByChannelType(int channelType) {
        switch (channelType) {
            case 0: return 106;
            case 2: return 101;
            case 3: return 102;
            case 4: return 103;
            case 5: return 104;
            case 7: return 105;
            default: return 0;
        }
    }

    /** Big-endian bytes of value. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}

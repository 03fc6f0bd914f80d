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

    /** Big-endian bytes of value. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}

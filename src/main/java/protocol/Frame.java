/*
 * Holds one protocol frame: channel and opcode bytes, an int priority and a payload array.
 */
package protocol;

import org.jetbrains.annotations.NotNull;

public final class Frame {
    public final byte channel;
    public final byte opCode;
    public final int priority;
    @NotNull
    public final byte[] payload;

    @Override
    @NotNull
    public final String toString() {
        return "channel: " + this.channel + ", opCode: " + this.opCode + ", priority: " + this.priority + ", payload: " + this.payload.length;
    }

    /**
     * The payload array is stored as passed, so later writes by the caller show through this
     * frame.
     */
    public Frame(byte channel, byte opCode, int priority, @NotNull byte[] payload) {
        this.channel = channel;
        this.opCode = opCode;
        this.priority = priority;
        this.payload = payload;
    }
}

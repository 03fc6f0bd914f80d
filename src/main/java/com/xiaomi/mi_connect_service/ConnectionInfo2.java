/*
 * Holds a connection's UUID, three integer codes, a version that starts at 1, and a payload byte
 * array that is guarded by its own lock object.
 */
package com.xiaomi.mi_connect_service;

import java.util.UUID;

public final class ConnectionInfo2 {
    public UUID uuid;
    public int typeCode;
    public int subCode;
    public int extraCode;
    public int version = 1;
    public final Object lock = new Object();

    public byte[] payload;

    public ConnectionInfo2(UUID uuid, int typeCode, int subCode, int extraCode) {
        this.uuid = uuid;
        this.typeCode = typeCode;
        this.subCode = subCode;
        this.extraCode = extraCode;
        synchronized (this.lock) {
            this.payload = new byte[0];
        }
    }

    public ConnectionInfo2(UUID uuid) {
        this.uuid = uuid;
        synchronized (this.lock) {
            this.payload = new byte[0];
        }
    }

    public ConnectionInfo2() {
        synchronized (this.lock) {
            this.payload = new byte[0];
        }
    }

    /**
     * Returns a copy taken under the lock, so a caller can change the result without touching the
     * stored payload.
     */
    public final byte[] getPayload() {
        byte[] copy;
        synchronized (this.lock) {
            copy = this.payload.clone();
        }
        return copy;
    }

    public final void setPayload(byte[] payload) {
        synchronized (this.lock) {
            // The array is cloned on the way in, so the caller keeps no handle on it;
            // setPayload(null) stores an empty array, and getPayload then returns an empty array
            // rather than null.
            this.payload = payload == null ? new byte[0] : payload.clone();
        }
    }
}

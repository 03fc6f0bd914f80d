package com.xiaomi.miconnect.security.db.model;

/** A client's online flag from the cloud config (AppClientDesc.online): 1 is online. */
public enum OnlineStatus {
    OFFLINE(0),
    ONLINE(1);

    public final int code;

    OnlineStatus(int code) {
        this.code = code;
    }

    /** The status with this code, OFFLINE for any other. */
    public static OnlineStatus fromCode(int code) {
        return code == ONLINE.code ? ONLINE : OFFLINE;
    }
}

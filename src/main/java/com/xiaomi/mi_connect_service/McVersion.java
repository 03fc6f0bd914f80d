package com.xiaomi.mi_connect_service;

/** Version (major, minor) of a peer's connect protocol, as its endpoints carry it; (-1, -1) while unknown. */
public final class McVersion {
    public final int major;
    public final int minor;

    public McVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}

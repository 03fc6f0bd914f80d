package com.xiaomi.continuity.netbus;

/** A trust level; connection options keep only its int type. */
public final class TrustLevel {
    private final int mType;

    public TrustLevel(@TrustLevelType int type) {
        mType = type;
    }

    @TrustLevelType
    public int getType() {
        return mType;
    }
}

package com.xiaomi.continuity.proxy;

/**
 * An app whose static config asks for resident advertising: its id and its advertising data. It
 * is built only for such apps, so it always requests advertising.
 */
public class AppServer {
    private final int mAppId;
    private final byte[] mAdvData;

    public AppServer(int appId, byte[] advData) {
        mAppId = appId;
        mAdvData = advData;
    }

    public int getAppId() {
        return mAppId;
    }

    public byte[] getAdvData() {
        return mAdvData;
    }

    public boolean isRequestAdvertising() {
        return true;
    }
}

package com.xiaomi.mi_connect_service.constant;

/** Which verification levels a stored link key may serve, both given as MiIdentityEnum.VerifyType codes. */
public final class KeyLevelPolicy {
    public static final KeyLevelPolicy INSTANCE = new KeyLevelPolicy();

    private KeyLevelPolicy() {}

    /** A key serves the level it was made for, and any peer that asks for no verification. */
    public boolean isAllowed(int keySecurityType, int level) {
        return level == MiIdentityEnum.VerifyType.NO_VERIFY.code || keySecurityType == level;
    }
}

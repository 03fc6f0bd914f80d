package com.xiaomi.mi_connect_service.constant;

/** Reads a discovery security type (a MiIdentityEnum.VerifyType code). */
public final class SecurityTypeHelper {
    private SecurityTypeHelper() {}

    /** True for the account types, online or offline. */
    public static boolean isAccountLevel(int securityType) {
        return securityType == MiIdentityEnum.VerifyType.VERIFY_ACCOUNT.code
                || securityType == MiIdentityEnum.VerifyType.VERIFY_ACCOUNT_OFFLINE.code;
    }
}

/*
 * Immutable holder for a user id, service token and security value, each checked non-empty on
 * construction, with a log-friendly string form that masks both secrets.
 */
package com.xiaomi.continuity.identity.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.CommonUtils;

public final class MiServiceTokenInfo {
    @NonNull
    private final String cUserId;
    @NonNull
    private final String serviceToken;
    @NonNull
    private final String security;
    public MiServiceTokenInfo(@NonNull String cUserId, @NonNull String serviceToken, @NonNull String security) {
        // Each value is checked before any field is set, so a failed check leaves no partly built
        // object.
        checkEmpty(cUserId);
        checkEmpty(serviceToken);
        checkEmpty(security);
        this.cUserId = cUserId;
        this.serviceToken = serviceToken;
        this.security = security;
    }
    /**
     * TextUtils.isEmpty is true for both null and "", so either case throws NullPointerException
     * rather than IllegalArgumentException.
     */
    private static void checkEmpty(String input) {
        if (TextUtils.isEmpty(input)) {
            throw new NullPointerException();
        }
    }
    @NonNull
    public String getSecurity() {
        return security;
    }
    @NonNull
    public String getServiceToken() {
        return serviceToken;
    }
    @NonNull
    public String getcUserId() {
        return cUserId;
    }
    @Override
    public String toString() {
        // The user id is printed in full, while the token and security value go through
        // CommonUtils.desensitize.
        return new StringBuilder(64)
                .append("MiSvcTKI <Id:")
                .append(cUserId).append(" ")
                .append(serviceToken == null ? 0 : CommonUtils.desensitize(serviceToken)).append(" ")
                .append(security == null ? 0 : CommonUtils.desensitize(security))
                .toString();
    }
}

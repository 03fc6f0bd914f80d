/*
 * Splits a token string of the form first,second into two non-empty parts, authToken and security.
 * parse returns null for any other shape.
 */
package com.xiaomi.continuity.identity.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

final class ExtendedAuthToken {
    private static final String SP = ",";

    @NonNull
    public final String authToken;
    @NonNull
    public final String security;

    private ExtendedAuthToken(@NonNull String authToken, @NonNull String security) {
        Objects.requireNonNull(authToken);
        Objects.requireNonNull(security);
        this.authToken = authToken;
        this.security = security;
    }

    @Nullable
    public static ExtendedAuthToken parse(String strToken) {
        if (TextUtils.isEmpty(strToken)) {
            return null;
        }
        String[] temp = strToken.split(SP);
        // Examples: "a,b" gives authToken a and security b. "a,b,c" fails the length check, and so
        // does "a," because split drops the trailing empty part. ",b" fails because the first part
        // is empty.
        if (temp.length != 2 || TextUtils.isEmpty(temp[0]) || TextUtils.isEmpty(temp[1])) {
            return null;
        }
        return new ExtendedAuthToken(temp[0], temp[1]);
    }
}

/*
 * Thin Java facade over the shared CertModule instance: the constructor fetches that instance for
 * the given context, and each getter forwards straight to it, passing back null whenever
 * CertModule returns null.
 */
package com.xiaomi.continuity.identity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.identity.cert.CertModule;

public class CertNative {
    private final CertModule mCertModule;

    public CertNative(@NonNull Context context) {
        mCertModule = CertModule.getInstance(context);
    }

    public @Nullable String getSecondClassCert() {
        return mCertModule.getSecondClassCert();
    }

    public @Nullable String getThirdClassCert(String path) {
        return mCertModule.getThirdClassCert(path);
    }
}

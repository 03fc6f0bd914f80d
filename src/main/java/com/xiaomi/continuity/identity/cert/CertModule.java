package com.xiaomi.continuity.identity.cert;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.identity.miwear.IdentityMonitorMiwear;

/**
 * A singleton class that deals with the client's certification.
 */
public class CertModule {
    /**
     * Singleton certificate module
     */
    private static volatile CertModule sInstance;
    /**
     * Use this interface to fetch the client's certificates
     */
    @NonNull
    private final IMiCert mMiCert;

    /**
     * Constructs a CertModule using the application context of the passed context.
     *
     * @param context the context used by this constructed certificate module
     */
    private CertModule(@NonNull Context context) {
        // Only the application context is kept, so the process-wide singleton does not hold on to
        // a short-lived caller such as an Activity.
        mMiCert = IdentityMonitorMiwear.getInstance(context.getApplicationContext());
    }

    /**
     * Gets the singleton instance, creating it on first use.
     *
     * @param context the context used when the instance is created
     * @return the singleton certificate module
     */
    public static CertModule getInstance(@NonNull Context context) {
        // Double-checked locking. The volatile field ensures other threads see a fully constructed
        // instance, and the local copy avoids a second volatile read on the fast path.
        CertModule instance = sInstance;
        if (instance == null) {
            synchronized (CertModule.class) {
                instance = sInstance;
                if (instance == null) {
                    // Only the first caller's context is used; later calls ignore their context
                    // argument.
                    instance = new CertModule(context);
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Gets the second class certificate
     *
     * @return the second class certificate, or null
     */
    @Nullable
    public String getSecondClassCert() {
        // A null from the underlying implementation is passed through unchanged.
        return mMiCert.getSecondClassCert();
    }

    /**
     * Gets the third class certificate for a business id
     *
     * @param businessId the business id the certificate belongs to.
     * @return the third class certificate, or null
     */
    @Nullable
    public String getThirdClassCert(String businessId) {
        return mMiCert.getThirdClassCert(businessId);
    }
}

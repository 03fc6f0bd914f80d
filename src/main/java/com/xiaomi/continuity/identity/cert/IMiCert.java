package com.xiaomi.continuity.identity.cert;

import androidx.annotation.Nullable;

/**
 * The client's certificate interface
 */
public interface IMiCert {

    /**
     * Get the second class certificate.
     *
     * @return the second class certificate, or null
     */
    @Nullable
    String getSecondClassCert();

    /**
     * Get the certificate by business id.
     *
     * @param businessId Business id.
     * @return the third class certificate, or null
     */
    @Nullable
    String getThirdClassCert(String businessId);
}

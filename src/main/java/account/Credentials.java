/*
 * Groups the encrypted user id, service token and security key that XiaomiAccountMonitor builds
 * from an account.
 */
package account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public final class Credentials {
    @NonNull
    public final String encryptedUserId;
    @NonNull
    public final String securityKey;
    @NonNull
    public final String serviceToken;

    public Credentials(@NonNull String encryptedUserId, @NonNull String serviceToken, @NonNull String securityKey) {
        // Empty strings are rejected with NullPointerException as well as null; the arguments come
        // in the order user id, service token, security key.
        if (TextUtils.isEmpty(encryptedUserId)) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(serviceToken)) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(securityKey)) {
            throw new NullPointerException();
        }
        this.encryptedUserId = encryptedUserId;
        this.serviceToken = serviceToken;
        this.securityKey = securityKey;
    }
}

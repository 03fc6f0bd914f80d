/*
 * Reads a hex-encoded key from the lazily created uwbCloseRange preference store and returns its
 * decoded bytes. A missing or empty entry is logged and yields a zero-length array rather than
 * null, so callers must check the length.
 */
package app.uwb.prefs;

import android.text.TextUtils;

import app.ble3.Logger2;

import org.bouncycastle.util.encoders.Hex;

public final class UwbKeyStore {

    public static final String TAG = "UwbTemplate-" + UwbKeyStore.class.getSimpleName();

    public static PrefsStore store;

    public static PrefsStore getStore() {
        if (null == store) {
            store = new PrefsStore("uwbCloseRange");
        }
        return store;
    }

    public static byte[] getPhoneSecretKey() {
        String phoneSecretStr = getStore().getString("phone_secret_key");

        if (TextUtils.isEmpty(phoneSecretStr)) {
            Logger2.d(TAG, "getPhoneSecretKey error.");
            return new byte[0];
        }

        return Hex.decode(phoneSecretStr);
    }
}

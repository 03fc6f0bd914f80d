/*
 * Resolves one device identifier and caches it in the static oaid field. The identifier is
 * preferably the OAID from the reflected provider, persisted in private SharedPreferences
 * "spfs_uuid". Failing that, getDeviceId falls back to ANDROID_ID, then to a stored UUID or one
 * derived from Build fields. refreshOaid is the only path that replaces a valid cached value.
 */
package device.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import app.ble3.BackgroundHandler2;
import app.ble3.Logger2;

public class DeviceIdHelper {
    /**
     * Null means the preferences have not been read yet. After getDeviceId it may hold an
     * ANDROID_ID or UUID, not only an OAID.
     */
    public static String oaid;

    /**
     * Stores and caches an id only when the provider returns a valid one that differs from the
     * cache; failures and invalid results leave everything unchanged.
     */
    public static void refreshOaid(Context context) {
        String newOaid = null;
        if (IdProviderReflection.provider != null && IdProviderReflection.oaidMethod != null) {
            try {
                // A non-String result would fail the cast inside the try, so it is logged and
                // treated as no id.
                Object id = IdProviderReflection.oaidMethod.invoke(IdProviderReflection.provider, context);
                if (id != null) {
                    newOaid = (String) id;
                }
            } catch (Exception e) {
                Log.e("IdentifierManager", "invoke exception!", e);
            }
        }
        if (!isValidId(newOaid)) {
            return;
        }
        if (TextUtils.equals(oaid, newOaid)) {
            return;
        }
        putSharedPrefsValue(context, "spfs_device_id_key", newOaid);
        // Only hash codes are logged, so the raw identifiers never reach the log.
        Logger2.e("DeviceIdCompat", "refresh OAID from %s --> %s", oaid.hashCode(), newOaid.hashCode());
        oaid = newOaid;
    }

    public static String getDeviceId(Context context) {
        if (isValidId(oaid)) {
            return oaid;
        }
        if (context == null) {
            return "";
        }
        final Context appContext = context.getApplicationContext();
        // Preferences are read only while oaid is null; every path below assigns oaid, so later
        // calls skip the first-load steps.
        boolean isOaidFirstLoad = oaid == null;
        if (isOaidFirstLoad) {
            oaid = getSharedPrefsValue(context, "spfs_device_id_key");
        }
        if (isValidId(oaid)) {
            // refresh async
            if (isOaidFirstLoad) {
                // A stored id is returned at once, and the provider is queried 2 seconds later off
                // the caller's path; the application context avoids holding the caller's context.
                BackgroundHandler2.INSTANCE.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        refreshOaid(appContext);
                    }
                }, 2000);
            }
            return oaid;
        }
        if (isOaidFirstLoad) {
            // Nothing usable is stored yet, so the provider is queried synchronously before
            // falling back.
            refreshOaid(appContext);
        }
        if (isValidId(oaid)) {
            return oaid;
        }

        // Fallback chain: ANDROID_ID first, then a UUID stored under "spfs_uuid_key". Only a
        // freshly generated UUID is persisted; ANDROID_ID is never stored.
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        if (!isValidId(androidId)) {
            // fallback
            androidId = getSharedPrefsValue(appContext, "spfs_uuid_key");
            if (!isValidId(androidId)) {
                // "35" followed by 13 digits, each the last digit of a Build field's length; for
                // example, a BOARD of length 12 contributes "2".
                String serial = "35" +
                        Build.BOARD.length() % 10 +
                        Build.BRAND.length() % 10 +
                        Build.CPU_ABI.length() % 10 +
                        Build.DEVICE.length() % 10 +
                        Build.DISPLAY.length() % 10 +
                        Build.HOST.length() % 10 +
                        Build.ID.length() % 10 +
                        Build.MANUFACTURER.length() % 10 +
                        Build.MODEL.length() % 10 +
                        Build.PRODUCT.length() % 10 +
                        Build.TAGS.length() % 10 +
                        Build.TYPE.length() % 10 +
                        Build.USER.length() % 10;
                // Uses the serial's hash as the high 64 bits and a fixed constant as the low bits,
                // so devices with the same Build field lengths get the same UUID.
                UUID uuid = new UUID(serial.hashCode(), -905839116);
                androidId = uuid.toString();
                putSharedPrefsValue(appContext, "spfs_uuid_key", androidId);
            }
        }
        // The fallback is cached in oaid, so later calls return it from the fast path until
        // refreshOaid replaces it.
        oaid = androidId;
        return androidId;
    }

    /**
     * Rejects null, empty, and the strings "unknow" and "null" in any letter case, such as "NULL".
     */
    public static boolean isValidId(String device_id) {
        return !TextUtils.isEmpty(device_id) && !"unknow".equalsIgnoreCase(device_id) && !"null".equalsIgnoreCase(device_id);
    }

    /**
     * Returns "" both for a missing key and when the preferences cannot be opened, and isValidId
     * rejects both.
     */
    public static String getSharedPrefsValue(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("spfs_uuid", Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, "");
        } catch (IllegalStateException e) {
            Logger2.e("DeviceIdCompat", "getSharedPrefsValue fail %s", e.getMessage());
            return "";
        }
    }

    public static void putSharedPrefsValue(Context context, String key, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("spfs_uuid", Context.MODE_PRIVATE);
            // apply writes in the background, so a failed write is not reported to the caller.
            sharedPreferences.edit().putString(key, value).apply();
        } catch (IllegalStateException e) {
            Logger2.e("DeviceIdCompat", "putSharedPrefsValue fail %s", e.getMessage());
        }
    }
}

/*
 * Wraps a private SharedPreferences file named by the caller and opened through the application
 * context. Reads return null for a missing key, and each write opens a new editor and commits it
 * synchronously.
 */
package app.uwb.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mi_connect_service.MyApplication;

public final class PrefsStore {
    public final SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public PrefsStore(String name) {
        this.preferences = MyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final String getString(String key) {
        return preferences.getString(key, null);
    }

    public final void putString(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}

package prefs;

import android.content.SharedPreferences;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** A set of strings kept under one key of a SharedPreferences, joined by separator (BackgroundTask writes it). */
public final class PreferencesWriter {
    public final SharedPreferences preferences;
    public final String key;
    public final String separator;
    public final Set<String> entries = new CopyOnWriteArraySet<>();

    public PreferencesWriter(SharedPreferences preferences, String key, String separator) {
        this.preferences = preferences;
        this.key = key;
        this.separator = separator;
    }
}

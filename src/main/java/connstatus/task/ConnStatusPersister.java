/*
 * Writes each ConnStatusProvider.Entry into a SharedPreferences.Editor under its deviceName key,
 * as a comma-joined string of type, name and count; nothing is saved until the caller applies or
 * commits the editor.
 */
package connstatus.task;

import android.content.SharedPreferences;

import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.Consumer;

public final class ConnStatusPersister implements Consumer {
    public final SharedPreferences.Editor editor;

    public ConnStatusPersister(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void accept(Object obj) {
        ConnStatusProvider.Entry entry = (ConnStatusProvider.Entry) obj;
        // For deviceType 3, deviceName "Pad" and count 2 this stores "3,Pad,2" under the key
        // "Pad"; a later entry with the same name overwrites the earlier one.
        this.editor.putString(entry.deviceName, entry.deviceType + "," + entry.deviceName + "," + entry.count);
    }
}

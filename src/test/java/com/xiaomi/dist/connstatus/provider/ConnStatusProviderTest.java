package com.xiaomi.dist.connstatus.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/** Apps report their connections; the status bar shows the three lowest device types. */
@RunWith(RobolectricTestRunner.class)
public class ConnStatusProviderTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.dist.connstatus");

    private final Application app = RuntimeEnvironment.getApplication();

    private int update(IBinder token, String tag, int type, int status) {
        ContentValues values = new ContentValues();
        values.put("device_id", "id-" + tag);
        values.put("device_name", "name-" + tag);
        values.put("device_type", type);
        values.put("device_type_name", "T" + type);
        values.put("status", status);
        values.put("tag", tag);
        Bundle extras = new Bundle();
        extras.putBinder("token", token);
        ContentResolver resolver = app.getContentResolver();
        return resolver.update(URI, values, extras);
    }

    /** The shown icons as kept for the next start: icon name to "type,name,count". */
    private Map<String, ?> shown() {
        return new TreeMap<>(app.getSharedPreferences("status_bar_prefs", 0).getAll());
    }

    // A tag is added once and removed once per client; other statuses are refused. Entries are
    // counted per device type, and only the three lowest types are shown.
    @Test
    public void connectionsAreCountedPerTypeAndTheLowestThreeShown() {
        IBinder a = new Binder();
        IBinder b = new Binder();
        assertEquals(1, update(a, "a1", 5, 1));
        assertEquals(0, update(a, "a1", 5, 1));
        assertEquals(0, update(a, "unknown", 5, 0));
        assertEquals(0, update(a, "a2", 5, 2));
        assertEquals(0, update(b, "b0", 5, 0));

        assertEquals(1, update(b, "b1", 1, 1));
        assertEquals(1, update(b, "b6", 6, 1));
        assertEquals(1, update(b, "b2", 2, 1));
        assertEquals(1, update(b, "b5", 5, 1));
        assertEquals(Map.of("T1", "1,T1,1", "T2", "2,T2,1", "T5", "5,T5,2"), shown());

        assertEquals(1, update(b, "b1", 1, 0));
        assertEquals(Map.of("T2", "2,T2,1", "T5", "5,T5,2", "T6", "6,T6,1"), shown());
    }
}

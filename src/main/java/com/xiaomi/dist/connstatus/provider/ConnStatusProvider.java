/*
 * Runs a ContentProvider whose only state-changing entry is the Bundle form of update, through
 * which callers add or withdraw connection-status records keyed by an IBinder token and a tag.
 * Each call first updates recipientMap, which groups records per token and watches that token for
 * death. It then adjusts the per-device-type counters in deviceCounts, shows status-bar icons for
 * entries that entered the top three, hides those that left, and saves the top three to
 * SharedPreferences. When a token dies, TokenRecipient passes its records to ConnStatusResetter
 * and refreshes the icons the same way; update and binderDied both hold the
 * ConnStatusProvider.class lock while touching this state.
 */
package com.xiaomi.dist.connstatus.provider;

import android.annotation.SuppressLint;
import android.app.StatusBarManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.continuity.staticmanager.staticadv.MatchPredicate;
import com.xiaomi.dist.virtualcameraprovider.VirtualCameraProvider;

import connstatus.task.ConnStatusIdExtractor;
import connstatus.task.ConnStatusMatcher;
import connstatus.task.ConnStatusPersister;
import connstatus.task.ConnStatusRemover;
import connstatus.task.ConnStatusResetter;
import connstatus.task.PackageChangeReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class ConnStatusProvider extends ContentProvider {
    /**
     * Maps each watched token to its records by tag; TokenRecipient equality follows the binder,
     * so a fresh recipient for the same binder finds the existing map.
     */
    public final HashMap<TokenRecipient, Map<String, ConnStatusInfo>> recipientMap = new HashMap<>();
    /**
     * Counters per device type, ordered by the int key ConnStatusIdExtractor yields; Entry has no
     * equals, so matching and contains checks on these objects compare identity.
     */
    public final PriorityQueue<Entry> deviceCounts =
        new PriorityQueue<>(
            Comparator.comparingInt(new ConnStatusIdExtractor())
        );
    public static final int NONE = 0;
    public StatusBarManager statusBarManager;
    public SharedPreferences prefs;

    @SuppressLint({"WrongConstant", "InlinedApi"})
    @Override
    public final boolean onCreate() {
        Log.d("ConnStatusProvider", "onCreate conn status");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            // A failure to register is only logged and does not stop startup.
            PackageChangeReceiver.register(Objects.requireNonNull(this.getContext()));
        } catch (Exception e) {
            Log.e("ConnStatusProvider", e.getMessage(), e);
        }
        try {
            statusBarManager = (StatusBarManager) getContext().getSystemService("statusbar");
            prefs = getContext().getSharedPreferences("status_bar_prefs", Context.MODE_PRIVATE);
            // Entries saved by an earlier run go to ConnStatusRemover before the store is wiped,
            // while the in-memory counters start empty regardless.
            loadEntries().forEach(new ConnStatusRemover(this));
            // reset all
            prefs.edit()
                .clear()
                .apply();
        } catch (Exception e) {
            // Any failure in this block, including a malformed saved value, makes onCreate report
            // failure.
            Log.e("ConnStatusProvider", e.getMessage(), e);
            return false;
        }
        // start virtual camera provider
        int abilityLevel = 0;
        try {
            // SystemProperties is read by reflection; if the lookup fails, abilityLevel stays 0,
            // which keeps the virtual camera provider off.
            abilityLevel = (Integer)
                    Class.forName("android.os.SystemProperties")
                            .getMethod("getInt", String.class, int.class)
                            .invoke(null, "ro.vendor.dynamiccamera.ability_level", 0);
        } catch (Exception e) {
            Log.d("tag", "get getSystemProperty", e);
        }
        boolean supportVirtualCameraProvider = false;
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader != null) {
            try {
                // loadClass throws rather than returning null when the class is missing, so the
                // flag is true exactly when the class loads.
                Class<?> virtualCameraProvider = classLoader.loadClass("vendor.xiaomi.hardware.camera.synthetic.IVirtualCameraProvider");
                supportVirtualCameraProvider = virtualCameraProvider != null;
            } catch (ClassNotFoundException e) {
                Log.e("ConnStatusProvider", "IVirtualCameraProvider not found", e);
            }
        }

        if (abilityLevel >= 2 && supportVirtualCameraProvider) {
            Log.e("ConnStatusProvider", "dynamic camera's ability level is >= 2 : " + abilityLevel);
            new VirtualCameraProvider(getContext());
        } else {
            Log.e("ConnStatusProvider", "dynamic camera's ability level is : " + abilityLevel + ", supportVirtualCameraProvider : " + supportVirtualCameraProvider);
        }
        // end start virtual camera provider
        return true;
    }

    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable Bundle extras) {
        // Missing values, or setup that left the status bar manager or prefs unset, yield 0 with
        // no state change.
        if (values == null || statusBarManager == null || prefs == null) {
            return 0;
        }

        int result = 0;
        // This is the same lock TokenRecipient.binderDied takes, so a dying token cannot
        // interleave with an update.
        synchronized (ConnStatusProvider.class) {
            try {
                // A missing required key, or null extras, throws here; the catch turns that into a
                // return of 0 with nothing changed.
                ConnStatusInfo info = new ConnStatusInfo(values, extras);
                Log.d("ConnStatusProvider", "ConnStatusInfo: " + info);
                // If updateStatus throws (unknown tag on removal, duplicate tag on add, any other
                // status), the device count is not touched and 0 is returned.
                updateStatus(info);
                // The snapshot is taken before the count changes so that refreshIcons can compare
                // the old top three with the new.
                List<Entry> oldTopEntries = topEntries();
                updateDeviceCount(info);
                // This is set before refreshIcons, so a failure while refreshing still returns 1
                // once the counts have changed.
                result = 1;
                refreshIcons(topEntries(), oldTopEntries);
            } catch (Exception e) {
                Log.e("ConnStatusProvider", e.getMessage(), e);
            }
        }
        return result;
    }

    public final void updateStatus(@NonNull ConnStatusInfo info) {
        // Without a token no record is kept, but update still goes on to change the device count.
        if (info.token == null) {
            return;
        }

        Optional<TokenRecipient> recipientOptional =
            recipientMap.keySet().stream()
                .filter(new MatchPredicate(info, 2))
                .findFirst();
        if (recipientOptional.isPresent()) {
            TokenRecipient recipient = recipientOptional.get();
            Map<String, ConnStatusInfo> infoMap = recipientMap.get(recipient);

            // Status 0 removes the tag, which must exist; when the token has no records left,
            // dispose drops it from recipientMap and stops watching for its death.
            if (info.status == 0) {
                if (!infoMap.containsKey(info.tag)) {
                    throw new IllegalArgumentException("not found conn status info");
                }

                infoMap.remove(info.tag);
                if (infoMap.isEmpty()) {
                    recipient.dispose();
                }
            } else if (info.status == 1) {
                if (!infoMap.containsKey(info.tag)) {
                    infoMap.put(info.tag, info);
                } else {
                    throw new IllegalArgumentException("conn status info has exists");
                }
            } else {
                throw new IllegalArgumentException("invalid conn status");
            }
        } else {
            // An unknown token can only be added with status 1; the map is stored before
            // linkToDeath and removed again if linking fails, e.g. when the binder is already
            // dead, with the RemoteException rethrown unchecked.
            if (info.status == 1) {
                TokenRecipient recipient = new TokenRecipient(info.token);
                Map<String, ConnStatusInfo> infoMap;
                try {
                    recipientMap.put(recipient, Collections.synchronizedMap(new HashMap<>(4)));
                    info.token.linkToDeath(recipient, 0);
                } catch (RemoteException e) {
                    recipientMap.remove(recipient);
                    throw new RuntimeException(e);
                }
                infoMap = recipientMap.get(recipient);
                infoMap.put(info.tag, info);
            } else {
                throw new IllegalArgumentException("invalid conn status");
            }
        }
    }

    public final void updateDeviceCount(@NonNull ConnStatusInfo info) {
        Optional<Entry> entryOptional =
            deviceCounts.stream()
                .filter(new ConnStatusMatcher(info))
                .findFirst();
        if (entryOptional.isPresent()) {
            Entry entry = entryOptional.get();
            // Status 1 adds one and any other status subtracts one; at zero the entry leaves the
            // queue, e.g. count 1 with status 0 becomes 0 and is removed.
            entry.count += info.status == 1 ? 1 : -1;
            if (entry.count == 0) {
                deviceCounts.remove(entry);
            }
        } else {
            // A first sighting starts at count 1 whatever the status, and the entry takes
            // deviceTypeName as its name.
            deviceCounts.offer(new Entry(info.deviceType, info.deviceTypeName, 1));
        }
    }

    /**
     * setIconVisibility is looked up by reflection on every call, and any failure, including a
     * null statusBarManager, is silently swallowed.
     */
    public final void setIconVisible(@NonNull String deviceName, boolean visible) {
        try {
            Method method =
                StatusBarManager.class.getMethod(
                    "setIconVisibility", String.class, boolean.class);
            method.invoke(statusBarManager, deviceName, visible);
        } catch (Exception ignore) {
        }
    }

    /**
     * Because contains compares identity, an entry counts as unchanged only if the same object is
     * in both lists; e.g. old [A, B, C] and new [A, B, D] shows D and hides C.
     */
    public final void refreshIcons(@NonNull List<Entry> currentEntries, @NonNull List<Entry> oldEntries) {
        for (Entry entry : currentEntries) {
            if (!oldEntries.contains(entry)) {
                setIconVisible(entry.deviceName, true);
            }
        }
        for (Entry entry : oldEntries) {
            if (!currentEntries.contains(entry)) {
                setIconVisible(entry.deviceName, false);
            }
        }

        // The store is wiped and rewritten so it holds only the current top entries, which
        // loadEntries reads back on the next start.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
        currentEntries.forEach(new ConnStatusPersister(editor));
        editor.apply();
    }

    @NonNull
    public final CopyOnWriteArrayList<Entry> loadEntries() {
        CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<>();
        Map<String, ?> allEntries = prefs.getAll();
        if (allEntries == null || allEntries.isEmpty()) {
            return entries;
        }

        for (Map.Entry<String, ?> item : allEntries.entrySet()) {
            // Keys are ignored, and each value is parsed as "deviceType,deviceName,count", e.g.
            // "3,phone,2" gives Entry(3, "phone", 2); a non-string value or too few fields throws.
            String[] s = ((String) item.getValue()).split(",");
            entries.add(
                new Entry(
                    Integer.parseInt(s[0]),
                    s[1],
                    Integer.parseInt(s[2])
                )
            );
        }
        return entries;
    }

    @NonNull
    public final List<Entry> topEntries() {
        if (deviceCounts.isEmpty()) {
            return new ArrayList<>();
        }
        List<Entry> list = new ArrayList<>(deviceCounts);
        // a queue's iteration order is not its priority order
        list.sort(deviceCounts.comparator());
        // Returns at most three entries, smallest comparator key first; the list is a fresh copy,
        // but its Entry objects are the live ones from the queue.
        return list.subList(0, Math.min(3, list.size()));
    }

    public static final class Entry {
        @NonNull
        public final Integer deviceType;
        @NonNull
        public final String deviceName;
        /**
         * Changed in place by updateDeviceCount, so the same object stays in deviceCounts and in
         * earlier topEntries snapshots.
         */
        @NonNull
        public Integer count;

        public Entry(@NonNull Integer deviceType, @NonNull String deviceName, @NonNull Integer count) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.count = count;
        }
    }

    public static final class ConnStatusInfo {
        @NonNull
        public final String deviceId;
        @NonNull
        public final String deviceName;
        @NonNull
        public final Integer deviceType;
        @NonNull
        public final String deviceTypeName;
        public Integer status;
        @NonNull
        public final String tag;
        public final IBinder token;

        /**
         * Every value key is required and throws NullPointerException when absent; only the token
         * may be missing, and updateStatus then skips tracking.
         */
        public ConnStatusInfo(@NonNull ContentValues values, @NonNull Bundle extras) {
            deviceId = Objects.requireNonNull(values.getAsString("device_id"));
            deviceName = Objects.requireNonNull(values.getAsString("device_name"));
            deviceType = Objects.requireNonNull(values.getAsInteger("device_type"));
            deviceTypeName = Objects.requireNonNull(values.getAsString("device_type_name"));
            status = Objects.requireNonNull(values.getAsInteger("status"));
            tag = Objects.requireNonNull(values.getAsString("tag"));
            token = extras.getBinder("token");
        }

        @NonNull
        @Override
        public final String toString() {
            return "ConnStatusInfo{" +
                    "mDeviceId='" + deviceId + '\'' +
                    ", mDeviceName='" + deviceName + '\'' +
                    ", mDeviceType=" + deviceType +
                    ", mDeviceTypeName='" + deviceTypeName + '\'' +
                    ", mStatus=" + status +
                    ", mTag='" + tag + '\'' +
                    ", mToken=" + token +
                    '}';
        }
    }

    /**
     * Watches one token for death; equals and hashCode follow the binder, so it can serve as the
     * recipientMap key.
     */
    public final class TokenRecipient implements IBinder.DeathRecipient {
        @NonNull
        public final IBinder binder;
        public final ConnStatusProvider outer = ConnStatusProvider.this;

        public TokenRecipient(@NonNull IBinder binder) {
            this.binder = binder;
            Objects.requireNonNull(this.binder);
        }

        @Override
        public final void binderDied() {
            // Does nothing if the token has no stored records; otherwise it passes each record to
            // ConnStatusResetter, redraws icons against the earlier top three and forgets the
            // token.
            synchronized (ConnStatusProvider.class) {
                Map<String, ConnStatusInfo> map = recipientMap.get(this);
                if (map != null && !map.isEmpty()) {
                    List<Entry> oldTopEntries = topEntries();
                    map.values().forEach(new ConnStatusResetter(this));
                    refreshIcons(topEntries(), oldTopEntries);
                    dispose();
                }
            }
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || TokenRecipient.class != o.getClass()) {
                return false;
            }

            TokenRecipient recipient = (TokenRecipient) o;
            return binder.equals(recipient.binder);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(binder);
        }

        /**
         * Removes the mapping before unlinking and swallows any failure, so calling it on a token
         * that is already dead or already removed does not throw.
         */
        public void dispose() {
            try {
                recipientMap.remove(this);
                binder.unlinkToDeath(this, 0);
            } catch (Exception ignore) {
            }
        }
    }
}

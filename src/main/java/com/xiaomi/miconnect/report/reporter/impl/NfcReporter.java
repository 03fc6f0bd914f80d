/*
 * Reports NFC discovery events through BaseReporter under the event name "nfcDiscovered".
 * trackNfcDiscovered logs its arguments, obtains an event builder, fills in the three keys that
 * getRequiredKeys lists and commits it; commit adds a version tag before handing off to track. The
 * default device metadata and the required key set are rebuilt as new unmodifiable collections on
 * each call. One shared instance with type id 5 is created lazily through InstanceHolder.
 */
package com.xiaomi.miconnect.report.reporter.impl;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;


import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.ble3.ArrayUtil;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import com.xiaomi.miconnect.report.reporter.BaseReporter;

public final class NfcReporter extends BaseReporter {
    /**
     * Holder idiom: the JVM creates INSTANCE only when InstanceHolder is first touched, and class
     * initialisation makes sure that happens once.
     */
    public static final class InstanceHolder {
        public static final NfcReporter INSTANCE = new NfcReporter(ArrayUtil.getContext(), 5);
    }

    public static final class NfcReporterBuilder extends BaseReporter.Event<NfcReporter, NfcReporterBuilder> {
        public NfcReporterBuilder(BaseReporter reporter) {
            super(reporter);
        }

        @NonNull
        public final void commit() {
            // Adds the pver/v2 pair on every commit, so each tracked event carries it alongside
            // the metadata the caller supplied.
            putMetadata("v2", "pver");
            super.track();
        }
    }

    @Override
    public final Object get() {
        return new NfcReporterBuilder(this);
    }

    @Override
    @NonNull
    public final String getEventName() {
        return "nfcDiscovered";
    }

    @Override
    @NonNull
    public final Map<String, Object> getDefaultMetadata() {
        Map.Entry[] entries = {new AbstractMap.SimpleEntry<>("os_platform", "android"),
                new AbstractMap.SimpleEntry<>("mdt", DeviceConstants.deviceType), new AbstractMap.SimpleEntry<>("deviceName", Build.PRODUCT)};
        // null keys/values and duplicate keys are rejected
        HashMap map = new HashMap<>(3);
        for (int i = 0; i < 3; i++) {
            Map.Entry entry = entries[i];
            Object key = entry.getKey();
            Objects.requireNonNull(key);
            Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (map.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    @Override
    @NonNull
    public final Set<String> getRequiredKeys() {
        // These names match the keys that trackNfcDiscovered fills in; a repeated name would
        // throw.
        Object[] keys = {"action", "protocolType", "idm_dvtype"};
        HashSet set = new HashSet<>(3);
        for (int i = 0; i < 3; i++) {
            Object key = keys[i];
            Objects.requireNonNull(key);
            if (!set.add(key)) {
                throw new IllegalArgumentException("duplicate element: " + key);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    public final void trackNfcDiscovered(int protocol, String action, String deviceType) {
        Logger2.logFormatted("NfcReporter", "trackNfcDiscovered protocol = %d, action = %s, deviceType = %s", protocol, action, deviceType);
        // The cast succeeds only if obtainEvent returns an NfcReporterBuilder, such as the one
        // get() creates.
        NfcReporterBuilder builder = (NfcReporterBuilder) obtainEvent();
        builder.putMetadata(protocol, "protocolType");
        builder.putMetadata(action, "action");
        builder.putMetadata(deviceType, "idm_dvtype");
        builder.commit();
    }

    public NfcReporter(Context context, int typeId) {
        super(context, typeId);
    }
}

package com.xiaomi.notification;

import android.os.Bundle;
import android.os.Parcelable;

/** Reads from the notification's extras bundles. */
public final class BundleUtils {
    /** The Parcelable under key, or null when it is absent. */
    public static Parcelable getParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }
}

package app.utils;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Holds a shared instance of this class.
 */
@KeepForSdk
public final class InstanceHolder {
    public static final InstanceHolder INSTANCE = new InstanceHolder();
}

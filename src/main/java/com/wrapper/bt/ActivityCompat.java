package com.wrapper.bt;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ActivityCompat {
    /**
     * Checks whether the calling process has been granted a particular permission.
     *
     * @param context    The context used to check the permission
     * @param permission The name of the permission being checked
     * @return the result of {@link Context#checkPermission(String, int, int)} for the current pid and uid
     */
    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(
                Objects.requireNonNull(permission, "permission must be non-null"), Process.myPid(), Process.myUid());
    }
}

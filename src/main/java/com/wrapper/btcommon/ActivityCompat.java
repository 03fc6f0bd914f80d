/*
 * Reports whether the current process, by its own pid and uid, holds a permission, returning
 * Context.checkPermission's result, where 0 means granted.
 */
package com.wrapper.btcommon;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ActivityCompat {
    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        Objects.requireNonNull(permission, "permission must be non-null");
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}

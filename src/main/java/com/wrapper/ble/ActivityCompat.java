/*
 * Checks whether this process holds a permission by passing its own pid and uid to
 * Context.checkPermission and returning that call's PERMISSION_GRANTED or PERMISSION_DENIED
 * result.
 */
package com.wrapper.ble;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ActivityCompat {
    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        Objects.requireNonNull(permission, "permission must be non-null");
        int myUid = Process.myUid();
        int result = context.checkPermission(permission, Process.myPid(), myUid);
        return result;
    }
}

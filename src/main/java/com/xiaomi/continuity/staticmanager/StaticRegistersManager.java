/*
 * Tracks the statically registered service components and switches NetworkingService between a
 * foreground start and an ordinary start as that set changes. add switches the service to
 * foreground when the first component arrives, and remove switches it back once the set is empty.
 * Both hold the list's lock, so the emptiness check and the mode change happen together.
 * isResidentEnable remembers the last requested mode, so repeated requests are dropped.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.networking.service.NetworkingService;
import com.xiaomi.onetrack.LogUtils;

import java.util.ArrayList;
import java.util.List;

class StaticRegistersManager {
    private static final String TAG = "lyra-net-StaticRegistersManager";

    /**
     * Guarded by its own monitor. It may hold duplicate ComponentNames, since add does not check
     * for existing entries.
     */
    private final List<ComponentName> mStaticRegisters = new ArrayList<>();

    @NonNull
    private Context mContext;

    private boolean isResidentEnable = false;

    public StaticRegistersManager(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * 设置是否打开常驻服务
     *
     * @param enable boolean
     */
    private void setResidentEnable(boolean enable) {
        // Same-state requests are logged and ignored, so the service is started once per
        // transition. The flag starts false, so a remove on an empty list only logs.
        if (isResidentEnable == enable) {
            Log.e(TAG, "setResidentEnable, state repeated: " + isResidentEnable);
            return;
        }
        isResidentEnable = enable;
        Intent intent = new Intent(mContext, NetworkingService.class);
        intent.putExtra("isForegroundService", enable);
        // Both branches start the same NetworkingService with the isForegroundService extra; only
        // enabling uses startForegroundService.
        if (enable) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
    }

    /**
     * 添加包信息
     *
     * @param packageName
     * @param serviceClass
     */
    public void add(@NonNull String packageName, @NonNull String serviceClass) {
        Log.i(TAG, LogUtils.concatStrings("add: ", packageName, ", ", serviceClass));
        synchronized (mStaticRegisters) {
            // Checked before the add, so only the change from no entries to one turns resident
            // mode on.
            if (mStaticRegisters.isEmpty()) {
                setResidentEnable(true);
            }
            ComponentName info = new ComponentName(packageName, serviceClass);
            mStaticRegisters.add(info);
        }
    }

    /**
     * 删除包信息
     *
     * @param packageName
     * @param serviceClass
     */
    public void remove(@NonNull String packageName, String serviceClass) {
        Log.i(TAG, LogUtils.concatStrings("remove: ", packageName, ", ", serviceClass));
        synchronized (mStaticRegisters) {
            // A null or empty class name removes every entry of the package. Otherwise both
            // package and class must match, and all matching duplicates are removed at once.
            if (TextUtils.isEmpty(serviceClass)) {
                mStaticRegisters.removeIf(info -> {
                    if (Utils.strEqualsNotNull(info.getPackageName(), packageName)) {
                        return true;
                    }
                    return false;
                });
            } else {
                mStaticRegisters.removeIf(info ->
                        Utils.strEqualsNotNull(info.getPackageName(), packageName)
                                && Utils.strEqualsNotNull(info.getClassName(), serviceClass));
            }
            if (mStaticRegisters.isEmpty()) {
                setResidentEnable(false);
            }
        }
    }
}

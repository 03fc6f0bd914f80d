package com.xiaomi.continuity.staticmanager;

import android.content.pm.ServiceInfo;
import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;

/**
 * One parser of third-party apps' static config: ServiceAppsCompat hands it the package events of
 * the services that declare its action.
 */
public abstract class StaticConfigProcess {
    private final String mName;
    private final String mAction;

    public StaticConfigProcess(String name, String action) {
        mName = name;
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    public abstract void onPackageLoaded(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable);

    public abstract void onPackageAdded(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable);

    public abstract void onPackageChanged(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable);

    public abstract void onPackageRemoved(String packageName);

    /** Called once a scan of all packages or a change has been handed out. */
    public void onPackageChangedOrLoadedEnd() {
    }

    public void dump(@NonNull PrintWriter writer, @Nullable String[] args) {
        writer.println(mName + ": " + mAction);
    }
}

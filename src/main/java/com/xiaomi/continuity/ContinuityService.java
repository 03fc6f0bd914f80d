/*
 * Base class for sub-services hosted by ContinuityServiceManagerService. Its start, stop and dump
 * hooks do nothing by default, and publishBinderService registers a binder by name in the shared
 * manager, replacing any binder already held under that name.
 */
package com.xiaomi.continuity;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class ContinuityService {

    protected final Context mContext;
    protected final ContinuityServiceManagerImpl mServiceManager;
    protected final String TAG = "ContinuityService";

    public ContinuityService(ContinuityServiceManagerImpl service, Context context) {
        mServiceManager = service;
        mContext = context;
    }

    public void onStart() { }

    public void onStop() { }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) { }

    @NonNull
    public final Context getContext() {
        return mContext;
    }

    public void publishBinderService(String name, IBinder service) {
        mServiceManager.addService(name, service);
    }

}

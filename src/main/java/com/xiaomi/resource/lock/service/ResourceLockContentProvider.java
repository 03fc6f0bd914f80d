package com.xiaomi.resource.lock.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.util.ResourceLockRunnable;
import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resource.lock.common.Call;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.resourcelock.CallBundleHelper;
import app.resourcelock.DeathRecipientHandler;
import app.resourcelock.ResourceLockManager;
import resource.lock.LockTask;
import resourcelock.NotifyTask;
import resourcelock.ReleaseTask;
import resourcelock.ResourceTask;
import resourcelock.UpdateRulesTask;

/**
 * content://com.xiaomi.resource.lock: apps take ("allocate", or "require" to be answered also
 * through a require_result notify) and give back ("release") resource locks through call(), with
 * the Call under "resource_call". A caller's binder, when it sends one, is watched so that its
 * locks are released when it dies. Rules load once, off the main thread; "update_rules" replaces
 * them with the newer "biz_rules" and "resource_rules" of the extras.
 */
public final class ResourceLockContentProvider extends ContentProvider {
    public Context context;
    public final Map<String, BinderHolder> binderHolders = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        context = getContext();
        new Thread(new ResourceLockRunnable(this, 2), "ResourceLockInit").start();
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (extras == null) {
            return null;
        }
        if ("update_rules".equals(method)) {
            UpdateRulesTask task = new UpdateRulesTask();
            task.context = context;
            task.extras = extras;
            task.execute();
            return new Bundle();
        }
        extras.setClassLoader(Call.class.getClassLoader());
        Call call = (Call) CallBundleHelper.getCall(extras);
        if (call == null) {
            return null;
        }
        Bundle out = new Bundle();
        if ("allocate".equals(method) || "require".equals(method)) {
            ResourceTask task = "allocate".equals(method) ? new LockTask(context, call) : new NotifyTask(context, call);
            AllocationResult result = (AllocationResult) task.execute();
            watch(call, extras.getBinder("resource_binder"));
            for (Map.Entry<String, Object> e : ResourceLockManager.buildResultParams(call, result).entrySet()) {
                out.putSerializable(e.getKey(), (Serializable) e.getValue());
            }
        } else if ("release".equals(method)) {
            BinderHolder holder = binderHolders.remove(call.bizId);
            if (holder != null) {
                holder.binder.unlinkToDeath(holder.deathRecipient, 0);
            }
            new ReleaseTask(context, call).execute();
        }
        return out;
    }

    private void watch(Call call, IBinder binder) {
        if (binder == null) {
            return;
        }
        DeathRecipientHandler handler = new DeathRecipientHandler(this, call, call.bizId);
        try {
            binder.linkToDeath(handler, 0);
            BinderHolder previous = binderHolders.put(call.bizId, new BinderHolder(binder, handler));
            if (previous != null && TextUtils.equals(
                    ((DeathRecipientHandler) previous.deathRecipient).call.remoteDeviceId, call.remoteDeviceId)) {
                previous.binder.unlinkToDeath(previous.deathRecipient, 0);
            }
        } catch (RemoteException e) {
            handler.binderDied();
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static final class BinderHolder {
        public final IBinder binder;
        public final IBinder.DeathRecipient deathRecipient;

        public BinderHolder(IBinder binder, IBinder.DeathRecipient deathRecipient) {
            this.binder = binder;
            this.deathRecipient = deathRecipient;
        }
    }
}

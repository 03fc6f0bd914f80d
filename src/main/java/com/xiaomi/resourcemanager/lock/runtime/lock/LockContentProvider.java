package com.xiaomi.resourcemanager.lock.runtime.lock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.resourcemanager.lock.base.utils.ReplyHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dispatch.ResourceHandler;

/**
 * The lock provider (LockContract): insert asks for a lock, delete releases or transfers it, update
 * rejects a request, call "query" reads the holder and call "reply" answers a tick or an
 * ask_for_lock. The caller's identity and tag come as the URI's "idy" and "tag" parameters. Each
 * request goes to the handler of its scope and name (the P2P lock of "local-device").
 */
public final class LockContentProvider extends ContentProvider {
    private final ReplyHelper replyHelper = new ReplyHelper();
    private final Map<String, ResourceHandler> handlers = new ConcurrentHashMap<>();
    public P2PStatusManager p2pStatusManager;

    @Override
    public boolean onCreate() {
        handlers.put("local-device/P2P", new ResourceProvider(getContext(), replyHelper));
        p2pStatusManager = new P2PStatusManager(getContext());
        p2pStatusManager.startP2PStatusListening(null);
        return true;
    }

    /** Registers the callback for P2P status changes and tells it the current status. */
    public static void handleP2PStatusCallback(LockContentProvider provider, P2PStatusCallback callback) {
        provider.p2pStatusManager.registerP2PStatusCallback(callback);
        notifyStatusCallback(provider, callback);
    }

    public static void notifyStatusCallback(LockContentProvider provider, P2PStatusCallback callback) {
        if (provider.p2pStatusManager.isConnected()) {
            callback.onP2PConnected();
        } else {
            callback.onP2PDisconnected();
        }
    }

    private ResourceHandler handlerOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        ResourceHandler handler = segments.size() < 3 ? null : handlers.get(segments.get(1) + "/" + segments.get(2));
        return handler != null && handler.isIntercept() ? handler : null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        ResourceHandler handler = handlerOf(uri);
        if (handler != null) {
            handler.insert(uri, uri.getQueryParameter("idy"), uri.getQueryParameter("tag"));
        }
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        ResourceHandler handler = handlerOf(uri);
        if (handler == null) {
            return 0;
        }
        handler.delete(uri, uri.getQueryParameter("idy"), uri.getQueryParameter("tag"));
        return 1;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        ResourceHandler handler = handlerOf(uri);
        if (handler == null) {
            return 0;
        }
        handler.update(uri, uri.getQueryParameter("idy"), uri.getQueryParameter("tag"));
        return 1;
    }

    /** "query": arg is the lock URI, the holder comes back; "reply": arg is the reply id, extras the answer. */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if ("reply".equals(method) && arg != null) {
            replyHelper.reply(arg, extras == null ? new Bundle() : extras);
            return null;
        }
        if ("query".equals(method) && arg != null) {
            ResourceHandler handler = handlerOf(Uri.parse(arg));
            return handler == null ? null : handler.query();
        }
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}

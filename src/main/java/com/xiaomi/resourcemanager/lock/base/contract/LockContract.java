package com.xiaomi.resourcemanager.lock.base.contract;

import android.net.Uri;

/**
 * URIs of the lock provider: content://AUTHORITY/KIND/scope/name, where KIND is lock (requests and
 * their events), tick (holder liveness checks) or status (lock holder changes).
 */
public final class LockContract {
    public static final String AUTHORITY = "com.xiaomi.resourcemanager.lock";

    public static final class Matcher {
        public static Uri getLockUri(String scope, String name) {
            return build("lock", scope, name);
        }

        public static Uri getTickUri(String scope, String name) {
            return build("tick", scope, name);
        }

        public static Uri getLockStatusChangeUri(String scope, String name) {
            return build("status", scope, name);
        }

        private static Uri build(String kind, String scope, String name) {
            return new Uri.Builder().scheme("content").authority(AUTHORITY)
                    .appendPath(kind).appendPath(scope).appendPath(name).build();
        }
    }
}

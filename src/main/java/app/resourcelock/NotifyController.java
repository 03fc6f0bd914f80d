/*
 * Builds a content URI from a biz id and a resource type and passes it to
 * ContentResolver.notifyChange, so observers of that URI learn that the biz id's resources were
 * released.
 */
package app.resourcelock;

import static app.resourcelock.ResourceLockLog.debug;

import android.content.Context;
import android.net.Uri;

/**
 * 通过 ContentResolver 发送资源释放的通知
 */
public final class NotifyController {

    // 通知指定 biz_id 的资源已被释放
    public static void sendReleaseNotification(Context context, String bizId, String type) {
        debug("NotifyController", "sendReleaseResult: bizId: " + bizId);
        // For example, biz id b1 and type t1 yield path notify/on_release_resource with query
        // biz_id=b1 and resource_type=t1.
        Uri uri = Uri.parse("content://com.xiaomi.resource.lock").buildUpon()
                .appendPath("notify")
                .appendPath("on_release_resource")
                .appendQueryParameter("biz_id", bizId)
                .appendQueryParameter("resource_type", type)
                .build();
        debug("NotifyController", "sendNotification: uri: " + uri);
        context.getContentResolver().notifyChange(uri, null, 32768);
    }
}

package app.resourcelock;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.resource.lock.common.Call;

/**
 * 从 Bundle 提取 Call 等对象的辅助工具
 */
public final class CallBundleHelper {

    /**
     * 从 Bundle 提取 Call 申请参数
     *
     * @param bundle 调用方传递的 Bundle
     * @return Call
     */
    @Nullable
    public static Object getCall(@NonNull Bundle bundle) {
        // Null when the key is absent or holds another type; this typed overload needs API 33 or
        // later.
        return bundle.getParcelable("resource_call", Call.class);
    }
}

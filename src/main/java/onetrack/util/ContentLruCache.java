/*
 * Caches file contents keyed by file name, weighing each entry by its character count so the cache
 * limit is a total length of text.
 */
package onetrack.util;

import android.text.TextUtils;
import android.util.LruCache;

public final class ContentLruCache extends LruCache<String, FileUtil.CacheEntry> {

    public ContentLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(String fileName, FileUtil.CacheEntry cacheEntry) {
        if (cacheEntry == null || TextUtils.isEmpty(cacheEntry.content)) {
            return 0;
        } else {
            return cacheEntry.content.length();
        }
    }
}

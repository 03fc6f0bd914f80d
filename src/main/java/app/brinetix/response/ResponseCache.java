/*
 * Static cache of integer values keyed by long, each expiring 360 seconds after its last put;
 * getCode returns the stored value plus the whole seconds elapsed, or -1.
 */
package app.brinetix.response;

import java.util.HashMap;

public final class ResponseCache {
    public static final HashMap<Long, CacheEntry> cache;
    public static final int cacheTtlSeconds;

    static {
        cache = new HashMap();
        cacheTtlSeconds=360;
    }

    /**
     * E.g. put(100, 7), then getCode(7) 30.9 s later gives 100 + 30 = 130; after 361 s, or for an
     * unknown key, it gives -1.
     */
    public static int getCode(long l) {
        int i = -1;
        if (cache.get(Long.valueOf(l)) == null) {
            return i;
        } else {
            CacheEntry get=cache.get(Long.valueOf(l));
            int currentTimeStamp = (int) ((System.currentTimeMillis() - get.timeStamp) / 1000);
            if (currentTimeStamp > cacheTtlSeconds) {
                return i;
            } else {
                return get.value + currentTimeStamp;
            }
        }
    }

    public static void put(int i, long l) {
        // An existing entry is reused, so another put for the same key overwrites the value and
        // restarts its age.
        CacheEntry cacheEntry = null == cache.get(Long.valueOf(l)) ? new CacheEntry() : cache.get(Long.valueOf(l));
        cacheEntry.value = i;
        cacheEntry.timeStamp = System.currentTimeMillis();
        cache.put(Long.valueOf(l), cacheEntry);
    }

    public static final class CacheEntry {
        public int value=0;
        public long timeStamp=0L;
    }
}

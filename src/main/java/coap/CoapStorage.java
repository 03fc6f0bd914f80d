/*
 * Holds process-wide concurrent maps for CoAP callbacks, with one shared instance through
 * StorageHolder. resourceCounts keeps a reference count per named resource: addNamedResource
 * raises it, and removeNamedResource lowers it and reports true only when the last reference goes.
 * deriveCallbackContext looks up the listener and governor saved for a source port. It then builds
 * a fresh CallbackContext whose endpoint discovery type follows the governor's mode.
 */
package coap;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnFlags;
import text.StringFormatter;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CoapStorage {
    /**
     * Bundles a listener with its own attribute and endpoint; all three fields are final once
     * built.
     */
    public static final class CallbackContext {
        @NonNull
        public final AttrListener callback;
        @NonNull
        public final ConnectionInfo2 attribute;
        @NonNull
        public final EndPoint endPoint;

        /**
         * Every context gets a new ConnectionInfo2 for uuid and a new EndPoint of the given discovery
         * type, so nothing is shared between contexts.
         */
        public CallbackContext(AttrListener callback, UUID uuid, AppDiscTypeEnum appDiscTypeEnum) {
            this.attribute = new ConnectionInfo2(uuid);
            this.endPoint = new EndPoint(appDiscTypeEnum);
            this.callback = callback;
        }
    }

    private static final String TAG = "CoapStorage";

    public final ConcurrentHashMap sessions;
    public final ConcurrentHashMap endpoints;
    public final ConcurrentHashMap listeners;
    public final ConcurrentHashMap pending;
    public final ConcurrentHashMap resourceCounts;//(String, Integer) : reference counts of named resources
    public final ConcurrentHashMap contextCache;//(String, ContextEntry) : contexts keyed by source port

    public CoapStorage() {
        this.sessions = new ConcurrentHashMap<>();
        this.endpoints = new ConcurrentHashMap<>();
        this.listeners = new ConcurrentHashMap<>();
        this.pending = new ConcurrentHashMap<>();
        this.resourceCounts = new ConcurrentHashMap<>();
        this.contextCache = new ConcurrentHashMap<>();
    }

    public static final class StorageHolder {
        public static final CoapStorage instance = new CoapStorage();
    }

    /**
     * A mutable pair stored in contextCache under the source port as a decimal string.
     * deriveCallbackContext reads both fields and calls getMode() on governor, so governor must be
     * set.
     */
    public static final class ContextEntry {
        public AttrListener callback;
        public IGovernor governor;
    }

    /**
     * The method is synchronized so that the read and the put below form one step.
     * ConcurrentHashMap alone would let two concurrent adds read the same count and lose one
     * increment.
     */
    public final synchronized void addNamedResource(String key) {
        Integer n = (Integer) this.resourceCounts.get(key);
        if (n == null) {
            this.resourceCounts.put(key, 1);
        } else {
            this.resourceCounts.put(key, n + 1);
        }
    }

    public final CallbackContext deriveCallbackContext(UUID uuid, int srcPort) {
        Logger2.debug(TAG, "deriveCallbackContext uuid %s, src port %d", uuid, srcPort);
        // Keys are String.valueOf(srcPort), so port 5683 looks up "5683". A missing entry returns
        // null, which callers must handle.
        ContextEntry entry = (ContextEntry) this.contextCache.get(String.valueOf(srcPort));
        if (entry == null) {
            Logger2.error(TAG, StringFormatter.format(srcPort, "context cache = null! src port = "));
            return null;
        } else {
            AttrListener callback = entry.callback;
            IGovernor governor = entry.governor;
            // Governor mode 2 is used as the discovery type unchanged. Any other mode is replaced
            // by ConnFlags.flagMode (the invite app discovery type).
            int appDiscType = governor.getMode();
            // Examples: mode 2 gives type 2; mode 1 with flagMode 8 gives type 8; mode 1 with
            // flagMode 0 gives type 16.
            if (appDiscType != 2) {
                appDiscType = ConnFlags.flagMode;
                Logger2.warning(TAG, StringFormatter.format(appDiscType, "InviteAppDiscType:"));
                // no invite type set: fall back to type 16
                if (appDiscType == 0) {
                    appDiscType = 16;
                }
            }

            CallbackContext context = new CallbackContext(callback, uuid, AppDiscTypeEnum.valueOf(appDiscType));
            EndPoint endPoint = context.endPoint;
            // The governor from the cached entry is attached to the freshly built endpoint before
            // the context is returned.
            endPoint.setGovernor(governor);
            return context;
        }
    }

    public final synchronized boolean removeNamedResource(String key) {
        Logger2.debug(TAG, "removeNamedResource %s", key);
        Integer n = (Integer) this.resourceCounts.get(key);
        boolean canDelete;
        // Worked count: two adds give 2. The first remove stores 1 and returns false. The second
        // remove deletes the key and returns true, and a further remove finds null and returns
        // false.
        if (n == null) {
            canDelete = false;
        } else if (n == 1) {
            Logger2.debug(TAG, "Can remove resource %s", key);
            this.resourceCounts.remove(key);
            canDelete = true;
        } else {
            this.resourceCounts.put(key, n - 1);
            canDelete = false;
        }

        return canDelete;
    }

}

/*
 * Translates between legacy tag and package-name lock requests and calls on the P2P channel
 * resource. queryLock asks P2PLockClient for the current holder of "res:channel_p2p" and turns its
 * bizId into a legacy tag. releaseLock builds a P2PCall through buildP2PCall and hands it to the
 * same client. channelAliases is static and shared by every instance, and only the constructor
 * fills it, so buildP2PCall finds aliases only after at least one LegacyAdapter exists.
 */
package legacy.lock.adapter;

import app.resourcelock.ResourceLockLog;
import com.xiaomi.resource.lock.bridge.p2plcok.P2PCall;
import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resource.lock.common.Resource;

import java.util.concurrent.ConcurrentHashMap;

import lock.LockResult;

public final class LegacyAdapter {
    public final P2PLockClient bridge;
    /**
     * Maps a legacy caller type to the service name stored on built calls; each constructor call
     * puts the same entries again, overwriting them with identical values.
     */
    public static final ConcurrentHashMap<String, String> channelAliases = new ConcurrentHashMap<>();

    public LegacyAdapter(P2PLockClient bridge) {
        this.bridge = bridge;
        channelAliases.put("mirror", "cast");
        channelAliases.put("easytether", "LyraAccountApService");
        channelAliases.put("mishare", "miLyraShareTransfer");
        channelAliases.put("vtcamera", "");
        channelAliases.put("distributedFile", "DistributedFileServer");
        channelAliases.put("universalClipboard", "universalClipboard");
        channelAliases.put("media_resource", "MediaResourceFileService");
        channelAliases.put("mis", "misauto");
    }

    public final LockResult queryLock() {
        ResourceLockLog.debug("LegacyAdapter", "queryLock: ");
        // A null result means no record of the P2P channel type exists in the pool, and the method
        // returns null without building a LockResult.
        AllocationResult cur = this.bridge.findP2PResource();
        if (cur == null) {
            ResourceLockLog.debug("LegacyAdapter", "queryLock: p2p resource is none holder.");
            return null;
        }
        ResourceLockLog.debug("LegacyAdapter", "queryLock: allocationResult = " + cur.toString());
        String biz = cur.bizId;
        // Prefixes are tested in this order and the first match wins, so "mirror_1" becomes
        // "mirror" and a bizId starting with none of the three prefixes is passed through
        // unchanged.
        if (cur.bizId.startsWith("mirror")) {
            biz = "mirror";
        } else if (cur.bizId.startsWith("cast")) {
            biz = "cast";
        } else if (cur.bizId.startsWith("easytether")) {
            biz = "easytether";
        }
        LockResult result = new LockResult();
        result.tag = biz;
        result.identify = cur.packageName;
        result.source = cur.source;
        return result;
    }

    public final int releaseLock(String tag, String identifier) {
        ResourceLockLog.info("LegacyAdapter", "releaseLock: tag = " + tag + ", packageName = " + identifier);
        // Built with shouldNotify false; the method returns 0 whatever the release does, since
        // releaseCall returns nothing.
        P2PCall call = buildP2PCall(tag, identifier, false);
        this.bridge.releaseCall(call);
        return 0;
    }

    public static P2PCall buildP2PCall(String callerType, String callerName, boolean shouldNotify) {
        // A callerType that is not a key in channelAliases gives a null serviceName.
        String serviceName = channelAliases.get(callerType);
        Resource resource = new Resource("res:channel_p2p");
        P2PCall call = new P2PCall();
        // Apart from the caller fields, every call gets the same values: source 1, a 5000 ms
        // timeout, no remote device id, no listener and no conflict policy rules.
        call.bizId = callerType;
        call.packageName = callerName;
        call.serviceName = serviceName;
        call.source = 1;
        call.requiredResource = resource;
        call.grabConflictPolicyRules = null;
        call.yieldConflictPolicyRules = null;
        call.grabAllConflictPolicyRules = null;
        call.grabNoneConflictPolicyRules = null;
        call.yieldAllConflictPolicyRules = null;
        call.yieldNoneConflictPolicyRules = null;
        call.requestTimeout = 5000L;
        call.remoteDeviceId = "";
        call.listener = null;
        // The timestamp is taken when the call is built, not when it is submitted.
        call.requireTimestamp = System.currentTimeMillis();
        // The shouldNotify argument is stored in hasResolvedConflict.
        call.hasResolvedConflict = shouldNotify;
        return call;
    }
}

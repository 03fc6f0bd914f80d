/*
 * Provides a lazily created singleton and two static helpers. The helpers ask ResManager to
 * release every "lyra_res.link.p2p" resource held by an owner built from a bizId and package name.
 * The per-device helper adds the remote device id as a target parameter when one is given.
 */
package lyra;

import android.text.TextUtils;

import app.resourcelock.ResourceLockLog;
import com.xiaomi.continuity.resmanage.ResManager;
import com.xiaomi.continuity.resmanage.ResOwner;

import java.util.HashMap;

public final class LyraManager {
    /**
     * Volatile so the double-checked creation publishes a fully built instance.
     */
    public static volatile LyraManager instance;

    public static LyraManager getInstance() {
        if (LyraManager.instance == null) {
            synchronized (LyraManager.class) {
                if (LyraManager.instance == null) {
                    LyraManager.instance = new LyraManager();
                }
            }
        }

        return LyraManager.instance;
    }

    /**
     * Release all Lyra resources for a given bizId.
     * 按bizId释放
     *
     * @param bizId       bizId
     * @param packageName packageName
     */
    public static void releaseBizResources(String bizId, String packageName) {
        ResourceLockLog.debug("LyraManager" , "releaseAllLyraResource: bizId=" + bizId + ", packageName=" + packageName);
        // The owner id is the hash of bizId, so a null bizId throws and equal bizIds always map to
        // the same id.
        ResOwner owner = new ResOwner(bizId.hashCode(), bizId, packageName);
        owner.setServiceName(null);
        // The result code is only logged, not returned.
        int releaseResultCode = ResManager.getResManager().releaseAll(
                "lyra_res.link.p2p", owner, new HashMap<>());
        ResourceLockLog.debug("LyraManager" , "releaseAllLyraResource: release result code: " + releaseResultCode);
    }

    /**
     * Call this to release local applications' resources on one remote device.
     * 按端到端释放
     *
     * @param bizId          应用标识
     * @param packageName    应用包名
     * @param remoteDeviceId remote device id
     */
    public static void releaseDeviceResources(
            String bizId, String packageName, String remoteDeviceId) {
        ResourceLockLog.debug(
                "LyraManager",
                "releaseAllLyraResource: bizId="
                        + bizId
                        + ", packageName="
                        + packageName
                        + ", remoteDeviceId="
                        + remoteDeviceId);
        ResOwner owner = new ResOwner(bizId.hashCode(), bizId, packageName);
        owner.setServiceName(null);
        HashMap<String, Object> params = new HashMap<>();
        // A null or empty device id leaves the map empty, making the call the same as
        // releaseBizResources.
        if (!TextUtils.isEmpty(remoteDeviceId)) {
            params.put("res_param:target_device", remoteDeviceId);
        }
        int releaseResultCode = ResManager.getResManager().releaseAll(
                "lyra_res.link.p2p", owner, params);
        ResourceLockLog.debug("LyraManager" , "releaseAllLyraResource: release result code: " + releaseResultCode);
    }

    public interface ApplyCallback {
        /**
         * ResApplyListener passes the manager's error code as subCode.
         */
        void onApplyResult(int subCode, boolean success);
    }
}

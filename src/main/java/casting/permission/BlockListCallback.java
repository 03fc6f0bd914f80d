/*
 * Handles the cloud reply to a block-list update. On success the JSON is parsed against the
 * store's deviceModel and written through the DAO on the GfTableCipher executor, then
 * needReloadBlockList is set. Failures are only logged, at info level for the two known codes and
 * as a warning otherwise.
 */
package casting.permission;

import com.xiaomi.miconnect.security.network.IDMCloudTransfer;

import java.util.ArrayList;

import app.ble3.GfTableCipher;
import app.ble3.Logger2;

public final class BlockListCallback implements IDMCloudTransfer.IDMConfigCallback {
    public final IdmConfigCache2 store;

    public BlockListCallback(IdmConfigCache2 idmConfigCache2) {
        this.store = idmConfigCache2;
    }

    @Override // com.xiaomi.miconnect.security.network.IDMCloudTransfer.IDMConfigCallback
    public final void onSuccess(final String json) {
        GfTableCipher.getInstance().execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ArrayList parseBlockList = SecurityUtils.getBlockListByStr(json, store.deviceModel);
                if (parseBlockList != null) {
                    if (store.daoProxy != null) {
                        store.daoProxy.updateBlockList(parseBlockList);
                    }
                    // The flag is set whenever parsing produced a list, even if daoProxy is null
                    // and nothing was written.
                    store.needReloadBlockList = true;
                }
            }
        });
        // Logged as soon as the task is queued, not when the database write finishes.
        Logger2.info("IDMConfigCache", "Finished updateBlockList");
    }

    @Override // com.xiaomi.miconnect.security.network.IDMCloudTransfer.IDMConfigCallback
    public final void onFailure(int code, String errMsg) {
        if (code == 2001001) {
            Logger2.info("IDMConfigCache", "no update.");
        } else if (code == 1000022) {
            Logger2.info("IDMConfigCache", "BlockList not found.");
        } else {
            Logger2.warn("IDMConfigCache", "updateBlockList-" + errMsg);
        }
    }
}

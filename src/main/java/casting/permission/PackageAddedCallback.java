/*
 * Receives the cloud's config reply for a newly installed package. On success the pkgList and
 * services parts of the JSON are parsed into a GetConfigsByPkgParam, which MiwearConfigRunnable
 * applies on the GfTableCipher executor with the argument 2. Failures are only logged: codes
 * 2001001 and 1000022 at info level, and any other code as a warning with the server message.
 */
package casting.permission;

import com.xiaomi.continuity.miwear.core.MiwearConfigRunnable;
import com.xiaomi.miconnect.security.db.converter.ConverterUtil;
import com.xiaomi.miconnect.security.network.IDMCloudTransfer;
import com.xiaomi.miconnect.security.network.model.GetConfigsByPkgParam;

import app.ble3.GfTableCipher;
import app.ble3.Logger2;

public final class PackageAddedCallback implements IDMCloudTransfer.IDMConfigCallback {
    public final IdmConfigCache2 store;
    public final String pkgName;

    public PackageAddedCallback(IdmConfigCache2 idmConfigCache2, String pkgName) {
        this.store = idmConfigCache2;
        this.pkgName = pkgName;
    }

    @Override // com.xiaomi.miconnect.security.network.IDMCloudTransfer.IDMConfigCallback
    public final void onFailure(int code, String errMsg) {
        if (code == 2001001) {
            Logger2.info("IDMConfigCache", "no update.");
            return;
        }
        if (code == 1000022) {
            Logger2.info("IDMConfigCache", "AppConfig not found.");
            return;
        }
        Logger2.warn("IDMConfigCache", "onPackageAdded-" + errMsg);
    }

    @Override // com.xiaomi.miconnect.security.network.IDMCloudTransfer.IDMConfigCallback
    public final void onSuccess(String json) {
        GetConfigsByPkgParam getConfigsByPkgParam = new GetConfigsByPkgParam(SecurityUtils.getAppConfigsByStr(ConverterUtil.parseStrByKey(json, "pkgList")), SecurityUtils.getAppIntentByStr(ConverterUtil.parseStrByKey(json, "services")));
        GfTableCipher.getInstance().execute(new MiwearConfigRunnable(this, getConfigsByPkgParam, 2));
        // Logged right after queuing, before the runnable has applied anything.
        Logger2.info("IDMConfigCache", "Finished package added for pkg = " + this.pkgName);
    }
}

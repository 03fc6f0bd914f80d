/*
 * Handles the cloud reply to a refresh of one package's config. On success the reply's version is
 * saved through AppConfigVersion first, then pkgList and services are parsed and
 * PackageUpdateRunnable applies them on the executor. On failure, code 1000022 queues
 * PkgConfigCleanupRunnable for the package, 2001001 is only logged, and any other code logs a
 * warning.
 */
package casting.permission;

import com.xiaomi.continuity.netbus.PkgConfigCleanupRunnable;
import com.xiaomi.miconnect.security.MiconnectSecurity;
import com.xiaomi.miconnect.security.db.converter.ConverterUtil;
import com.xiaomi.miconnect.security.network.IDMCloudTransfer;
import com.xiaomi.miconnect.security.network.model.GetConfigsByPkgParam;

import app.ble3.AppConfigVersion;
import app.ble3.GfTableCipher;
import app.ble3.Logger2;

public final class PackageConfigsCallback implements IDMCloudTransfer.IDMConfigCallback {
    public final IdmConfigCache2 store;
    public final String pkgName;

    public PackageConfigsCallback(IdmConfigCache2 idmConfigCache2, String pkgName) {
        this.store = idmConfigCache2;
        this.pkgName = pkgName;
    }

    @Override // com.xiaomi.miconnect.security.network.IDMCloudTransfer.IDMConfigCallback
    public final void onSuccess(String json) {
        long parseLongByKey = ConverterUtil.parseLongByKey(json, "version");
        // The version is stored before the update is queued, so it is kept even if the runnable
        // later fails.
        AppConfigVersion.writeVersion(MiconnectSecurity.getContext(), parseLongByKey);
        final GetConfigsByPkgParam getConfigsByPkgParam = new GetConfigsByPkgParam(SecurityUtils.getAppConfigsByStr(ConverterUtil.parseStrByKey(json, "pkgList")), SecurityUtils.getAppIntentByStr(ConverterUtil.parseStrByKey(json, "services")));
        // The runnable gets this callback to reach its store, together with the parsed lists and
        // the package name.
        GfTableCipher.getInstance().execute(new PackageUpdateRunnable(this, getConfigsByPkgParam, this.pkgName));
        Logger2.info("IDMConfigCache", "Finished updatePkgConfigs for pkg = " + this.pkgName);
    }

    @Override // com.xiaomi.miconnect.security.network.IDMCloudTransfer.IDMConfigCallback
    public final void onFailure(int code, String errMsg) {
        if (code == 2001001) {
            Logger2.info("IDMConfigCache", "AppConfig not found");
            return;
        }
        if (code == 1000022) {
            // The cleanup runs on the executor with this callback, the package name and the
            // argument 2.
            GfTableCipher.getInstance().execute(new PkgConfigCleanupRunnable(this, this.pkgName, 2));
            Logger2.info("IDMConfigCache", "pkg not found, clear cache...");
            return;
        }
        Logger2.warn("IDMConfigCache", "updatePkgConfigs-" + errMsg);
    }
}

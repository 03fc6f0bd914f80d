/*
 * Removes a package's stored config after uninstall: it clears the internal caches for the
 * package's client ids, drops its signature entry, then deletes its rows through the DAO. Nothing
 * happens when daoProxy is unset or the package is in pendingList.
 */
package casting.permission;

import java.util.List;

import app.ble3.Logger2;

public final class PackageUninstallRunnable implements Runnable {
    public final IdmConfigCache2 store;
    public final String pkgName;

    public PackageUninstallRunnable(IdmConfigCache2 store, String pkgName) {
        this.store = store;
        this.pkgName = pkgName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.store.daoProxy == null) {
            return;
        }
        // Packages shipped with the local asset config keep their entries
        if (this.store.pendingList.contains(this.pkgName)) {
            Logger2.warn("IDMConfigCache", "clearUninstallAppConfig local data no need clear");
            return;
        }
        // Client ids are read before deleteConfigByPkg, because the rows they come from are gone
        // after the delete.
        List<String> clientIdsByPkg = this.store.daoProxy.getClientIdsByPkg(this.pkgName);
        IdmConfigCache2.clearInternalCache(this.store, clientIdsByPkg);
        IdmConfigCache2 idmConfigCache2 = this.store;
        String packageName = this.pkgName;
        if (idmConfigCache2.signatureCache != null) {
            idmConfigCache2.signatureCache.remove(packageName);
        }
        this.store.daoProxy.deleteConfigByPkg(this.pkgName);
    }
}

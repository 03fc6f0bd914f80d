/*
 * Notifies one AppStateListener that a package's apps are disabled. accept casts its argument and
 * passes onAppDisabled whatever getConfigsByPackage returns for owner's manager and the stored
 * package name, looked up each time accept runs.
 */
package app.config2;

import app.state.AppStateListener;

import java.util.function.Consumer;

public final class AppDisabledNotifier implements Consumer {
    public final AppStaticConfigManager.PackageChangeCallback owner;
    public final String packageName;

    public AppDisabledNotifier(AppStaticConfigManager.PackageChangeCallback owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public final void accept(Object listener) {
        ((AppStateListener) listener).onAppDisabled(AppStaticConfigManager.getConfigsByPackage(owner.manager, packageName));
    }
}

/*
 * Rebuilds a package's static configs and reports the difference. It snapshots the app ids
 * registered for the package, then removes that package's config entries and name from the manager
 * and reloads it with loadStaticConfig. Ids found only after the reload go to callbacks through
 * AppEnabledNotifier; ids found only before go through ApEventDispatcher.
 */
package app.config2;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.ble3.Logger2;
import com.ixleria.wifi.ap.ApEventDispatcher;

public final class RemoveAppConfigTask implements Runnable {
    public final AppStaticConfigManager.PackageChangeCallback owner;
    public final String packageName;

    public RemoveAppConfigTask(AppStaticConfigManager.PackageChangeCallback owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        AppStaticConfigManager.PackageChangeCallback callback = this.owner;
        String packageName = this.packageName;
        // Copied before the removal below, because afterwards getConfigsByPackage would no longer
        // see the old entries.
        ArrayList enabledAppIds = new ArrayList(AppStaticConfigManager.getConfigsByPackage(callback.manager, packageName));
        AppStaticConfigManager manager = callback.manager;
        // Entries are matched case-insensitively here, while packageNames.remove relies on equals
        // and so removes only an exact match.
        manager.configs.entrySet().removeIf(new PackageNameIgnoreCasePredicate(packageName));
        manager.packageNames.remove(packageName);
        ArrayList<Integer> enabledApps = manager.loadStaticConfig(packageName);
        // For example, old ids [1, 2] and reloaded ids [2, 3] give list [3] and disappearedApps
        // [1]; an id present in both is not reported.
        List list = (List) enabledApps.stream().filter(new NotInListPredicate(enabledAppIds)).collect(Collectors.toList());
        List disappearedApps = (List) enabledAppIds.stream().filter(new NotContainedPredicate(enabledApps)).collect(Collectors.toList());

        // Both kinds are reported per run: new ids first, then disappeared ids.
        if (!list.isEmpty()) {
            Logger2.e("AppStaticConfigManager: ", "service enabled appids: " + list);
            manager.callbacks.stream()
                    .filter(new NonNullListenerFilter())
                    .forEach(new AppEnabledNotifier(list));
        }
        if (!disappearedApps.isEmpty()) {
            Logger2.e("AppStaticConfigManager: ", "service disabled appids: " + disappearedApps);
            manager.callbacks.stream()
                    .filter(new NonNullDisabledFilter())
                    .forEach(new ApEventDispatcher(disappearedApps, 1));
        }
    }
}

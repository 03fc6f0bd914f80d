/*
 * Stream consumer used by RemoveAppConfigTask to pass the newly appeared app ids to each
 * AppStateListener's onAppEnabled.
 */
package app.config2;

import app.state.AppStateListener;

import java.util.List;
import java.util.function.Consumer;

public final class AppEnabledNotifier implements Consumer {
    public final List appIds;

    public AppEnabledNotifier(List appIds) {
        this.appIds = appIds;
    }

    @Override
    public final void accept(Object listener) {
        ((AppStateListener) listener).onAppEnabled(appIds);
    }
}

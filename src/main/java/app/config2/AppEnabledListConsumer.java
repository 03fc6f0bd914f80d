/*
 * Stream consumer used by P2pConnectTask to hand the app ids loaded for a package to each
 * listener's onAppEnabled, one call per stream element.
 */
package app.config2;

import app.state.AppStateListener;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class AppEnabledListConsumer implements Consumer {
    public final ArrayList appIds;

    public AppEnabledListConsumer(ArrayList appIds) {
        this.appIds = appIds;
    }

    @Override
    public final void accept(Object listener) {
        ((AppStateListener) listener).onAppEnabled(appIds);
    }
}

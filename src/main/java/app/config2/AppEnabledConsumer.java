/*
 * Stream consumer that casts each element to AppStateListener and calls onAppEnabled with the same
 * captured list of app ids.
 */
package app.config2;

import app.state.AppStateListener;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class AppEnabledConsumer implements Consumer {
    public final ArrayList appIds;

    public AppEnabledConsumer(ArrayList appIds) {
        this.appIds = appIds;
    }

    @Override
    public final void accept(Object app) {
        ((AppStateListener) app).onAppEnabled(appIds);
    }
}

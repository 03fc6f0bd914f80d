/*
 * When DiscoveryConfig.enabled is set, enables AdvertisingManager and its types 0 and 1; otherwise
 * it does nothing.
 */
package app.analytics;

import app.pubsub.DiscoveryConfig;
import app.uploader.AdvertisingManager;

public final class AccountRefreshTask implements Runnable {

    @Override
    public final void run() {
        if (!DiscoveryConfig.enabled){
            return;
        }
        AdvertisingManager.getInstance().setEnabled(true);
        AdvertisingManager.getInstance().setTypeEnabled(0, true);
        AdvertisingManager.getInstance().setTypeEnabled(1, true);
    }
}

/*
 * Applies a requested link role to a P2pConfig and starts P2P on the WifiGovernor once per
 * manager. It uses the manager's p2pInited flag as the guard and the manager's listener for
 * callbacks. P2pUpgradeManager.createUpgradedP2p runs it on the config it resolves.
 */
package app.remote2;

import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;

import java.util.function.Consumer;

import wifi.p2p.governor.P2pConfig;
import app.ble3.Logger2;

public final class P2pRoleConsumer implements Consumer {

    public final P2pUpgradeManager manager;
    public final WifiGovernorConstant.WifiLinkRole role;
    public final WifiGovernor wifiGovernor;
    public final int sessionType;

    public P2pRoleConsumer(final P2pUpgradeManager p2pUpgradeManager, final WifiGovernorConstant.WifiLinkRole role,
                    final WifiGovernor wifiGovernor, final int n) {
        this.manager = p2pUpgradeManager;
        this.role = role;
        this.wifiGovernor = wifiGovernor;
        this.sessionType = n;
    }

    @Override
    public final void accept(final Object o) {
        final P2pConfig p2pConfig = (P2pConfig) o;
        final P2pUpgradeManager localOptional = this.manager;
        final WifiGovernorConstant.WifiLinkRole role = this.role;
        // Only GO and GC overwrite the config's role. Any other value, including null, keeps the
        // role already in the config.
        if (role == WifiGovernorConstant.WifiLinkRole.GO) {
            p2pConfig.linkRole = WifiGovernorConstant.WifiLinkRole.GO;
        } else if (role == WifiGovernorConstant.WifiLinkRole.GC) {
            p2pConfig.linkRole = WifiGovernorConstant.WifiLinkRole.GC;
        }
        // The flag is set before initP2P, so later calls skip init until deInitUpgrade clears it.
        if (!localOptional.p2pInited) {
            localOptional.p2pInited = true;
            this.wifiGovernor.initP2P(this.sessionType, p2pConfig, localOptional.listener);
        } else {
            Logger2
                .info(P2pUpgradeManager.TAG, "p2p is already InitP2p, value : " + localOptional.p2pInited);
        }
    }
}

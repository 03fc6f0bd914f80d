/*
 * Receives the cast-screen support flag that P2pUpgradeManager's constructor passes in and decides
 * whether to set that manager's upgradeSupported flag. It only ever sets the flag to true and
 * never clears it.
 */
package app.remote2;

import java.util.function.Consumer;

import miui.os.Build;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

public final class CastScreenSupportConsumer implements Consumer {
    public final P2pUpgradeManager manager;

    public CastScreenSupportConsumer(final P2pUpgradeManager p2pUpgradeManager) {
        manager = p2pUpgradeManager;
    }


    @Override
    public final void accept(final Object o) {
        final Boolean isSupport = (Boolean) o;
        final P2pUpgradeManager localOptional = this.manager;
        final String TAG = P2pUpgradeManager.TAG;
        if (!isSupport) {
            Logger2.debug(TAG, "UpdateCastScreenManager not support upgrade handle");
        } else {
            // Because && binds tighter than ||, this reads as general P2P upgrade support, or
            // tablet upgrade support on a tablet. Only when neither holds is GC-STA support
            // checked, and only if it can be queried.
            if (DeviceConstants.supportsP2pUpgrade() || DeviceConstants.supportsTabletP2pUpgrade() && Build.IS_TABLET) {
                localOptional.upgradeSupported = true;
            } else if (DeviceConstants.canQueryGcSta()) {
                final boolean isSupportGcSta = DeviceConstants.isSupportGcSta();
                StringBuilder sb = new StringBuilder();
                sb.append("UpdateCastScreenManager isSupportGcSta value {");
                sb.append(isSupportGcSta);
                sb.append("}");
                Logger2.info(TAG, sb.toString());
                if (isSupportGcSta) {
                    localOptional.upgradeSupported = true;
                }
            }
        }
    }
}

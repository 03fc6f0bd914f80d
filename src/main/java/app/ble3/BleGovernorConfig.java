/*
 * Holds BLE governor tuning values in one lazily created shared instance. The constructor first
 * assigns built-in defaults: scan mode 2, discovery without advertising on, advertising mode 1,
 * power 3, nearby on and TV mode 0. It then re-reads each value from a blegovernor.* system
 * property, passing the default along with the key.
 */
package app.ble3;

import java.util.concurrent.ConcurrentHashMap;

import com.xiaomi.mi_connect_service.bt.BtCommonUtils;

public final class BleGovernorConfig extends BtCommonUtils {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    public static volatile BleGovernorConfig instance = null;

    public final int deviceType;

    // Properties for BLE discovery
    public int scanMode;
    public boolean discoveryWithoutAdv;

    // Properties for adv on TV
    public int advMode;
    public int advPower;

    public boolean noNearby;
    public int tvMode;

    // Retrieves singleton instance of BLE governor configuration
    public static BleGovernorConfig getInstance() {
        if (instance == null) {
            synchronized (BleGovernorConfig.class) {
                // Checked again inside the lock so two threads that both passed the outer check
                // create only one instance.
                if (instance == null) instance = new BleGovernorConfig();
            }
        }
        return instance;
    }

    public BleGovernorConfig() {
        noNearby = false;
        tvMode = 0;

        scanMode = 2;
        discoveryWithoutAdv = true;

        advMode = 1;
        advPower = 3;

        new ConcurrentHashMap<>();

        this.deviceType = DeviceConstants.deviceType;
        noNearby = SystemPropertyUtil.getBoolean("blegovernor.nonearby", noNearby);
        tvMode = SystemPropertyUtil.getInt(tvMode, "blegovernor.tv");

        // The int reader takes the default before the key, unlike the boolean reader; scanMode and
        // advMode pass literals equal to the defaults assigned above.
        scanMode = SystemPropertyUtil.getInt(2, "blegovernor.blediscovery.scan_mode");
        discoveryWithoutAdv = SystemPropertyUtil.getBoolean("blegovernor.blediscovery.discovery_without_adv", discoveryWithoutAdv);

        advMode = SystemPropertyUtil.getInt(1, "blegovernor.tvbleadvertising.adv_mode");
        advPower = SystemPropertyUtil.getInt(3, "blegovernor.tvbleadvertising.adv_power");
    }
}

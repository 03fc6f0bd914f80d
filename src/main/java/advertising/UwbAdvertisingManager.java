package advertising;

import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.AdvertisingListener;

/**
 * Holds the callback that the UWB wake-up advertiser reports its start and stop to.
 */
public final class UwbAdvertisingManager {
    public interface AdvertisingCallback extends AdvertisingListener {
        void onAdvertisingResult();
    }
}

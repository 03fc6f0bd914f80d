package advertise;

import com.xiaomi.continuity.proxy.AdvertisingSetCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.ble3.Logger2;

/**
 * BleAdvertising's callback for a proxied advertising set. The advertiser resets attemptCount and
 * hands over the packets before each start; each started report counts one attempt.
 */
public final class AdvertisingSetCallback2 implements AdvertisingSetCallback {
    public final AtomicInteger attemptCount = new AtomicInteger();
    public ArrayList advertiseDataList;

    @Override
    public void onAdvertisingSetStarted(int status) {
        Logger2.info("BleAdvertising", "onAdvertisingSetStarted status=" + status + ", attempt=" + attemptCount.incrementAndGet()
                + ", packets=" + (advertiseDataList == null ? 0 : advertiseDataList.size()));
    }

    @Override
    public void onAdvertisingSetStopped() {
        Logger2.info("BleAdvertising", "onAdvertisingSetStopped");
    }
}

/*
 * Decides whether one BLE RSSI reading should trigger the A2DP relay. Thresholds come from
 * BleRelayConfig for the device pair, and readings are stored per deviceId in rssiHistory while
 * fewer than three recent far samples exist. When the reading reaches nearRssi and the latest
 * three stored samples are all at or below farRssi, it runs the shared A2dpRelayExecutor and
 * clears that device's history whatever the outcome.
 */
package app.bluetooth.relay;

import android.content.Context;

import com.xiaomi.mi_connect_service.apps.dispatcher.config.BleRelayConfig;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ble3.Logger2;
import executor.BaseExecutor;

public final class RssiRelayExecutor extends BaseExecutor {
    public byte[] addressBytes;
    public Context context;
    public int deviceType;
    public String deviceId;
    public String deviceAddress;
    public int farRssi;
    public int nearRssi;
    public int rssi;
    public UwbBleAdvHelper rssiHistory;

    /**
     * True only when the last three stored samples are all at or below farRssi. Example: history
     * -80, -75, -70, -60 with farRssi -65 keeps -75, -70, -60, and -60 exceeds -65, so the result
     * is false.
     */
    public final boolean canTrigger2() {
        String deviceId = this.deviceId;
        UwbBleAdvHelper history = this.rssiHistory;
        // only the latest three samples are considered
        int count = Math.max(1, 3);
        List list = (List) ((HashMap) history.data).get(deviceId);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (list.size() >= count) {
            int start = Math.max(0, list.size() - count);
            list = list.subList(start, Math.min(list.size(), count + start));
        }
        // Fewer than three samples, including a device with no history, can never trigger.
        if (list.size() < 3) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer num : (List<Integer>) list) {
            sb.append(num.intValue());
            sb.append(",");
        }
        Logger2.debug("BTA2DPRelayExecutor", "latestK:" + sb.toString());
        for (Integer num : (List<Integer>) list) {
            if (num.intValue() > this.farRssi) {
                Logger2.debug("BTA2DPRelayExecutor", "one of LatestK overtake");
                return false;
            }
        }
        Logger2.debug("BTA2DPRelayExecutor", "LatestK done");
        return true;
    }

    @Override
    public final boolean execute() {
        BleRelayConfig.ConfigResult result = BleRelayConfig.getDefault(this.context).getConfig(this.deviceAddress, this.deviceType);
        if (result == null) {
            Logger2.debug("BTA2DPRelayExecutor", "current device pair is not supported");
            return false;
        }
        int oldFarRssi = this.farRssi;
        int oldNearRssi = this.nearRssi;
        // Config values replace the thresholds on every call; the old values are only logged.
        this.farRssi = result.farRssi;
        this.nearRssi = result.nearRssi;
        A2dpRelayExecutor a2dpRelayExecutor = A2dpRelayExecutor.getInstance(this.context);
        StringBuilder sb = new StringBuilder();
        sb.append("execute rssi:");
        sb.append(this.rssi);
        sb.append(", triggerRssi:");
        sb.append(this.nearRssi);
        sb.append(", farTriggerRssi:");
        sb.append(this.farRssi);
        sb.append(",old far:");
        sb.append(oldFarRssi);
        sb.append(", old near:");
        Logger2.debug("BTA2DPRelayExecutor", sb.append(oldNearRssi).toString());
        int rssi = this.rssi;
        boolean myLessThanUpper = canTrigger2();
        UwbBleAdvHelper history = this.rssiHistory;
        // Readings are stored only until three qualifying far samples exist, so those samples stay
        // fixed until the history is cleared.
        if (!myLessThanUpper) {
            String deviceId = this.deviceId;
            HashMap events = (HashMap) history.data;
            List list = (List) events.get(deviceId);
            if (list == null) {
                list = new ArrayList<>();
                events.put(deviceId, list);
            }
            // The oldest sample is dropped when the list exceeds 10, so it peaks at 11: size 11
            // shrinks to 10, then the add brings it back to 11.
            if (list.size() > 10) {
                list.remove(0);
            }
            list.add(Integer.valueOf(rssi));
        }
        if (this.rssi >= this.nearRssi) {
            if (canTrigger2()) {
                Logger2.debug("BTA2DPRelayExecutor", "canTrigger, isSamplerMeansFar()");
                Logger2.debug("BTA2DPRelayExecutor", "execute, rssi >= triggerRSSI && canTrigger()");
                a2dpRelayExecutor.addressBytes = this.addressBytes;
                // An empty fallbackName makes the A2DP success toasts vibrate.
                a2dpRelayExecutor.fallbackName = "";
                if (a2dpRelayExecutor.execute()) {
                    Logger2.debug("BTA2DPRelayExecutor", "execute, a2DPRelayExecutor.execute()");
                    // History is cleared on success and failure alike, so the next trigger needs
                    // three fresh far samples.
                    history.clearEvents(this.deviceId);
                    return true;
                }
                history.clearEvents(this.deviceId);
                return false;
            }
            Logger2.debug("BTA2DPRelayExecutor", "canTrigger, !isSamplerMeansFar()");
        }
        return false;
    }
}

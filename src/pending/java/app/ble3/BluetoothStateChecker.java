/*
 * Reports whether the default Bluetooth adapter exists, is enabled and is in the on state. Every
 * other outcome, including exceptions, is logged with its reason and gives false.
 */
package app.ble3;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothStateChecker {
    public AwarePublishPeerSpecifier callback;

    public static boolean isBluetoothOn() {
        BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (localBluetoothAdapter != null && localBluetoothAdapter.isEnabled()) {
                // 12 is the platform value of BluetoothAdapter.STATE_ON; any other state is logged
                // with its value and rejected.
                if (localBluetoothAdapter.getState() != 12) {
                    Logger2.warn("AdvertiseUtils", "checkAdapterStateOn:adapter state " + localBluetoothAdapter.getState());
                    return false;
                }
                return true;
            }
            Logger2.warn("AdvertiseUtils", "checkAdapterStateOn:adapter is null or fail");
            return false;
        } catch (IllegalStateException localIllegalStateException) {
            // IllegalStateException is caught separately so that it gets its own log message.
            Logger2.warn("AdvertiseUtils", "Bt State is not turn on", localIllegalStateException.getMessage());
            return false;
        } catch (Exception localException) {
            // This path also returns false, through the return after the try.
            Logger2.warn("AdvertiseUtils", "The State abnornal", localException.getMessage());
        }
        return false;
    }
}

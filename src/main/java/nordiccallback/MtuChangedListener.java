package nordiccallback;

import android.bluetooth.BluetoothDevice;

/** Told of the MTU the link settled on. */
public interface MtuChangedListener {
    void onMtuChanged(BluetoothDevice device, int mtu);
}

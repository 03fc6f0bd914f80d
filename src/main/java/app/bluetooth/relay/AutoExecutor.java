/*
 * Chooses a relay action from the foreground app's package and the device type. Type 5 dispatches
 * screen-casting data built from the byte fields. Type 3, with one specific foreground package and
 * host bytes present, runs a VoIPRelayExecutor. Every other case hands addressBytes and
 * packageFilter to the shared A2dpRelayExecutor and returns its result.
 */
package app.bluetooth.relay;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mi_connect_service.EndpointIntentDispatcher;
import com.xiaomi.mi_connect_service.R;

import java.util.List;

import app.ble3.Logger2;
import app.ble3.MacAddressConverter;
import executor.BaseExecutor;

public final class AutoExecutor extends BaseExecutor {
    public byte[] addressBytes;
    public Context context;
    public byte[] deviceBytes;
    public int deviceType;
    public byte[] hostBytes;
    /**
     * Passed on as fallbackName, which only decides whether the A2DP success toasts also vibrate.
     */
    public String packageFilter;
    public byte[] peerBytes;

    @Override
    public final boolean execute() {
        Context context = this.context;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ComponentName topActivity;
        // With no task listed, or no top activity, nothing is dispatched and the method returns
        // false.
        if (runningTasks != null && runningTasks.size() != 0) {
            topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
        } else {
            topActivity = null;
        }
        if (topActivity == null) {
            return false;
        }
        String packageName = topActivity.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        StringBuilder builder = new StringBuilder("J-Debug pn: ").append(packageName).append(", deviceType: ");
        int deviceType = this.deviceType;
        Log.i("AutoExecutor", builder.append(deviceType).toString());
        byte[] hostBytes = this.hostBytes;
        byte[] addressBytes = this.addressBytes;
        // Returns false even after dispatching the casting data.
        if (deviceType == 5) {
            Log.i("AutoExecutor", "J-Debug DEVICE_TYPE_MI_TV pn: " + packageName);
            String name = context.getResources().getString(R.string.xiaomi_tv);
            Logger2.info("ScreenCastingExecutor", "ScreenCastingExecutor execute");
            byte[] peerBytes = this.peerBytes;
            // Missing peer or address bytes become empty strings, while hostBytes is always
            // converted.
            String peerMac = peerBytes != null ? MacAddressConverter.toMacString(peerBytes) : "";
            String addressMac = addressBytes != null ? MacAddressConverter.toMacString(addressBytes) : "";
            EndpointIntentDispatcher.dispatchScreenCasting(new EndpointIntentDispatcher.ScreenCastingData(MacAddressConverter.toMacString(hostBytes), 4, 0, name, this.deviceBytes, peerMac, addressMac));
            return false;
        }
        String packageFilter = this.packageFilter;
        if (deviceType == 3) {
            if (TextUtils.equals(packageName, "com.xiaomi.mitime")) {
                // The VoIP path needs host bytes; without them it returns false and does not fall
                // back to A2DP.
                if (hostBytes == null) {
                    return false;
                }
                new VoIPRelayExecutor(context, this.deviceBytes, hostBytes).execute();
                return true;
            }
            Log.i("AutoExecutor", "J-Debug DEVICE_TYPE_MI_SOUND_BOX a2dp");
            // The fields are set on the shared singleton right before execute, so they apply to
            // this call only until another caller sets them again.
            A2dpRelayExecutor.getInstance(context).addressBytes = addressBytes;
            A2dpRelayExecutor.getInstance(context).fallbackName = packageFilter;
            return A2dpRelayExecutor.getInstance(context).execute();
        }
        Log.i("AutoExecutor", "J-Debug outter a2dp");
        A2dpRelayExecutor.getInstance(context).addressBytes = addressBytes;
        A2dpRelayExecutor.getInstance(context).fallbackName = packageFilter;
        return A2dpRelayExecutor.getInstance(context).execute();
    }
}

/*
 * Handles the dialog button that turns location on by calling the hidden LocationManager method
 * setLocationEnabledForUser through reflection, for the current user. If that call cannot be made,
 * it unregisters the receiver of the dialog task's LocationHelper and tells the callback, cast to
 * WifiGovernorReleaser, that it was released.
 */
package app.ble3;

import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.UserHandle;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorReleaser;

import java.lang.reflect.Method;

public final class LocationEnableListener implements DialogInterface.OnClickListener {

    public final LocationDialogTask helper;
    public final LocationHelper.LocationCallback callback;

    public LocationEnableListener(LocationDialogTask helperRef, LocationHelper.LocationCallback callbackRef) {
        helper = helperRef;
        callback = callbackRef;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LocationDialogTask dialogTask = helper;
        Logger2.debug("LocationHelper", "turn on");
        try {
            // Location is switched on through a hidden LocationManager method
            Class[] parameterTypes = {boolean.class, UserHandle.class};
            Method setLocationEnabled = LocationManager.class.getDeclaredMethod("setLocationEnabledForUser", parameterTypes);
            LocationManager locationManager = (LocationManager) MyApplication.getContext().getSystemService("location");
            // getDeclaredMethod throws when the method does not exist, so that case goes through
            // the catch; a null LocationManager skips the call and also reaches the failure path
            // below.
            if (setLocationEnabled != null && locationManager != null) {
                setLocationEnabled.invoke(locationManager, Boolean.TRUE,
                        UserHandle.class.getField("CURRENT_OR_SELF").get(null));
                // On success the receiver stays registered and the callback is not called here.
                return;
            }
        } catch (Exception e) {
            Logger2.error("LocationHelper", "Exception while open location");
        }
        Logger2.warn("LocationHelper", "open failed");
        LocationHelper locationHelper = dialogTask.helper;
        if (locationHelper.receiver != null) {
            MyApplication.getContext().unregisterReceiver(locationHelper.receiver);
            // Cleared so that a later failure does not unregister the same receiver twice.
            locationHelper.receiver = null;
        }
        LocationHelper.LocationCallback locationCallback = this.callback;
        if (locationCallback != null) {
            ((WifiGovernorReleaser) locationCallback).onReleased();
        }
    }
}

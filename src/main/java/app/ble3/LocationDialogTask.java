/*
 * Builds and shows the location-enable prompt on the handler thread that LocationHelper posts it
 * to. It inflates a custom title and wires the positive, negative, cancel and dismiss listeners.
 * Each listener holds this task so it can reach the shared LocationHelper. The dialog is stored in
 * helper.dialog, which requestLocationEnable checks to avoid a second prompt and
 * LocationDismissListener clears.
 */
package app.ble3;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.R;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorReleaser;


public final class LocationDialogTask implements Runnable {
    public final LocationHelper helper;
    public final LocationHelper.LocationCallback callback;

    public LocationDialogTask(LocationHelper helper, WifiGovernorReleaser callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Inflated with a null parent, because the dialog supplies its own container for the title
        // view.
        View titleView = LayoutInflater.from(MyApplication.getContext())
                .inflate(R.layout.popup_window_title, null, false);
        ((TextView) titleView.findViewById(R.id.alert_title))
                .setText(R.string.enable_location_alert_title);

        // The application context is wrapped in the day-night theme before the builder resolves
        // any styling from it.
        miuix.appcompat.app.AlertDialog.Builder builder =
                new miuix.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(MyApplication.getContext(),
                        miuix.appcompat.R.style.Theme_DayNight));
        builder.setView(titleView);
        builder.setMessage(R.string.enable_location_alert_message);

        LocationHelper.LocationCallback callback = this.callback;
        builder.setPositiveButton(R.string.enable_location_alert_ok,
                new LocationEnableListener(this, callback));
        builder.setNegativeButton(R.string.enable_location_alert_cancel,
                new LocationButtonCancelListener(this, callback));
        builder.setOnCancelListener(new LocationCancelListener(this, callback));
        // The dismiss listener clears helper.dialog on every close path, including a dismiss
        // triggered by LocationModeReceiver.
        builder.setOnDismissListener(new LocationDismissListener(this));

        miuix.appcompat.app.AlertDialog dialog = builder.a();
        LocationHelper helper = this.helper;
        // Stored before show so that LocationModeReceiver can dismiss it and requestLocationEnable
        // sees a showing dialog.
        helper.dialog = dialog;
        // Application overlay window type, so the dialog can show outside an activity
        dialog.getWindow().setType(2038);
        helper.dialog.show();
    }
}

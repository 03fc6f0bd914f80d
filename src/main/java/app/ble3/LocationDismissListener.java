/*
 * Clears the helper's dialog reference whenever the location dialog closes, so
 * requestLocationEnable no longer sees an open prompt.
 */
package app.ble3;

import android.content.DialogInterface;

public final class LocationDismissListener implements DialogInterface.OnDismissListener {
    public final LocationDialogTask dialogTask;

    public LocationDismissListener(LocationDialogTask task) {
        dialogTask = task;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        dialogTask.helper.dialog = null;
    }
}

/*
 * Main-thread task that closes the executor's shared progress dialog, if one is showing, and
 * clears the holder so the next ProgressDialogTask builds a fresh dialog.
 */
package app.bluetooth.relay;

import miuix.appcompat.app.AlertDialog;
import ui.DialogHolder;

public final class DismissDialogTask implements Runnable {
    public final A2dpRelayExecutor executor;

    @Override
    public final void run() {
        DialogHolder dialogHolder = this.executor.dialogHolder;
        AlertDialog dialog = dialogHolder.dialog;
        if (dialog != null) {
            dialog.dismiss();
            dialogHolder.dialog = null;
        }
    }

    public DismissDialogTask(A2dpRelayExecutor a2dpRelayExecutor) {
        this.executor = a2dpRelayExecutor;
    }
}

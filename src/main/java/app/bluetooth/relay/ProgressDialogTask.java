package app.bluetooth.relay;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mi_connect_service.R;

import miuix.appcompat.app.AlertDialog;

import ui.DialogHolder;

/**
 * Run on the main handler, with type choosing the action. 0 shows the connecting dialog and needs
 * an A2dpRelayExecutor target; the other types (a BasicIpChannel's runOnHandler, which nothing
 * posts and no class holds) wait in a piece. A mismatched target fails the cast.
 */
public final class ProgressDialogTask implements Runnable {
    public final int type;
    public final Object target;

    public ProgressDialogTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                A2dpRelayExecutor executor = (A2dpRelayExecutor) this.target;
                DialogHolder dialogHolder = executor.dialogHolder;
                Context context = executor.context;
                String message = context.getString(R.string.connecting_a2dp);
                // At most one dialog at a time: an existing one is left as it is.
                if (dialogHolder.dialog == null) {
                    ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_progress, null);
                    ((TextView) group.findViewById(R.id.label)).setText(message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, miuix.appcompat.R.style.Theme_DayNight));
                    builder.c();
                    builder.p(group);
                    // 2038 = TYPE_APPLICATION_OVERLAY
                    (dialogHolder.dialog = builder.a()).getWindow().setType(2038);
                    dialogHolder.dialog.show();
                }
                return;
            }
        }
    }
}

/*
 * Reacts to content-change notifications by re-reading a value through SystemPropertyUtil with the
 * stored context and copying it into the static ReportSwitches.uepOpen flag. context must be
 * assigned before the first notification.
 */
package app.ble3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.xiaomi.miconnect.report.reporter.ReportSwitches;

/**
 * 系统属性更改时激活
 */
public final class PropertyObserver extends ContentObserver {

    public Context context;
    public ContentResolver resolver;

    public PropertyObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Re-read on every notification, whatever selfChange says, so the flag follows the latest
        // value.
        boolean b = SystemPropertyUtil.getPropertyValue(context);
        ReportSwitches.uepOpen = b;
        String message = "onChange " + b;
        Logger2.verbose("PropertyObs", message);
    }
}

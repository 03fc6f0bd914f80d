/*
 * For each ConnStatusProvider.ConnStatusInfo, sets status to 0 and then passes it to
 * updateDeviceCount on the recipient's outer object.
 */
package connstatus.task;

import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.Consumer;

public final class ConnStatusResetter implements Consumer {
    public final ConnStatusProvider.TokenRecipient target;

    public ConnStatusResetter(ConnStatusProvider.TokenRecipient tokenRecipient) {
        this.target = tokenRecipient;
    }

    @Override
    public final void accept(Object t) {
        ConnStatusProvider.ConnStatusInfo entry = (ConnStatusProvider.ConnStatusInfo) t;
        // Set before the update call so updateDeviceCount sees the reset status; the passed object
        // itself is changed.
        entry.status = 0;
        this.target.outer.updateDeviceCount(entry);
    }
}

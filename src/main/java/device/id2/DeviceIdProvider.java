/*
 * Abstract source of a device id string, with one shared static instance.
 */
package device.id2;

import android.content.Context;

public abstract class DeviceIdProvider {
    public static DeviceIdProvider instance;

    public abstract String getId(Context context);
}

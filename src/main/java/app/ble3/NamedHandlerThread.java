/*
 * A HandlerThread created with only a name, so it runs at default thread priority.
 */
package app.ble3;

import android.os.HandlerThread;

public final class NamedHandlerThread extends HandlerThread {
    public NamedHandlerThread(String paramString)
    {
        super(paramString);
    }
}

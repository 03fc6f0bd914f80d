package app;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Hands the local SDK the application context of the running process (null before it starts).
 */
public class ConnectionManager {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}

/*
 * Static holder for a shared lock object and a volatile AppDisabledTask reference.
 */
package app.connection;

import tasks.AppDisabledTask;

public final class ManagerHolder {
    private static final boolean DEBUG = LogConfig.DEBUG_ENABLED;

    public static final Object lock = new Object();
    public static volatile AppDisabledTask instance;
}

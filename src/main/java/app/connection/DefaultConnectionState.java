/*
 * Final concrete subclass of ConnectionStateBase that adds only a debug flag.
 */
package app.connection;

public final class DefaultConnectionState extends ConnectionStateBase {
    private static final boolean DEBUG = LogConfig.DEBUG_ENABLED;
}

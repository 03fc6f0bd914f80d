/*
 * Holds one process-wide LogSink in a static field that callers assign.
 */
package app.ble2;

public final class LogHolder {

    public static LogSink logger;
}

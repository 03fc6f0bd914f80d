/*
 * Empty ConnectCallback that executeCommand attaches for station-based advanced starts.
 */
package app.channel;

public final class StaAdvanceSupport implements ConnectCallback {
}

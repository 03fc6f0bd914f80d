/*
 * Empty ConnectCallback marker that AdvancedInitiatedState attaches to state 7 on a local accept.
 */
package app.channel;

public final class AcceptCallback implements ConnectCallback {
}

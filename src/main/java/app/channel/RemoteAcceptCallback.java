/*
 * Empty ConnectCallback marker that AdvancedInitiatedState attaches to state 8 on a remote accept.
 */
package app.channel;

public final class RemoteAcceptCallback implements ConnectCallback {
}

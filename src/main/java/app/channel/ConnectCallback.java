package app.channel;

/**
 * Marker the level-bypass states hold while an advanced connect is under way; it has no members.
 */
public interface ConnectCallback {
}

package invite;

/**
 * Told when a client of an invitation goes away (InviteManager aborts the invitation whose client
 * matches the remote id).
 */
public interface InviteListener {
    void onClientDisconnected(int appId, int remoteId);
}

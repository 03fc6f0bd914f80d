/*
 * Consumer that removes a given entry from RemoteAppServer's endPoints map through its entry set.
 * It matches on both the key and the value of the entry.
 */
package app.remote2;

import java.util.Map;
import java.util.function.Consumer;

public final class EndPointRemover implements Consumer {

    public final RemoteAppServer server;

    public EndPointRemover(final RemoteAppServer remoteAppServer) {
        this.server = remoteAppServer;
    }

    @Override
    public final void accept(final Object o) {
        final Map.Entry entry = (Map.Entry) o;
        this.server.endPoints.entrySet().remove((Object) entry);
    }
}

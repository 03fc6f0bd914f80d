/*
 * Operations on an SPP link: state listeners, a data listener, writes paired with a packet
 * forwarder, and close and destroy.
 */
package spp;

import app.transport.PacketForwarder;
import app.transport.SppChannel;

public interface SppConnection {
    void addStateListener(ConnectionStateListener listener);

    void close();

    void destroy();

    void removeStateListener(ConnectionStateListener listener);

    void setDataListener(SppChannel listener);

    void write(byte[] data, PacketForwarder forwarder);
}
